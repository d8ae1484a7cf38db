// Stand-in for FlycoTabLayout's tab listener (not served by the registries here).
package com.flyco.tablayout.listener

interface OnTabSelectListener {
    fun onTabSelect(position: Int)
    fun onTabReselect(position: Int)
}

/*
 * Feeds a ViewPager2 one page per entry of tabs, so the page count always equals tabs.size.
 */
package adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.session.SessionStateType
import app.ui.instructional.InstructionalFragment

/** The learn-more pages: one instructions page for each remote type in [tabs]. */
class LearnMoreTabAdapter(val tabs: List<SessionStateType>, activity: FragmentActivity) :
    FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = tabs.size

    /**
     * Every position gets a new InstructionalFragment built with no arguments; nothing from
     * tabs[position] is passed to it here.
     */
    override fun createFragment(position: Int): Fragment = InstructionalFragment()
}

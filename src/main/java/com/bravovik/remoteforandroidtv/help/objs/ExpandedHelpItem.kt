package com.bravovik.remoteforandroidtv.help.objs

/** The line shown under a help topic: its description and an icon glyph; [type] 0 is a plain line. */
class ExpandedHelpItem(val desc: String, val icon: String, val type: Int)

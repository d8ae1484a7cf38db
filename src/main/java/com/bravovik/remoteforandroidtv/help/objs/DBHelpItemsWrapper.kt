package com.bravovik.remoteforandroidtv.help.objs

/** The help topics, in the order the help list shows them. */
class DBHelpItemsWrapper(var items: List<DBHelpItem> = emptyList())

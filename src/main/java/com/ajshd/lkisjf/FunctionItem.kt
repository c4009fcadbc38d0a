package com.ajshd.lkisjf

/** One mode or card kind offered on the scan screen; [selected] marks the current one. */
data class FunctionItem(var name: String, var selected: Boolean)

package app.feature.ui.record.bean

/** A mood of FeelDialog: its icon (mipmap res id) and its name. */
data class DocumentItem(val icon: Int, val name: String)

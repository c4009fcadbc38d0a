package core.text.util

import java.text.CollationKey
import java.text.Collator
import java.util.Locale

/**
 * Collation key of a name (Chinese collation, so 汉字 and Latin names order as a reader expects);
 * a null name sorts as empty.
 */
fun getSortKey(name: String?): CollationKey = Collator.getInstance(Locale.CHINA).getCollationKey(name ?: "")

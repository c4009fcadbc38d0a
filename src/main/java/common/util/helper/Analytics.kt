/*
 * Forwards the event id and label to MobclickAgent with the application context from
 * MainApplication.
 */
package common.util.helper

import com.meltedor.app.MainApplication
import com.umeng.analytics.MobclickAgent

/** Sends an analytics event with a label to Umeng. */
object Analytics {
    fun onEvent(eventId: String, label: String) = MobclickAgent.onEvent(MainApplication.CONTEXT, eventId, label)
}

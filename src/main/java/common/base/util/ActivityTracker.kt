package common.base.util

import android.app.Activity

/** Keeps the app's live activities, the last resumed one last. */
class ActivityTracker private constructor() {
    private val activities = ArrayList<Activity>()

    fun onResumed(activity: Activity) {
        activities.remove(activity)
        activities.add(activity)
    }

    fun onDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    companion object {
        private val instance = ActivityTracker()

        fun getInstance(): ActivityTracker = instance
    }
}

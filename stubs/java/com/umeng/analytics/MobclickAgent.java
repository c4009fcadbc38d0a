// Stand-in for Umeng analytics (com.umeng.analytics): records each event in memory and in the log;
// nothing is sent over the network.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
    public enum PageMode { AUTO, MANUAL }

    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());
    private static PageMode pageMode = PageMode.AUTO;

    public static void setPageCollectionMode(PageMode mode) {
        // Here the mode only changes the log text; in Umeng, AUTO makes the SDK record activity
        // pages by itself.
        pageMode = mode;
        Log.i("MobclickAgent", "page collection mode " + mode);
    }

    public static void onEvent(Context context, String eventId) {
        record(eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record(eventId + ":" + label);
    }

    private static void record(String event) {
        EVENTS.add(event);
        Log.i("MobclickAgent", "event " + event + " (" + pageMode + ", " + EVENTS.size() + " recorded)");
    }
}

// Stand-in for the Umeng common SDK set-up (com.umeng.commonsdk): keeps the key, channel and state it
// is given and logs them; nothing is sent over the network.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static String appKey;
    private static String channel;
    private static boolean initialized;
    private static boolean processEvent;

    public static void preInit(Context context, String key, String channelName) {
        appKey = key;
        channel = channelName;
        Log.i("UMConfigure", "preInit " + key + " channel " + channelName);
    }

    public static void init(Context context, String key, String channelName, int deviceType, String pushSecret) {
        appKey = key;
        channel = channelName;
        // deviceType is only logged, pushSecret is ignored and nothing is started, whereas Umeng's
        // init starts the SDK with them.
        initialized = true;
        Log.i("UMConfigure", "init " + key + " channel " + channel + " device " + deviceType);
    }

    public static void setProcessEvent(boolean enable) {
        processEvent = enable;
        Log.i("UMConfigure", "process events " + enable + (initialized ? "" : " (not initialised)"));
    }
}

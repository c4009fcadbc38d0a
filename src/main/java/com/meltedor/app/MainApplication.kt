/*
 * Sets up process-wide services at startup: it stores the application context, initializes MMKV
 * and gives each non-main process its own WebView data directory. Only in the main process does it
 * then start Koin, save the channel and, if analytics are enabled, configure Umeng. Process
 * identity comes from getProcessName, which reads /proc/self/cmdline. Activity resumed and
 * destroyed events are forwarded to ActivityTracker, but this class registers for those callbacks
 * only from initUmeng, so tracking happens only when analytics are enabled.
 */
package com.meltedor.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView
import androidx.multidex.MultiDex
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import kotlin.properties.Delegates
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import common.base.util.ActivityTracker
import common.base.util.PageReader
import common.base.util.PrefsStore
import common.config.settings.AppConfig
import common.di.modules.appModules

class MainApplication:Application(),Application.ActivityLifecycleCallbacks {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed here, before onCreate runs, so classes in secondary dex files can load during
        // the rest of startup.
        MultiDex.install(base)
    }
    override fun onActivityDestroyed(activity: Activity) {
        ActivityTracker.getInstance().onDestroyed(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        ActivityTracker.getInstance().onResumed(activity)
    }


    companion object {
        // Application context, set in onCreate
        var CONTEXT: Context by Delegates.notNull()
    }
    override fun onCreate() {
        super.onCreate()
        // Assigned first because reading CONTEXT before this point throws IllegalStateException
        // from Delegates.notNull.
        CONTEXT = applicationContext
        MMKV.initialize(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName: String? = getProcessName(this)
            // Each non-main process needs its own WebView data directory
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName!!)
            }
        }
        val mainProcessName = "com.lf.scan.lightpickup"
        // The remaining setup runs only in the main process
        if (!TextUtils.equals(mainProcessName, getProcessName(this))) {
            return
        }
        // Koin starts only after the process check, so no Koin modules are loaded in other
        // processes.
        startKoin {
            androidLogger(Level.INFO)
            androidContext(this@MainApplication)
            modules(appModules)
        }
        initChannel()
        if (AppConfig.isAnalyticsEnabled()) {
            initUmeng()
        }

    }

    fun getProcessName(context: Context?): String? {
        var processName: String? = null
        try {
            val localBufferedReader =
                BufferedReader(FileReader(File("/proc/self/cmdline")))
            // cmdline holds NUL-terminated arguments; trimming chars <= ' ' strips NULs and
            // whitespace, and any failure, including an empty read, yields null. The reader is
            // closed after the read.
            processName = localBufferedReader.use { reader -> reader.readLine().trim { it <= ' ' } }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return processName
    }

    fun initChannel() {
        // The channel is stored under "cpt_chl" before initUmeng runs, and initUmeng reads the
        // same channel from PageReader.
        PrefsStore.put("cpt_chl", PageReader.getChannel(this))


    }
    fun initUmeng() {
        // preInit runs before init, and both calls pass the same key and channel.
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", PageReader.getChannel(this))
        UMConfigure.init(
            this,
            "YOUR_UMENG_APP_KEY",
            PageReader.getChannel(this),
            UMConfigure.DEVICE_TYPE_PHONE,
            "")
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setProcessEvent(true)
        // After this call the class receives activity callbacks, but only the resumed and
        // destroyed ones do any work.
        registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }



    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }


}

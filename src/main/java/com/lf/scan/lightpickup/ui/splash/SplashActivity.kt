/*
 * Runs the launch screen by filling the stored agreement links, then either showing a consent
 * dialog or going straight to the animated splash. Consent is read from IdentityService, and only
 * on agreement does the code save it, call the application's init hook and start the animation.
 * startSplashAnimation plays the Lottie view, requests account keys into PrefsStore and posts
 * goMainTask on mainHandler for 3000 ms, which opens MainActivity and finishes this screen.
 * onDestroy clears mainHandler so the delayed jump cannot fire after the activity is gone.
 */
package com.lf.scan.lightpickup.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.lf.scan.lightpickup.R
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.obmeren.app.MainActivity
import com.obmeren.app.base.BaseActivity
import com.meltedor.app.MainApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import app.network.api.ApiFactory
import common.util.helper.Analytics
import common.base.util.PageReader
import common.base.util.PrefsStore
import common.ui.view.dialog.privacy.agreement.AgreementDialog
import common.config.store.IdentityService

/**
 * 启动页
 *
 * 先初始化协议链接，再根据 [IdentityService] 的当前状态在两条路径中择一：
 * - **协议同意弹窗**（用户尚未同意）：同意后记录状态、通知 Application 初始化，再进入开屏流程；不同意则关闭页面。
 * - **直接开屏**（用户已同意）：拉取账号 + 播放 Lottie 动画，3 秒后跳转主页。
 */
class SplashActivity : BaseActivity() {

    val handler: Handler = Handler()
    /**
     * Kept as a field so one Runnable instance is posted, and onDestroy's removal with null clears
     * it along with anything else queued.
     */
    val goMainTask = Runnable { navigateToMain() }
    /**
     * Bound to the main looper, so navigateToMain and the activity start run on the UI thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int = R.layout.dthank

    override fun initData() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // 移除 mainHandler 队列中所有待处理的回调和消息
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes Back, so the default handling that would close the screen never
        // runs during the wait.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) return true
        return super.onKeyDown(keyCode, event)
    }

    override fun initView(savedInstanceState: Bundle?) {

        // Runs on both paths; on the network path it returns at once and the links are written
        // later by the IO coroutine.
        initAgreements()
        // 根据用户是否已同意协议决定走哪条路径
        if (IdentityService.enabled.isEnabled()) {
            // 已同意：拉账号 + 播放开屏动画
            startSplashAnimation()
        } else {
            // 未同意：弹协议弹窗。同意后：① 记录协议状态 ② 通知 Application 初始化 ③ 继续开屏流程
            AgreementDialog.instance.show(this, object : AgreementDialog.Callback {
                override fun onDisagree() { finish() }
                override fun onAgree() {
                    // Consent is saved before the init hook and the animation, so the next launch
                    // takes the direct path.
                    IdentityService.enabled.setEnabled(true)
                    (MainApplication.CONTEXT as MainApplication).initUmeng()
                    startSplashAnimation()
                }
            })
        }
    }

    /**
     * 协议链接初始化：
     * - 百度渠道（[PageReader.getChannel] 为 `baidu`）：直接把本地链接写入 [PrefsStore]
     * - 其他渠道：协程请求协议列表后按 protocolType 映射写入
     */
    fun initAgreements() {
        // For this channel, four fixed links are written synchronously and the network request is
        // skipped.
        if (PageReader.getChannel(this) == "baidu") {
            PrefsStore.put("privacy_agreement", "https://h5.sampleco.example/protocol-config/YOUR_APP_ID/78ba60e9ee6e465e89462d15cf9f8a5b.html")
            PrefsStore.put("user_agreement", "https://h5.sampleco.example/protocol-config/YOUR_APP_ID/1bc5fd0e1f284be1a034ad801a8b4525.html")
            PrefsStore.put("sdk_list_agreement", "https://h5.sampleco.example/protocol-config/YOUR_APP_ID/422d7ea39afe448898c771c2d5652ef5.html")
            PrefsStore.put("detailed_list_agreement", "https://h5.sampleco.example/protocol-config/YOUR_APP_ID/30e43258fc7541edb9b37721a28d9364.html")
            return
        }
        // The scope is not tied to this activity, so writes may land after navigation; an
        // exception stops the loop, keeping whatever was already written.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = ApiFactory(1).create().getAgreementList()
                // Only code 200 with non-null data is applied; null items and types other than 1,
                // 2, 7 or 8 are skipped, so a list with types 1 and 8 updates privacy_agreement
                // and detailed_list_agreement and leaves the other two keys as they were.
                if (response.code == 200 && response.data != null) {
                    for (item in response.data) {
                        if (item?.protocolType == 1) PrefsStore.put("privacy_agreement", item.protocolUrl)
                        if (item?.protocolType == 2) PrefsStore.put("user_agreement", item.protocolUrl)
                        if (item?.protocolType == 7) PrefsStore.put("sdk_list_agreement", item.protocolUrl)
                        if (item?.protocolType == 8) PrefsStore.put("detailed_list_agreement", item.protocolUrl)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 调 [KeyInfro.getAcccount] 拉取账号（百度 AK/SK 与字节 AK/SK），
     * 回调中写入 [PrefsStore]（baidu_ak / baidu_sk + ak / sk）。
     */
    fun fetchAccount() {
        // Each callback stores its pair as received, handing the nullable values to PrefsStore.put
        // unchanged.
        KeyInfro.getAcccount("YOUR_APP_ID", false, "sampleco", object : AccountCallBack() {
            override fun baiduInfro(baiduAk: String?, baiduSk: String?) {
                PrefsStore.put("baidu_ak", baiduAk)
                PrefsStore.put("baidu_sk", baiduSk)
            }

            override fun zijieInfro(ak: String?, sk: String?) {
                PrefsStore.put("ak", ak)
                PrefsStore.put("sk", sk)
            }
        })
    }

    /**
     * 开屏动画流程：显示 Lottie → 播放动画 → 拉账号 → postDelayed 3 秒后跳转主页。
     */
    fun startSplashAnimation() {
        val lottieView: LottieAnimationView = findViewById(R.id.iv_ani)
        lottieView.visibility = View.VISIBLE
        lottieView.playAnimation()
        // The fetch starts while the animation plays, and navigation does not wait for its
        // callbacks, only for the 3000 ms delay.
        fetchAccount()
        mainHandler.postDelayed(goMainTask, 3000)
    }

    fun navigateToMain() {
        Analytics.onEvent("splash", "goMain")
        openHomeActivity()
    }

    /**
     * 跳转主页（`FLAG_ACTIVITY_CLEAR_TOP`，附带 tag=splash），并结束当前页。
     */
    fun openHomeActivity() {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("tag", "splash")
        startActivity(intent)
        // Finishing removes the splash from the back stack, so Back on the main screen does not
        // return here.
        finish()
    }
}

/*
 * Builds a home screen whose buttons open login-gated screens, and fills a paged list from a
 * remote service. initView sets up the list, the pull-to-refresh and load-more listener and the
 * click handlers. Refresh resets pageNum and load-more raises it, then both call fetchSmileList,
 * which launches a coroutine that asks for 20 items and either replaces the adapter's data (page
 * 1) or appends to it. pageNum is shared between the listener and the coroutine, and is stepped
 * back when a later page fails. The fetch job is kept so onDestroyView can cancel it, and a
 * preference flag set in initView and cleared in onResume shows a guide once per view setup.
 */
package com.bramerel.detail

import android.content.Intent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.smile.model.SmileBean
import com.joke.adapter.SmileAdapter
import com.lf.scan.lightpickup.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.bramerel.scanner.base.BaseFragment
import com.galrarel.aqzmsk.feedback.FeedbackActivity
import com.galrarel.aqzmsk.feedback.SettingsActivity
import com.galrarel.aqzmsk.ooisuj.CameraScanActivity
import com.solmevio.ui.translate.DetailActivity
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.net.UnknownHostException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import common.contract.util.BaseViewContract
import common.click.util.ClickHelper
import common.base.util.PrefsStore
import app.common.util.ToastUtils
import appbase.common.utils.StatusBarUtils
import app.network.api.ApiFactory
import app.login.ui.WebLauncher

class HomeFragment: BaseFragment() {
    /**
     * Created in initView; the coroutine reaches it through safe calls.
     */
    private var adapter: SmileAdapter? = null
    /**
     * Replaced only when page 1 arrives; later pages go to the adapter through addData and are not
     * added here by this class.
     */
    private var smileList: MutableList<SmileBean>? = ArrayList()
    /**
     * One-based page to request; fetchSmileList reads it from this field. For example, with pages
     * 1 and 2 loaded, load-more makes it 3, and if that call fails it drops back to 2, so the next
     * load-more asks for 3 again.
     */
    private var pageNum = 1
    /**
     * Holds only the most recently launched fetch, which onDestroyView cancels.
     */
    private var headerInfo : Job ?= null

    override fun initView() {
        StatusBarUtils.fitStatusBar(requireActivity(), view!!.findViewById<RelativeLayout>(R.id.ll_home_top))
        // Setting the flag here arms the guide that onResume shows.
        PrefsStore.put("isFirst1", true)

        // Vertical list with its own scrolling turned off
        view!!.findViewById<RecyclerView>(R.id.rcv_everyday).layoutManager = object : LinearLayoutManager(requireContext(), RecyclerView.VERTICAL,false){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        adapter = SmileAdapter(requireContext())
        view!!.findViewById<RecyclerView>(R.id.rcv_everyday).adapter = adapter

        // Load-more raises pageNum before fetching and refresh resets it, so the request always
        // carries the page the gesture asked for.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                fetchSmileList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum ++
                fetchSmileList()
            }
        })

        // In each handler that wraps its action in requireLogin, the screen is started from the
        // block passed to requireLogin, not directly.
        ClickHelper.bind(view!!.findViewById<ImageView>(R.id.iv_set), object :
            ClickHelper.ClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(requireActivity(), "cssmw_setting")
                BaseViewContract.requireLogin(requireActivity()) {
                    requireActivity().startActivity(Intent(requireActivity(), SettingsActivity::class.java))
                }
            }

        })
        ClickHelper.bind(view!!.findViewById<TextView>(R.id.tv_tsjb), object : ClickHelper.ClickListener{
            override fun onClick() {
                BaseViewContract.requireLogin(requireActivity()) {
                    requireActivity().startActivity(Intent(requireActivity(), FeedbackActivity::class.java).putExtra("jubao_type", 11))
                }
            }

        })
        // The buttons that call openContent differ only in the number they pass on to
        // CameraScanActivity.
        ClickHelper.bind(view!!.findViewById<TextView>(R.id.iv_wdsm), object : ClickHelper.ClickListener{
            override fun onClick() {
                openContent(0)
            }
        })
        ClickHelper.bind(view!!.findViewById<RelativeLayout>(R.id.rl_clsb), object :
            ClickHelper.ClickListener {
            override fun onClick() {
                openContent(9)
            }

        })
        ClickHelper.bind(view!!.findViewById<TextView>(R.id.iv_yzsb), object : ClickHelper.ClickListener{
            override fun onClick() {
                openContent(10)
            }

        })
        ClickHelper.bind(view!!.findViewById<TextView>(R.id.iv_sjfx), object : ClickHelper.ClickListener{
            override fun onClick() {
                openContent(11)
            }
        })
        ClickHelper.bind(view!!.findViewById<RelativeLayout>(R.id.iv_dzzj), object :
            ClickHelper.ClickListener {
            override fun onClick() {
                openContent(1)
            }

        })
        ClickHelper.bind(view!!.findViewById<TextView>(R.id.iv_wzsb), object : ClickHelper.ClickListener{
            override fun onClick() {
                openContent(2)
            }
        })
        ClickHelper.bind(view!!.findViewById<RelativeLayout>(R.id.tv_pzfy), object :
            ClickHelper.ClickListener {
            override fun onClick() {
                BaseViewContract.requireLogin(requireActivity()) {
                    requireActivity().startActivity(Intent(requireActivity(), DetailActivity::class.java))
                }
            }

        })

        ClickHelper.bind(view!!.findViewById<TextView>(R.id.tv_yyzzhy),object : ClickHelper.ClickListener{
            override fun onClick() {
                openContent(7)
            }
        })
        ClickHelper.bind(view!!.findViewById<TextView>(R.id.iv_gszh), object : ClickHelper.ClickListener{
            override fun onClick() {
                BaseViewContract.requireLogin(requireActivity()) {
                    requireActivity().startActivity(Intent(requireActivity(), CompanyActivity::class.java))
                }
            }

        })
        ClickHelper.bind(view!!.findViewById<LinearLayout>(R.id.ll_beian), object :
            ClickHelper.ClickListener {
            override fun onClick() {
                BaseViewContract.requireLogin(requireActivity()) {
                    // Opens a web page with a fixed address and title through WebLauncher, behind
                    // the same login check.
                    WebLauncher.launchWebPage(requireContext(), "https://beian.miit.gov.cn/#/Integrated/recordQuery", "备案")
                }
            }

        })
    }

    /**
     * Passes type under the "contentType" extra, and starts the activity from the fragment rather
     * than from the host activity.
     */
    private fun openContent(type: Int) {
        BaseViewContract.requireLogin(requireActivity()) {
            val intent = Intent(requireContext(), CameraScanActivity::class.java)
            intent.putExtra("contentType", type)
            startActivity(intent)
        }
    }

    /**
     * Fetches with whatever pageNum currently holds; it does not reset it to 1.
     */
    override fun refreshData() {
        fetchSmileList()
    }

    private fun fetchSmileList(){
        // The request is built only inside this callback, which receives the app key as it.
        BaseViewContract.inputAppKey(requireActivity()) {
            // The scope is not tied to the fragment's lifecycle, so onDestroyView cancels the job
            // by hand, and the view is reached with safe calls.
            headerInfo = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val map = HashMap<String, Any>()
                    map["appkey"] = it
                    map["pagenum"] = pageNum
                    map["pagesize"] = 20
                    map["sort"] = "addtime"
                    val service = ApiFactory(4).create()
                    val bean = service.getEveryDaySmile(map)
                    // The indicator is stopped before msg is checked, so it stops on any reply.
                    // Page 1 ends a refresh and any later page ends a load-more.
                    if (pageNum == 1) view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    else view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()

                    // Any msg other than "ok" leaves the list, the adapter and the load-more
                    // setting as they were; a failed later page is asked for again on the next
                    // load-more.
                    if (bean.msg != "ok") {
                        if (pageNum > 1) pageNum--
                        return@launch
                    }

                    // A short page means there is nothing more to load
                    if (bean.result.list!!.size < 20) {
                        // For example, a page of 13 items turns load-more off, while a page of 20
                        // leaves it on, even when no further items exist.
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                    }else view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                    if (pageNum == 1) {
                        // Page 1 replaces all adapter data, dropping any pages appended before.
                        smileList = bean.result.list
                        adapter?.setNewData(smileList)
                    } else {
                        adapter?.addData(bean.result.list!!)
                    }
                } catch (e: Exception) {
                    // Any exception lands here, including the NullPointerException from list!!
                    // when the result has no list. The indicator is stopped the same way as on
                    // success.
                    if(pageNum == 1) view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    else view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    // Only these three network failures show a toast; other errors pass silently.
                    if (e is UnknownHostException || e is SocketTimeoutException || e is SSLHandshakeException ) {
                        ToastUtils.showToast("请检查网络是否连接!")
                    }
                    // Steps back the page the same way as a reply whose msg is not "ok".
                    if (pageNum > 1) pageNum--
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_home

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the last fetch once the view is gone.
        headerInfo?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // The guide shows on the first resume after the view has been set up
        if (PrefsStore.getBoolean("isFirst1")) {
            // The flag is cleared before the guide is shown, so it appears once until initView
            // sets the flag again.
            PrefsStore.put("isFirst1", false)
            // requireView throws if the view does not exist, so this relies on onResume running
            // after the view has been created.
            BaseViewContract.showInContainer(requireActivity(), requireView().findViewById<FrameLayout>(R.id.fl_container))
        }
    }
}

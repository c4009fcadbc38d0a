/*
 * Hosts a four-tab bottom bar where each tab owns a fragment in the flContent container, plus a
 * camera button that opens the scan screen after a permission check. Tab fragments are created
 * lazily on first selection. After that they are hidden and shown rather than replaced, so each
 * keeps its state while another tab is in front. Each tab's LinearLayout selected flag records
 * which tab is current: the select methods return early when the flag is set, otherwise resetTabs
 * clears all four and one is set again. A second back press within two seconds closes the
 * activity.
 */
package com.obmeren.app

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction

import com.gyf.immersionbar.ImmersionBar
import com.lf.scan.lightpickup.R
import com.obmeren.app.base.BaseActivity
import com.galrarel.aqzmsk.feedback.FileBrowserFragment
import com.obmeren.app.mine.TabFourFragment
import com.galrarel.aqzmsk.ooisuj.CameraScanActivity
import com.obmeren.app.select.TabThreeFragment
import com.bramerel.detail.HomeFragment

import common.click.util.ClickHelper
import common.contract.util.BaseViewContract

class MainActivity : BaseActivity() {
    /**
     * Tab fragments are null until initView takes them back from the fragment manager or a select
     * method first creates them. Only fragmentOne is forced non-null during initView.
     */
    var fragmentOne: HomeFragment? = null

    var fragmentTwo: FileBrowserFragment? = null

    var fragmentThree: TabThreeFragment? = null

    var fragmentFour: TabFourFragment? = null

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always prompts instead of closing.
     */
    var lastBackPressTime = 0L

    /**
     * Carried across recreation under the key last_position through onSaveInstanceState and
     * onRestoreInstanceState.
     */
    var lastPosition = 0

    /**
     * Any callbacks or messages still pending on it are dropped in onDestroy.
     */
    val handler = Handler()


    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }


    override fun initView(bundle: Bundle?) {
        System.currentTimeMillis()
        // After a recreate the fragment manager has restored the tab fragments, so they are taken
        // back instead of adding new ones over them.
        supportFragmentManager.fragments.forEach {
            when (it) {
                is HomeFragment -> fragmentOne = it
                is FileBrowserFragment -> fragmentTwo = it
                is TabThreeFragment -> fragmentThree = it
                is TabFourFragment -> fragmentFour = it
            }
        }
        // Must be non-null before setupStatusBarAndDefaultTab, which shows or adds it with a
        // non-null assertion.
        if (fragmentOne == null) {
            fragmentOne = HomeFragment()
        }
        setupStatusBarAndDefaultTab()
        // These listeners are set after the default tab is set up, so tab one's selected flag is
        // already true and tapping it does nothing.
        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener { selectFirstTab(this, it) }
        findViewById<LinearLayout>(R.id.ll_two).setOnClickListener { selectSecondTab(this, it) }
        findViewById<LinearLayout>(R.id.ll_three).setOnClickListener { selectThirdTab(this, it) }
        findViewById<LinearLayout>(R.id.ll_four).setOnClickListener { selectFourthTab(this, it) }

        // The scan activity is started only from inside the callback given to checkPermission, so
        // it opens only when that callback is invoked.
        ClickHelper.bind(findViewById<ImageView>(R.id.iv_main_camera), object : ClickHelper.ClickListener {
            override fun onClick() {
                BaseViewContract.checkPermission(this@MainActivity) {
                    val intent = Intent(this@MainActivity, CameraScanActivity::class.java)
                    intent.putExtra("contentType", 0)
                    startActivity(intent)
                }
            }
        })
    }

    fun selectSecondTab(activity: MainActivity, view: View) {
        // The early return when this tab is already current avoids committing a transaction and
        // re-running the tab styling.
        if (findViewById<LinearLayout>(R.id.ll_two).isSelected) {
            return
        }
        var fragmentTransaction = supportFragmentManager.beginTransaction()
        // resetTabs must run before this tab's selected flag is set below, or the new selection
        // would be cleared again.
        resetTabs()
        // Hiding every known fragment, then adding or showing this one in the same transaction,
        // leaves only this tab visible after the commit.
        hideAllFragments(fragmentTransaction)
        // The first visit creates and adds the fragment. Later visits only show the existing
        // instance, so its state survives tab switches.
        if (fragmentTwo == null) {
            fragmentTwo = FileBrowserFragment()
            fragmentTransaction.add(R.id.flContent, fragmentTwo!!)
        } else {
            fragmentTransaction.show(fragmentTwo!!)
        }
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(com.baidu.ocr.ui.R.color.colorAccent))
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.drawable.file_selected)
        findViewById<LinearLayout>(R.id.ll_two).isSelected = true
        // Committed last, so the hide, add and show operations apply together.
        fragmentTransaction.commit()
    }

    /**
     * Same steps as selectSecondTab, applied to tab three with the select icons.
     */
    fun selectThirdTab(activity: MainActivity, view: View) {
        if (findViewById<LinearLayout>(R.id.ll_three).isSelected) {
            return
        }
        var fragmentTransaction = supportFragmentManager.beginTransaction()
        resetTabs()
        hideAllFragments(fragmentTransaction)
        if (fragmentThree == null) {
            fragmentThree = TabThreeFragment()
            fragmentTransaction.add(R.id.flContent, fragmentThree!!)
        } else {
            fragmentTransaction.show(fragmentThree!!)
        }
        findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(com.baidu.ocr.ui.R.color.colorAccent))
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.drawable.select_selected)
        findViewById<LinearLayout>(R.id.ll_three).isSelected = true
        fragmentTransaction.commit()
    }

    /**
     * Tab one's fragment is already added by setupStatusBarAndDefaultTab, so returning to this tab
     * normally takes the show branch.
     */
    fun selectFirstTab(activity: MainActivity, view: View) {
        if (findViewById<LinearLayout>(R.id.ll_one).isSelected) {
            return
        }
        var fragmentTransaction = supportFragmentManager.beginTransaction()
        resetTabs()
        hideAllFragments(fragmentTransaction)
        if (fragmentOne == null) {
            fragmentOne = HomeFragment()
            fragmentTransaction.add(R.id.flContent, fragmentOne!!)
        } else {
            fragmentTransaction.show(fragmentOne!!)
        }
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(com.baidu.ocr.ui.R.color.colorAccent))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.drawable.tools_selected)
        findViewById<LinearLayout>(R.id.ll_one).isSelected = true
        fragmentTransaction.commit()
    }

    /**
     * A null fragment was never created and has nothing to hide. An existing fragment hidden here
     * and then shown later in the same transaction ends up visible, because operations apply in
     * order.
     */
    fun hideAllFragments(transaction: FragmentTransaction) {
        fragmentOne?.let { transaction.hide(it) }
        fragmentTwo?.let { transaction.hide(it) }
        fragmentThree?.let { transaction.hide(it) }
        fragmentFour?.let { transaction.hide(it) }
    }


    /**
     * Puts every tab in its unselected colour and icon and clears every selected flag. Callers
     * then mark exactly one tab.
     */
    fun resetTabs() {
        findViewById<LinearLayout>(R.id.ll_one).isSelected = false
        findViewById<LinearLayout>(R.id.ll_two).isSelected = false
        findViewById<LinearLayout>(R.id.ll_three).isSelected = false
        findViewById<LinearLayout>(R.id.ll_four).isSelected = false
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.first_tab))
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.first_tab))
        findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.first_tab))
        findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.first_tab))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.drawable.tool)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.drawable.file)
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.drawable.select)
        findViewById<ImageView>(R.id.iv_four).setImageResource(R.drawable.mine)
    }

    override fun onBackPressed() {
        val currentTimeMillis = System.currentTimeMillis()
        // For example, a press at 10000 ms shows the toast and records 10000. A press at 11500 ms
        // (1500 apart, not over 2000) finishes the activity, while one at 12500 ms (2500 apart)
        // would prompt again.
        if (currentTimeMillis - lastBackPressTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTimeMillis
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onKeyUp(i: Int, keyEvent: KeyEvent): Boolean {
        return super.onKeyUp(i, keyEvent)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getInt returns 0 when the key is absent.
        lastPosition = savedInstanceState.getInt("last_position")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("last_position", lastPosition)
    }

    fun setupStatusBarAndDefaultTab() {
        // Sets dark status bar text and icons through ImmersionBar.
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        // Shows the home fragment (adding it unless it was restored), hides any restored tab, and
        // gives tab one the same selected look that selectFirstTab would produce.
        val transaction = supportFragmentManager.beginTransaction()
        // A restored fragmentOne is already in the fragment manager, so it is shown rather than
        // added a second time.
        if (fragmentOne!!.isAdded) {
            hideAllFragments(transaction)
            transaction.show(fragmentOne!!)
        } else {
            transaction.add(R.id.flContent, fragmentOne!!)
        }
        transaction.commit()
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(com.baidu.ocr.ui.R.color.colorAccent))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.drawable.tools_selected)
        findViewById<LinearLayout>(R.id.ll_one).isSelected = true
    }

    override fun initData() {

    }

    /**
     * Tab-four counterpart of selectSecondTab, using the mine icons.
     */
    fun selectFourthTab(activity: MainActivity, view: View) {
        if (findViewById<LinearLayout>(R.id.ll_four).isSelected) {
            return
        }
        var fragmentTransaction = supportFragmentManager.beginTransaction()
        resetTabs()
        hideAllFragments(fragmentTransaction)
        if (fragmentFour == null) {
            fragmentFour = TabFourFragment()
            fragmentTransaction.add(R.id.flContent, fragmentFour!!)
        } else {
            fragmentTransaction.show(fragmentFour!!)
        }
        findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(com.baidu.ocr.ui.R.color.colorAccent))
        findViewById<ImageView>(R.id.iv_four).setImageResource(R.drawable.mine_selected)
        findViewById<LinearLayout>(R.id.ll_four).isSelected = true
        fragmentTransaction.commit()
    }
}

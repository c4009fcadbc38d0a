/*
 * Runs a feedback form. It reads the launch intent to choose the title and tracks the chosen
 * category from a radio group. On submit it checks the phone and content fields, then builds a
 * FeedbackRequest and passes it to the view model. Every value the view model posts to resultData
 * is shown as a toast and closes the screen. A contact dialog is created lazily, kept in a field
 * and reused, and offers a button that copies a fixed string to the clipboard.
 */
package com.galrarel.aqzmsk.feedback

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.ajshd.lkisjf.FeedbackRequest
import com.lf.scan.lightpickup.R
import com.obmeren.app.base.BaseVmActivity
import com.norvalin.docscan.FeedbackViewModel

import org.koin.androidx.viewmodel.ext.android.getViewModel
import core.utils.common.AppInfo
import appbase.common.utils.StatusBarUtils
import app.common.util.ToastUtils.showToast
import common.base.util.PrefsStore
import core.utils.common.DeviceInfo
import core.utils.common.StringUtils
import core.validation.checks.isValidPhone

class FeedbackActivity : BaseVmActivity<FeedbackViewModel>() {
    private var contactDialog: Dialog? = null
    /**
     * Category code sent with the request. It starts at 1, the same value the rb_jy choice sets,
     * and only onFeedbackTypeChanged changes it, to 1, 2, 3 or 99.
     */
    private var feedbackType = 1

    override fun observeData() {
        // Every value posted to resultData is passed to showResultAndFinish, so any result ends
        // the activity.
        viewModel.resultData.observe(this) {
            showResultAndFinish(it)
        }
    }
    /**
     * Launch mode read from the "jubao_type" extra. A missing extra gives 0, and only 11 switches
     * the title.
     */
    var type = 1
    override fun onPause() {
        super.onPause()
        // Sets the "isFirst" preference to true on every pause, not just the first one.
        PrefsStore.put("isFirst", true)
    }

    override fun initView(savedInstanceState: Bundle?) {

        PrefsStore.put("isFirst1", true)
        PrefsStore.put("isFirst3", true)

        StatusBarUtils.fitStatusBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtils.setLightStatusBar(this, false)

        // A second listener set on iv_back further down replaces this one and calls finish()
        // directly, so both end the activity.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { v->onCloseClick(v) }

        if (intent != null){
            type = intent.getIntExtra("jubao_type", 0)
            // Any other type, including the default 0, shows the feedback title.
            if (type == 11){
                findViewById<TextView>(R.id.tv_title).setText("投诉举报")
            }else{
                findViewById<TextView>(R.id.tv_title).setText("意见反馈")
            }
        }


        findViewById<EditText>(R.id.et_idea).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Uses the untrimmed length, so the limit toast appears again on every change
                // while the text stays at 200 characters or more.
                if (findViewById<EditText>(R.id.et_idea).text.length >= 200) {
                    showToast("已达到最大输入限制")
                }
                // The counter shows the trimmed length, e.g. "  ab " gives "2/200", and blank text
                // gives "0/200".
                if (findViewById<EditText>(R.id.et_idea).text.toString().trim().isNotEmpty()){
                    findViewById<TextView>(R.id.tv_number).setText(
                        "${findViewById<EditText>(R.id.et_idea).text.toString().trim().length}/200"
                    )
                } else findViewById<TextView>(R.id.tv_number).setText("0/200")

            }

            override fun afterTextChanged(s: Editable) {

            }

        })
        // The callbacks are empty, and the phone field is read only at submit time.
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {


            }

            override fun afterTextChanged(s: Editable) {

            }

        })


        // 初始化反馈类型选择，设置RadioButton监听器
        findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener { group, checkedId ->
            onFeedbackTypeChanged(group, checkedId)
        }

        // 返回点击监听
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { v-> finish() }

        // 提交反馈点击监听
        findViewById<TextView>(R.id.tv_commit).setOnClickListener { v-> onSubmitClick(v) }

        // 联系客服点击监听
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener { v-> onContactServiceClick(v) }
    }

    private fun showResultAndFinish(it: String) {
        showToast(it)
        finish()
    }

    private fun onContactServiceClick(v: View) {
        showContactDialog()
    }

    /**
     * Maps the checked radio id to a category code: rb_jy gives 1, rb_ts gives 2, rb_gz gives 3
     * and rb_qt gives 99. Each branch also recolors all four buttons, giving the checked one one
     * color resource and the other three another, so only one appears selected.
     */
    private fun onFeedbackTypeChanged(group: RadioGroup, checkedId: Int) {
        // 根据选中的RadioButton更新反馈类型
        when (checkedId) {
            R.id.rb_gz -> {
                feedbackType = 3

                findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(2131034169))
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(2131034169))
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(2131034166))
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(2131034169))
            }

            R.id.rb_jy -> {
                feedbackType = 1

                findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(2131034166))
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(2131034169))
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(2131034169))
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(2131034169))
            }

            R.id.rb_qt -> {
                feedbackType = 99

                findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(2131034169))
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(2131034169))
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(2131034169))
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(2131034166))
            }
            R.id.rb_ts -> {
                feedbackType = 2

                findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(2131034169))
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(2131034166))
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(2131034169))
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(2131034169))
            }
        }
    }

    /**
     * The checks run in order and stop at the first failure. For example, a 10-character phone
     * string fails the first check with the phone toast. An 11-character phone that isValidPhone
     * accepts moves on to the next check, where blank content gives the empty-content toast.
     */
    private fun onSubmitClick(v: View) {
        // 输入校验
        if (findViewById<EditText>(R.id.et_phone).text.toString().length != 11 ||
            !isValidPhone(findViewById<EditText>(R.id.et_phone).text.toString())) {
            showToast("请输入正确的手机号码")
            return
        }
        // The trim lambda drops spaces and control characters from both ends, so content made only
        // of whitespace counts as empty. The phone length test repeats the one above.
        if (StringUtils.isEmpty(findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }) ||
            StringUtils.isEmpty(findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' })||
            findViewById<EditText>(R.id.et_phone).text.toString().length != 11
        ) {
            showToast("反馈内容或者联系人不能为空")
            return
        }



        // Content and contact are sent trimmed the same way they were validated, along with the
        // category from the radio group. The app source is a fixed string, and the version and
        // device id come from the helper objects.
        val request = FeedbackRequest()
        request.appSource = "sgsmb"
        request.appVersion = AppInfo.getVersionName()
        request.deviceId = DeviceInfo.getDeviceId()
        request.content = findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }
        request.contactInformation = findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
        request.feedbackType = feedbackType

        // The outcome comes back later through resultData and is handled in observeData.
        viewModel.submitFeedback(request)
    }



    private fun onCloseClick(v: View) {
        finish()
    }

    /**
     * The Dialog object is created once and kept in contactDialog. Each call sets the content view
     * again and binds the close and copy listeners to the new views before showing it.
     */
    fun showContactDialog() {
        if (contactDialog == null) {
            contactDialog = Dialog(this, 2131755240)
        }
        val dialog = contactDialog!!
        dialog.setContentView(2131427411)
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { onDialogDismissClick(it) }
        dialog.findViewById<View>(R.id.tv_copy_qq).setOnClickListener { copyQqNumber(it) }
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    private fun onDialogDismissClick(v: View) {
        // This runs only from the dialog's close view, so showContactDialog has already set
        // contactDialog by then.
        contactDialog!!.dismiss()
    }

    private fun copyQqNumber(v: View) {
        // Puts a fixed plain-text string on the clipboard, replacing what was there, then confirms
        // with a short toast using the application context.
        val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("Label", "123456789")
        cmb.setPrimaryClip(clipData)
        Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
    }

    override fun getLayoutId(): Int {
        return 2131427360
    }

    /**
     * Resolves the view model through Koin with no qualifier and no parameters.
     */
    override fun createViewModel(): FeedbackViewModel {
        return getViewModel(FeedbackViewModel::class, null, null)
    }

    /**
     * Nothing loads here; all setup happens in initView.
     */
    override fun initData() {


    }
}

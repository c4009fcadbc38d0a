/*
 * Shows OCR text results one page at a time in a dialog fragment, with an editable box for the
 * current page and previous/next controls when there is more than one result. A 1-based page index
 * picks the bean the box shows, and a text watcher writes each edit back into that bean, so the
 * list passed in holds the edited text. Button presses report numbered steps to an optional
 * listener, and copy and share act on the trimmed box text.
 */
package com.ixletra.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ocr.bean.WordsResultBean
import com.lf.scan.lightpickup.R
import common.contract.util.BaseViewContract
import app.common.util.ToastUtils as ToastHelper
import core.common.util.ExportUtil

class OcrResultDialog(val activity: Activity, var wordsResults: List<WordsResultBean>?) :
    BaseDialogFragment() {

    /**
     * 1-based position of the shown page; entries are always read at currentIndex - 1, so page 1
     * is entry 0.
     */
    private var currentIndex = 1
    /**
     * Receives 0 for back, 1 for completion, 3 for previous page and 4 for next page; with no
     * listener these presses only update the view.
     */
    var stepListener: StepListener? = null

    override fun getLayoutId(): Int {
        return R.layout.lgfd_ocr_result
    }

    /**
     * bindListeners finds views through requireView(), which throws if there is no view yet, so it
     * runs here once the layout from getLayoutId is inflated.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindListeners()
    }

    @SuppressLint("SuspiciousIndentation")
    private fun bindListeners() {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            stepListener?.onStep(0)
        }

        // The page text, counter, photo toggle and page buttons are wired only for a non-null
        // list; with null they get no click handlers. The first page's text is set before the
        // watcher is added further down, so it is not written back.
        wordsResults?.let {
            requireView().findViewById<EditText>(R.id.et_content)
                .setText(it.get(currentIndex - 1).words)

            // The selector is shown only for two or more results, e.g. three results show "1/3"
            // with previous disabled; with one result updateNavigationButtons is never called.
            if (it.size > 1) {
                requireView().findViewById<LinearLayout>(R.id.ly_selector_index)
                    .setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tv_photo_number)
                    .setText("${currentIndex}/${it.size}")
                updateNavigationButtons()
            }

            requireView().findViewById<TextView>(R.id.tv_photo_number).setSelected(false)
            // The toggle's state lives only in the TextView's selected flag: each click flips it.
            // The selected branch swaps the end drawable and label, hides ly_content and calls
            // BaseViewContract.flash. The other branch restores the drawable, label and
            // ly_content.
            requireView().findViewById<TextView>(R.id.tv_check_photo).setOnClickListener {
                requireView().findViewById<TextView>(R.id.tv_check_photo)
                    .setSelected(!requireView().findViewById<TextView>(R.id.tv_check_photo).isSelected)
                if (requireView().findViewById<TextView>(R.id.tv_check_photo).isSelected) {
                    requireView().findViewById<TextView>(R.id.tv_check_photo)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            resources.getDrawable(R.drawable.lgfd_flyout_hide_photo),
                            null
                        )
                    requireView().findViewById<TextView>(R.id.tv_check_photo).setText("隐藏图片")
                    requireView().findViewById<LinearLayout>(R.id.ly_content).visibility = View.GONE

                    BaseViewContract.flash(requireView().findViewById<TextView>(R.id.tv_check_photo))
                } else {
                    requireView().findViewById<TextView>(R.id.tv_check_photo)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            resources.getDrawable(R.drawable.lgfd_flyout_show_photo),
                            null
                        )
                    requireView().findViewById<TextView>(R.id.tv_check_photo).setText("校验图片")
                    requireView().findViewById<LinearLayout>(R.id.ly_content).visibility =
                        View.VISIBLE
                }
            }
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setOnClickListener {
                // The index changes before setText because setText fires the watcher, which stores
                // into the entry at the current index. The other order would copy the new page's
                // text into the old page. The loaded text is also stored back trimmed.
                currentIndex--
                requireView().findViewById<TextView>(R.id.tv_photo_number)
                    .setText("${currentIndex}/${wordsResults!!.size}")
                requireView().findViewById<EditText>(R.id.et_content)
                    .setText(wordsResults!!.get(currentIndex - 1).words)
                updateNavigationButtons()
                stepListener?.onStep(3)
            }

            requireView().findViewById<ImageView>(R.id.iv_next_photo).setOnClickListener {
                // Same order as the previous button: from page 2 of 3 the index becomes 3, the
                // counter shows "3/3", entry 2 is loaded and next is disabled.
                currentIndex++
                requireView().findViewById<TextView>(R.id.tv_photo_number)
                    .setText("${currentIndex}/${wordsResults!!.size}")
                requireView().findViewById<EditText>(R.id.et_content)
                    .setText(wordsResults!!.get(currentIndex - 1).words)
                updateNavigationButtons()
                stepListener?.onStep(4)
            }
        }

        // Copy, share and completion are wired even for a null list, and each hands its action as
        // a block to BaseViewContract.checkPermission with the activity.
        requireView().findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            BaseViewContract.checkPermission(activity) {
                val clipboardManager =
                    activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipData = ClipData.newPlainText(
                    "文字识别",
                    requireView().findViewById<EditText>(R.id.et_content).text.toString().trim()
                )
                clipboardManager.setPrimaryClip(clipData)
                ToastHelper.showToast("复制成功")
            }
        }
        requireView().findViewById<TextView>(R.id.tv_share).setOnClickListener {
            BaseViewContract.checkPermission(activity) {
                ExportUtil.share(
                    activity,
                    requireView().findViewById<EditText>(R.id.et_content).text.toString().trim()
                )
            }
        }

        requireView().findViewById<LinearLayout>(R.id.ly_complte).setOnClickListener {
            BaseViewContract.checkPermission(activity) {
                // The dialog is only closed when a listener receives the completion step
                stepListener?.let { listener ->
                    listener.onStep(1)
                    dismiss()
                }
            }
        }

        requireView().findViewById<EditText>(R.id.et_content)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Each edit is trimmed and saved into the shared bean for the current page.
                    // That way edits survive moving between pages. For example, typing " abc " on
                    // page 2 stores "abc" in entry 1. A null list has nowhere to store it.
                    wordsResults?.get(currentIndex - 1)?.words = s.toString().trim()
                }
            })

    }

    // Enables or disables the previous/next buttons for the current page
    private fun updateNavigationButtons() {
        // On page 1 previous is disabled and next enabled, on the last page the reverse, and in
        // between both are enabled; e.g. with 4 pages, page 3 enables both. Page 1 is tested
        // first, so a one-entry list would take this branch.
        if (currentIndex == 1) {
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setEnabled(false)
            requireView().findViewById<ImageView>(R.id.iv_back_photo)
                .setImageResource(R.drawable.lgfd_animal_processor_previous)
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setEnabled(true)
            requireView().findViewById<ImageView>(R.id.iv_next_photo)
                .setImageResource(R.drawable.lgfd_invoice_receiver_next_enabled)
        } else if (currentIndex == wordsResults!!.size) {
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setEnabled(true)
            requireView().findViewById<ImageView>(R.id.iv_back_photo)
                .setImageResource(R.drawable.lgfd_animal_processor_previous_enabled)
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setEnabled(false)
            requireView().findViewById<ImageView>(R.id.iv_next_photo)
                .setImageResource(R.drawable.lgfd_invoice_receiver_next)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setEnabled(true)
            requireView().findViewById<ImageView>(R.id.iv_back_photo)
                .setImageResource(R.drawable.lgfd_animal_processor_previous_enabled)
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setEnabled(true)
            requireView().findViewById<ImageView>(R.id.iv_next_photo)
                .setImageResource(R.drawable.lgfd_invoice_receiver_next_enabled)
        }
    }

    /**
     * Step codes are plain Int literals, so a listener must match the numbers used in
     * bindListeners.
     */
    interface StepListener {
        fun onStep(step: Int);
    }
}

/*
 * Shows a dialog with two wheels of language names, one for the source and one for the target, and
 * hands the chosen pair to a listener. `initView` calls `setupWheels`, which fills both lists from
 * `buildLanguageList`, wires the wheels and the buttons. Scrolling a wheel updates `formIndex` or
 * `toIndex`. On confirm, the label and code at those indexes are passed to the listener.
 */
package com.tools.translate.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.baidu.ocr.ui.R as OcrR
import com.ixletra.dialog.BaseDialogFragment
import com.lf.scan.lightpickup.R
import translation.core.model.language.LanguageItem

class LanguageSelectDialog(val mContext: FragmentActivity) : BaseDialogFragment() {

    var formList: MutableList<LanguageItem> = mutableListOf()
        private set
    var toList: MutableList<LanguageItem> = mutableListOf()
        private set

    /**
     * Both indexes start at 1, the first entry after the blank pad. That is "auto" in `formList`
     * and "en" in `toList` once auto is removed there.
     */
    var formIndex = 1
        private set
    var toIndex = 1
        private set

    interface ConfirmListener {
        /**
         * Arguments come as the source and target labels first, then their codes in the same
         * order.
         */
        fun onConfirm(form: String, to: String, formCode: String, toCode: String)
    }

    private var confirmListener: ConfirmListener? = null

    fun setConfirmListener(listener: ConfirmListener?) {
        confirmListener = listener
    }

    override fun getLayoutId(): Int = R.layout.dialog_language_select

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupWheels()
    }

    /**
     * Yields 22 items: a blank at 0, auto at 1, nineteen languages, then a blank at 21.
     */
    fun buildLanguageList(): List<LanguageItem> {
        val list = mutableListOf<LanguageItem>()
        // Empty entries pad both ends of the wheel
        list.add(LanguageItem("", ""))

        list.add(LanguageItem("自动检测", "auto"))
        list.add(LanguageItem("英语", "en"))
        list.add(LanguageItem("中文", "zh"))
        list.add(LanguageItem("日语", "jp"))
        list.add(LanguageItem("韩语", "kor"))
        list.add(LanguageItem("葡萄牙语", "pt"))
        list.add(LanguageItem("法语", "fra"))
        list.add(LanguageItem("德语", "de"))
        list.add(LanguageItem("意大利语", "it"))
        list.add(LanguageItem("西班牙", "spa"))
        list.add(LanguageItem("俄语", "ru"))
        list.add(LanguageItem("荷兰语", "nl"))
        list.add(LanguageItem("马来语", "may"))
        list.add(LanguageItem("瑞典语", "swe"))
        list.add(LanguageItem("印尼语", "id"))
        list.add(LanguageItem("波兰语", "pl"))
        list.add(LanguageItem("罗马尼亚语", "rom"))
        list.add(LanguageItem("土耳其语", "tr"))
        list.add(LanguageItem("希腊语", "el"))
        list.add(LanguageItem("匈牙利语", "hu"))

        list.add(LanguageItem("", ""))

        return list
    }

    fun setupWheels() {
        // Fresh lists mean a repeated call replaces the entries instead of appending a second
        // copy.
        formList = mutableListOf()
        toList = mutableListOf()
        val languages = buildLanguageList()

        val ryForm = requireView().findViewById<WheelView>(R.id.ry_form)
        ryForm.setSelectedTextColor(mContext.resources.getColor(OcrR.color.colorAccent))
        formList.addAll(languages)
        ryForm.setItems(formList)

        val ryTo = requireView().findViewById<WheelView>(R.id.ry_to)
        ryTo.setSelectedTextColor(mContext.resources.getColor(OcrR.color.colorAccent))
        toList.addAll(languages)
        // The target side has no auto-detect entry
        toList.removeAt(1)
        ryTo.setItems(toList)

        // The wheel's selected index is used directly as a position in `formList`, so its
        // numbering must match the list including the blank pad.
        requireView().findViewById<WheelView>(R.id.ry_form).setOnWheelViewListener { selectedIndex, _ ->
            formIndex = selectedIndex
        }

        requireView().findViewById<WheelView>(R.id.ry_to).setOnWheelViewListener { selectedIndex, _ ->
            toIndex = selectedIndex
        }

        requireView().findViewById<TextView>(R.id.tv_cancle).setOnClickListener { dismiss() }
        requireView().findViewById<ImageView>(R.id.iv_down).setOnClickListener { dismiss() }
        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            confirmListener?.let {
                if (formList.size > 0 && toList.size > 0) {
                    it.onConfirm(
                        formList[formIndex].label,
                        toList[toIndex].label,
                        formList[formIndex].code,
                        toList[toIndex].code
                    )
                }
            }
            // Dismissal happens even when no listener is set.
            dismiss()
        }
    }
}

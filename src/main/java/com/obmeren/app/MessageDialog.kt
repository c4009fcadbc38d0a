/*
 * A dialog fragment that inflates a message layout and shows a single string resource. The
 * resource is chosen through messageResId, and the loading string is used when it is unset.
 */
package com.obmeren.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.lf.scan.lightpickup.R

class MessageDialog : DialogFragment() {
    /**
     * Must be set before onViewCreated runs. It is a plain field, not an argument, so after the
     * dialog is recreated it is null and the loading text appears.
     */
    var messageResId: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_base_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvMessage = requireView().findViewById<TextView>(R.id.tvMessage)
        tvMessage.text = getString(messageResId ?: R.string.loading)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

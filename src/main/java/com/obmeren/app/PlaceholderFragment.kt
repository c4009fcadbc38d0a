/*
 * An activity despite its name: it only gives BaseActivity the activity_placeholder layout, and
 * its view and data setup are empty.
 */
package com.obmeren.app

import android.os.Bundle

import com.lf.scan.lightpickup.R
import com.obmeren.app.base.BaseActivity

class PlaceholderFragment : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_placeholder
    }

    override fun initView(bundle: Bundle?) {

    }

    override fun initData() {

    }

}

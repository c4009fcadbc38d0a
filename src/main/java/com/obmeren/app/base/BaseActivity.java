package com.obmeren.app.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Base of every screen: shows {@link #getLayoutId()}, then runs initView and initData. */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract int getLayoutId();

    public abstract void initView(Bundle savedInstanceState);

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        onViewReady(savedInstanceState);
    }

    /** Runs the hooks once the layout is set; BaseVmActivity puts its own hooks in between. */
    void onViewReady(Bundle savedInstanceState) {
        initView(savedInstanceState);
        initData();
    }
}

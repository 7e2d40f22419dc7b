package com.tormevex.tbook.local;

import android.app.Activity;
import android.os.Bundle;

/**
 * Sets the status colour and the layout, then lets the screen fill its views (initData) and
 * attach its listeners (initListener).
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusColor();
        setContentView(getLayoutRes());
        initData();
        initListener();
    }

    public abstract int getLayoutRes();

    protected abstract void initData();

    protected abstract void initListener();

    public void setStatusColor() {
    }

    public void hideProgress() {
    }
}

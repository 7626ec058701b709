package com.alletix.icouse.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.alletix.icouse.R;
import com.alletix.icouse.bean.LoadNewUrlEvent;
import com.alletix.icouse.utils.TopBarUtils;

import butterknife.ButterKnife;

/**
 * The app's screens: each gives its layout, and onCreate shows it, binds its views and calls
 * chanageBar and initView. Screens that listen on EventBus register themselves.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected final String TAG = getClass().getSimpleName();
    /** The layout's toolbar, when it has one; its back arrow closes the screen. */
    protected Toolbar toolbar;
    protected TopBarUtils topBarutils = new TopBarUtils();

    public abstract int getLayoutRes();

    public abstract Activity getActivity();

    public abstract void initView(Bundle savedInstanceState);

    public abstract void chanageBar();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
        ButterKnife.bind(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        chanageBar();
        initView(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    public void onEventMainThread(LoadNewUrlEvent event) {
    }
}

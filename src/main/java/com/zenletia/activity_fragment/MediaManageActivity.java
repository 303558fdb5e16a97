/*
 * Shows the media management screen from its layout and reacts to taps on its setting rows.
 * onCreate runs initView, initData and initEvent in that order. Only initEvent does any work: it
 * attaches this activity as the click listener on three rows, and onClick then picks the action by
 * view id.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bhc.mapper.R;

import zuo.biao.library.base.BaseActivity;

public class MediaManageActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "MediaManageActivity";

    /**启动这个Activity的Intent
     */
    public static Intent createIntent(Context context) {
        // The Intent carries no extras, so the screen takes no arguments from its caller.
        return new Intent(context, MediaManageActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initEvent runs, because its findViewById calls look up
        // rows inside this layout.
        setContentView(R.layout.mediamanage_activity);
        initView();
        initData();
        initEvent();
    }

    //UI显示区(操作UI)************************************************************************************

    @SuppressWarnings("deprecation")
    @Override
    public void initView() {//必须调用
    }

    //Data数据区(存取数据)************************************************************************************

    @Override
    public void initData() {//必须调用
    }

    //Event事件区(只要存在事件监听代码就是)************************************************************************************

    @Override
    public void initEvent() {//必须调用
        findViewById(R.id.llSetting_0).setOnClickListener(this);
        findViewById(R.id.llSetting_1).setOnClickListener(this);
        findViewById(R.id.llSetting_2).setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only llSetting_0 has a case here. Taps on llSetting_1 and llSetting_2 fall to default
        // and change nothing.
        switch (v.getId()) {
            case R.id.llSetting_0:
                showShortToast("图片管理");
                break;

            default:
                break;
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}

/*
 * Runs a stopwatch driven by the shared TimeRefresher. While the activity is resumed it is
 * registered as a listener under its TAG. On each onTimerRefresh it adds one to _count if
 * _isWorking is set, and refresh then renders _count through getTimeDF into tv_time. The begin
 * button toggles _isWorking and its own label, while reset zeroes _count without changing whether
 * counting continues. The first D-pad key release makes both buttons focusable and focuses the
 * begin button, so the screen can be used from a keypad.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bhc.mapper.R;

import java.text.DecimalFormat;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.manager.TimeRefresher;

public class MiaoBiaoActivity extends BaseActivity implements TimeRefresher.OnTimeRefreshListener, View.OnClickListener {
    private final String TAG = "MiaoBiaoActivity";
    /**启动这个Activity的Intent
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, MiaoBiaoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.miaobiao_activity);
        initView();
        initData();
        initEvent();
    }

    //UI显示区(操作UI)************************************************************************************
    private TextView bt_begin, bt_reset;
    /**
     * Shows _count as two fields, _count/100 and _count%100. It keeps the layout's own text until
     * the first reset or counted tick.
     */
    private TextView tv_time;
    @SuppressWarnings("deprecation")
    @Override
    public void initView() {//必须调用
        autoSetTitle();
        bt_begin =(TextView) findViewById(R.id.bt_begin);
        bt_reset =(TextView) findViewById(R.id.bt_reset);
        tv_time =(TextView) findViewById(R.id.tv_time);
    }

    //Data数据区(存取数据)************************************************************************************
    boolean _isWorking = false;
    @Override
    public void initData() {//必须调用
    }

    /**
     * Makes setFoucseCtrl run its focus setup once per activity instance.
     */
    boolean _isFirst = true;

    //Event事件区(只要存在事件监听代码就是)************************************************************************************

    @Override
    public void initEvent() {//必须调用
        bt_begin.setOnClickListener(this);
        bt_reset.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                setFoucseCtrl();
                break;
            default:
                break;
        }
        // The focus setup does not consume the key, so the event still reaches the base handling.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onForwardClick(View v) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_begin:
                onBegin();
                break;
            case R.id.bt_reset:
                onReset();
                break;
            default:
                break;
        }
    }

    private void onBegin() {
        // The label always shows the action the next tap will take: "停止" while counting and "开始"
        // while stopped.
        if (_isWorking) { //暂停
            _isWorking = false;
            bt_begin.setText("开始");
        } else { //开始
            bt_begin.setText("停止");
            _isWorking = true;
        }
    }

    int _count = 0;
    private void onReset() {
        //更新文字
        _count = 0;
        // Does not clear _isWorking, so a running stopwatch carries on from zero at the next tick.
        refresh();
    }
    private int[] CTRL_IDS = {R.id.bt_begin, R.id.bt_reset};
    private void setFoucseCtrl() {
        if (!_isFirst) return;
        _isFirst = false;
        for (int i = 0; i < CTRL_IDS.length; i++) {
            findViewById(CTRL_IDS[i]).setFocusable(true);
        }
        findViewById(R.id.bt_begin).requestFocus();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered here and removed in onPause under the same TAG, so the screen
        // is registered only while visible and gets no ticks while hidden.
        TimeRefresher.getInstance().addTimeRefreshListener(TAG, 10, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TimeRefresher.getInstance().removeTimeRefreshListener(TAG);
    }

    @Override
    public void onTimerStart() {

    }

    @Override
    public void onTimerStop() {

    }

    @Override
    public void onTimerRefresh() {
        // Ticks keep arriving while the stopwatch is stopped; this flag decides whether they
        // count.
        if (!_isWorking)
            return;
        _count++;
        refresh();
    }

    private void refresh() {
        //更新文字
        String ds = getTimeDF(_count);
        tv_time.setText(ds);
    }

    String getTimeDF(int sec) {
        String rv = null;
        // A negative count is displayed as "00:00".
        if (sec < 0) {
            sec = 0;
        }
        DecimalFormat df = new DecimalFormat("00");//格式化，小于10的数字前面填充“0”
        // Example: _count 1234 gives s 12 and ms 34, shown as "12:34", and _count 5 shows "00:05".
        // The "00" pattern only pads short numbers, so from 10000 onward the first field grows to
        // three digits, as in "100:00".
        int s = sec/100;
        int ms = sec%100;
        rv = df.format(s) + ":" + df.format(ms);
        return rv;
    }
}

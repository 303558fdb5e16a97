/*
 * Shows and edits the map settings held by the MapSetInfo singleton. The settings are loaded in
 * initData and written back in finish, and also after each change that arrives through
 * onActivityResult. Each settings row is a click target: two rows flip a flag in place, and the
 * others open a bottom menu, a number editor or the icon picker, whose answers come back through
 * onActivityResult. Every change ends in refresh, which re-reads the singleton into the views, so
 * the screen holds no copy of a value. Distances are stored in meters and converted to and from
 * the user's unit on the way out and back.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dordero.util.SysUtils;
import com.bhc.mapper.R;
import com.zenletia.model.MapSetInfo;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.BottomMenuWindow;
import zuo.biao.library.ui.TopMenuWindow;

/**
 * 地图设置
 */
public class MapSettingActivity extends BaseActivity implements View.OnClickListener
		, AlertDialog.OnDialogButtonClickListener {
	private final String TAG = "MapSettingActivity";

    private ScrollView svDemoMain;
    private TextView tv_mapdir;
    private ImageView iv_swith;
    private TextView tv_wgdistance;
    private ImageView ivIcon;
    private ImageView iv_swith_gcj02;

	public static Intent createIntent(Context context) {
		return new Intent(context, MapSettingActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapsetting_activity);

		// initView must run first because initData calls refresh, which writes into the views it
		// looks up; initEvent then binds the rows.
		initView();
		initData();
		initEvent();
	}

    /**初始化控件 */
	@Override
	public void initView() {//必须调用
        svDemoMain = (ScrollView)findViewById(R.id.svDemoMain);
        tv_mapdir = (TextView) findViewById(R.id.tv_mapdir);
        iv_swith = (ImageView) findViewById(R.id.iv_swith);
        tv_wgdistance = (TextView) findViewById(R.id.tv_wgdistance);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        iv_swith_gcj02 = (ImageView) findViewById(R.id.iv_swith_gcj02);
	}

    /**
     * Shared singleton, so any other code holding MapSetInfo.getInstance() sees the changes made
     * here.
     */
    MapSetInfo _setInfo;

	/**初始化数据 */
	@Override
	public void initData() {//必须调用
        _setInfo = MapSetInfo.getInstance();
        // Loading replaces whatever the singleton held with the stored values before the first
        // refresh.
        _setInfo.load(this);
        refresh();
	}

    /** 刷新显示 */
    void refresh(){
        tv_mapdir.setText(_setInfo.getMapdirmodeStr());

        // getAltitudeStr returns the number and its unit as two strings, which are joined here for
        // display.
        String[] sss = SysUtils.getInstance().getAltitudeStr(_setInfo.getWgdistance());
        tv_wgdistance.setText(sss[0]+sss[1]);

        if (_setInfo.isUsewg()) {
            iv_swith.setImageResource(R.drawable.swith_open);
        } else {
            iv_swith.setImageResource(R.drawable.swith_close);
        }

        // An icon type other than 0 or 1 leaves the image the layout already had.
        if( _setInfo.getCaricontype() == 0 ) {
            ivIcon.setImageResource(R.drawable.i3_car00);
        }else if ( _setInfo.getCaricontype() == 1 ) {
            ivIcon.setImageResource(R.drawable.i3_car3d);
        }

        if( _setInfo.isgcj02() ){
            iv_swith_gcj02.setImageResource(R.drawable.swith_open);
        }else {
            iv_swith_gcj02.setImageResource(R.drawable.swith_close);
        }
    }

	/**初始化事件 */
	@Override
	public void initEvent() {//必须调用
		findViewById(R.id.mapset_0).setOnClickListener(this);
		findViewById(R.id.mapset_1).setOnClickListener(this);
		findViewById(R.id.mapset_2).setOnClickListener(this);
		findViewById(R.id.mapset_3).setOnClickListener(this);
		findViewById(R.id.mapset_4).setOnClickListener(this);
		findViewById(R.id.mapset_5).setOnClickListener(this);
	}

	/**退出前保存设置 */
	@Override
	public void finish() {
        // Saving here also covers the two in-place toggles, which don't save on their own.
        _setInfo.save(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


    /**
     * Request codes for the child screens; SELECTICON is matched before the RESULT_OK check
     * because its result code carries the choice itself.
     */
    private static final int REQUEST_TO_WGJL 		= 23;
    private static final int REQUEST_TO_TOP_MENU 	= 30;
    private static final int REQUEST_TO_BOTTOM_MENU_1 = 31;
    private static final int SELECTICON 		= 32;

    @Override
    public void onForwardClick(View v) {
        // Opens the top menu; onActivityResult treats its first entry as a reset to defaults.
        toActivity(TopMenuWindow.createIntent(context, getResources().getStringArray(R.array.top_menu)), REQUEST_TO_TOP_MENU
                , false);
    }

    /**按键监听*/
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Releasing any arrow or center key makes the rows focusable, so a keypad user can
                // move between them.
                setFoucseCtrl();
                break;
        }
        return super.onKeyUp(keyCode, event);
    }
    private boolean _isFirst = true;
    /** 首次方向键操作时让设置项可获得焦点 */
    private void setFoucseCtrl() {
        // Guard so the rows are made focusable only on the first such key release.
        if (!_isFirst) return;
        _isFirst = false;
        for (int i = 0; i < CTRL_IDS.length; i++) {
            findViewById(CTRL_IDS[i]).setFocusable(true);
        }
    }
    /**
     * Row ids made focusable by setFoucseCtrl.
     */
    private int[] CTRL_IDS = {R.id.mapset_0,R.id.mapset_1,R.id.mapset_2,R.id.mapset_4,R.id.mapset_5};


	/**事件处理 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.mapset_0:
                // Opens a bottom menu of the map direction mode names; the chosen item id comes
                // back under REQUEST_TO_BOTTOM_MENU_1.
                toActivity(BottomMenuWindow.createIntent(context, MapSetInfo.MODEDIR_NAMES).
                        putExtra("INTENT_TITLE", getString(R.string.mapdir)), REQUEST_TO_BOTTOM_MENU_1
                        , false);
                break;
            case R.id.mapset_1:
                onUserWg();
                break;
            case R.id.mapset_2:
                editWgDistnce();
                break;
            case R.id.mapset_4:
                changeCarIcon();
                break;
            case R.id.mapset_5:
                changeGcj02();
                break;
        }
	}

    private void changeGcj02() {
        boolean bv = _setInfo.isgcj02();
        // Flips the stored flag and redraws; the value is persisted later in finish.
        _setInfo.setIsgcj02(!bv);
        refresh();
    }

    private void changeCarIcon() {
        toActivity(SelectIconActivity.createIntent(context, 1), SELECTICON);
    }

    private void onUserWg() {
        boolean bv = _setInfo.isUsewg();
        _setInfo.setUsewg(!bv);
        refresh();
    }

    private void editWgDistnce() {
        // Converts meters into the current distance unit so the editor shows the user's unit: with
        // dis_mode 1 a stored 100 m appears as 328.08399 ft, mode 2 gives 109.36133 yd, mode 4 is
        // handled like mode 1, and any other mode keeps meters.
        double dd = _setInfo.getWgdistance();// 单位是： m
        int distanceUnit = SysUtils.getInstance().dis_mode;
        String dunit = "m";
        switch (distanceUnit){
            case 1: // 英尺
                dd *= 3.2808399;
                dunit= "ft";
                break;
            case 2: // 码
                dd *= 1.0936133;
                dunit= "yd";
                break;
            case 4:
                dd *= 3.2808399;
                dunit= "ft";
                break;
        }
        intent = EditNumberActivity.createIntentD(context, getString(R.string.wgjl), dd, dunit);
        toActivity(intent, REQUEST_TO_WGJL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == SELECTICON){
            // The picker's result code itself is stored as the icon type, so no RESULT_OK check
            // applies to this request.
            _setInfo.setCaricontype( resultCode);
            refresh();
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_TO_TOP_MENU:
                if (data == null) {
                    return;
                }
                int position = data.getIntExtra("RESULT_POSITION", -1);
                // Only the first top menu entry, a reset to defaults, is acted on; other positions
                // change nothing.
                if (position == 0) { // 恢复默认设置
                    _setInfo.reset();
                    _setInfo.save(this);
                    refresh();
                }
                break;
            case REQUEST_TO_BOTTOM_MENU_1:
                if (data == null) {
                    return;
                }
                int itemId = data.getIntExtra("RESULT_ITEM_ID", -1);
                // If the extra is missing, -1 is stored as the mode.
                _setInfo.setMapdirmode( itemId);
                _setInfo.save(this);
                refresh();
                break;
            case REQUEST_TO_WGJL:
                if (data == null) {
                    return;
                }
                // Scrolls the settings back to the top after returning from the editor.
                svDemoMain.smoothScrollTo(0, 0);
                String value = data.getStringExtra("RESULT_VALUE");

                // Converts the entered value back to meters with the inverse of the factor used in
                // editWgDistnce: 328 ft with dis_mode 1 becomes 328 / 3.2808399 ≈ 99.97 m.
                // Double.valueOf throws on null or non-numeric text.
                double dd = Double.valueOf(value);
                int distanceUnit = SysUtils.getInstance().dis_mode;
                switch (distanceUnit){
                    case 1: // 英尺 to 米
                        dd /=  3.2808399;
                        break;
                    case 2: // 码 to 米
                        dd /= 1.0936133;
                        break;
                    case 4:
                        dd /= 3.2808399;
                        break;
                }
                _setInfo.setWgdistance( dd);
                _setInfo.save(this);
                refresh();
                break;
        }
    }

	@Override
	public Activity getActivity() {
		return this;
	}

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {

    }
}

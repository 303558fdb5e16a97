/*
 * Shows and edits the navigation-track settings held by the shared NaviTrackSetInfo instance.
 * onCreate binds the views, loads the settings into that instance and calls refresh, which redraws
 * every row from it. Each row click either toggles a boolean in place or opens a BottomMenuWindow
 * or EditNumberActivity picker; the top menu also opens a picker, and every answer returns through
 * onActivityResult under its own request code. Every change ends with refresh, so the rows always
 * mirror the instance. Toggles and list choices are persisted only when finish saves, while the
 * edited value and the top-menu reset are saved at once.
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
import com.zenletia.database.manager.QiyaCenter;
import com.zenletia.model.NaviTrackSetInfo;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.BottomMenuWindow;
import zuo.biao.library.ui.TopMenuWindow;

public class NaviTrackSettingActivity extends BaseActivity implements View.OnClickListener, AlertDialog.OnDialogButtonClickListener {

    private final String TAG = NaviTrackSettingActivity.class.getSimpleName();

    public static Intent createIntent(Context context) {
        return new Intent(context, NaviTrackSettingActivity.class);
    }

    private ScrollView svDemoMain;
    private TextView tv_ntmode, tv_ntintervel, tv_autosave, tv_pianhangfazhi;
    private ImageView iv_swith, iv_swith2;

    /**
     * Shared settings object set in initData; all reads and writes on this screen go through it,
     * so it must be set before refresh or any click runs.
     */
    NaviTrackSetInfo _setInfo;
    /**
     * Stays true until the first D-pad key release, so the focus pass in setFoucseCtrl runs only
     * once per activity instance.
     */
    boolean _isFirst = true;

    /**
     * Row ids made focusable on the first D-pad key; they match the ids wired to clicks in
     * initEvent.
     */
    private int[] CTRL_IDS = {
            R.id.navitrackset_0, R.id.navitrackset_1, R.id.navitrackset_2, R.id.navitrackset_3, R.id.navitrackset_4, R.id.navitrackset_5,
    };
    /**
     * Request codes tell onActivityResult which picker is answering, so each must differ from the
     * others.
     */
    private final int REQUEST_TO_PLFZ = 23;
    private final int REQUEST_TO_TOP_MENU = 30, REQUEST_TO_BOTTOM_MENU_1 = 31, REQUEST_TO_BOTTOM_MENU_2 = 32, REQUEST_TO_BOTTOM_MENU_3 = 33;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navitracksetting_activity);

        // Order matters: initData calls refresh, which writes to the views found in initView, so
        // the views must be bound first.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        svDemoMain = findViewById(R.id.svDemoMain);
        tv_ntmode = findViewById(R.id.tv_ntmode);
        tv_ntintervel = findViewById(R.id.tv_ntintervel);
        tv_autosave = findViewById(R.id.tv_autosave);
        iv_swith = findViewById(R.id.iv_swith);
        iv_swith2 = findViewById(R.id.iv_swith2);
        tv_pianhangfazhi = findViewById(R.id.tv_pianhangfazhi);
        // When QiyaCenter holds no current info, row 3 is hidden, so its toggle cannot be reached
        // by touch.
        if (QiyaCenter.getInstance()._thisQiyaInfo == null)
        {
            findViewById(R.id.navitrackset_3).setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        _setInfo = NaviTrackSetInfo.getInstance();
        // Loads persisted values into the singleton before the first refresh, so the rows show
        // stored settings.
        _setInfo.load(this);
        refresh();
    }

    void refresh()
    {
        tv_ntmode.setText(_setInfo.getSavemodeStr());
        tv_ntintervel.setText(_setInfo.getIntervalStr());
        tv_autosave.setText(_setInfo.getAutomodeStr());
        if (_setInfo.isUseqiyagd())
        {
            iv_swith.setImageResource(R.drawable.swith_open);
        }
        else
        {
            iv_swith.setImageResource(R.drawable.swith_close);
        }
        if (_setInfo.isSaveendclear())
        {
            iv_swith2.setImageResource(R.drawable.swith_open);
        }
        else
        {
            iv_swith2.setImageResource(R.drawable.swith_close);
        }
        // getAltitudeStr is given the stored value, and its first two elements are joined with no
        // separator for the label.
        String[] shuzuwz = SysUtils.getInstance().getAltitudeStr(_setInfo.getPhfz());
        tv_pianhangfazhi.setText(shuzuwz[0] + shuzuwz[1]);
    }

    @Override
    public void initEvent() {
        findViewById(R.id.navitrackset_0).setOnClickListener(this);
        findViewById(R.id.navitrackset_1).setOnClickListener(this);
        findViewById(R.id.navitrackset_2).setOnClickListener(this);
        findViewById(R.id.navitrackset_3).setOnClickListener(this);
        findViewById(R.id.navitrackset_4).setOnClickListener(this);
        findViewById(R.id.navitrackset_5).setOnClickListener(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any of the five D-pad keys triggers the one-time focus setup, and the event is always
        // passed on to the superclass so normal key handling still happens.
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
        return super.onKeyUp(keyCode, event);
    }

    // On the first D-pad key, make the setting rows focusable
    private void setFoucseCtrl() {
        if (!_isFirst) {
            return;
        }
        _isFirst = false;

        for (int i = 0; i < CTRL_IDS.length; i++) {
            findViewById(CTRL_IDS[i]).setFocusable(true);
        }
    }

    @Override
    public void finish() {
        // Saves before closing; this is where toggle and list choices made on this screen are
        // persisted.
        _setInfo.save(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onForwardClick(View v) {
        // Opens the top menu; only the answer at position 0 is acted on in onActivityResult, where
        // it resets the settings.
        toActivity(TopMenuWindow.createIntent(context, getResources().getStringArray(R.array.top_menu)), REQUEST_TO_TOP_MENU, false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navitrackset_0:
                toActivity(BottomMenuWindow.createIntent(context, NaviTrackSetInfo.SAVEMODE_NAMES).putExtra("INTENT_TITLE", getString(R.string.jlms)), REQUEST_TO_BOTTOM_MENU_1, false);
                break;
            case R.id.navitrackset_1:
                // The interval list depends on the save mode: 0 offers INTERVALSTR_TIMES, 1 offers
                // INTERVALSTR_DISTANCES, and any other mode shows a toast instead of a picker.
                if (_setInfo.getSavemode() == 0)
                    toActivity(BottomMenuWindow.createIntent(context, NaviTrackSetInfo.INTERVALSTR_TIMES).putExtra("INTENT_TITLE", getString(R.string.jljg)), REQUEST_TO_BOTTOM_MENU_2, false);
                else if (_setInfo.getSavemode() == 1)
                    toActivity(BottomMenuWindow.createIntent(context, NaviTrackSetInfo.INTERVALSTR_DISTANCES).putExtra("INTENT_TITLE", getString(R.string.jljg)), REQUEST_TO_BOTTOM_MENU_2, false);
                else
                    showShortToast(getString(R.string.zdwxszjljg));
                break;
            case R.id.navitrackset_2:
                toActivity(BottomMenuWindow.createIntent(context, NaviTrackSetInfo.AUTOMODE_NAMES).putExtra("INTENT_TITLE", getString(R.string.zdbcgj)), REQUEST_TO_BOTTOM_MENU_3, false);
                break;
            case R.id.navitrackset_3:
                onQiyaha();
                break;
            case R.id.navitrackset_4:
                editPLFZ();
                break;
            case R.id.navitrackset_5:
                onSaveendclear();
                break;
            default:
                break;
        }
    }

    private void onQiyaha() {
        boolean flag = _setInfo.isUseqiyagd();
        // Flips the stored flag and redraws; the change is saved only later, by finish.
        _setInfo.setUseqiyagd(!flag);
        refresh();
    }

    private void onSaveendclear() {
        boolean flag = _setInfo.isSaveendclear();
        _setInfo.setSaveendclear(!flag);
        refresh();
    }

    private void editPLFZ() {
        double value = _setInfo.getPhfz();
        String unit = "m";
        // Convert the stored meters into the current display unit
        switch (SysUtils.getInstance().dis_mode) {
            // For example, a stored 10 m with dis_mode 1 becomes 32.808399 and is offered in ft;
            // modes 1 and 4 both use feet, 2 uses yards, and any other mode leaves meters.
            case 1:
                value *= 3.2808399;
                unit = "ft";
                break;
            case 2:
                value *= 1.0936133;
                unit = "yd";
                break;
            case 4:
                value *= 3.2808399;
                unit = "ft";
                break;
            default:
                break;
        }
        // The editor opens with the converted value and unit, so the user always edits in the
        // display unit.
        intent = EditNumberActivity.createIntentD(context, getString(R.string.xgplfz), value, unit);
        toActivity(intent, REQUEST_TO_PLFZ);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_TO_PLFZ: {
                if (data == null)
                    return;

                // Scrolls back to the top before the new value is applied.
                svDemoMain.smoothScrollTo(0, 0);
                String strv = data.getStringExtra("RESULT_VALUE");
                // The result arrives as a string and is parsed here; the divisors below are the
                // same factors used in editPLFZ, so entering 50 with dis_mode 1 stores about 15.24
                // m.
                double value = Double.valueOf(strv);
                // Convert the entered display-unit value back into meters
                switch (SysUtils.getInstance().dis_mode) {
                    case 1:
                    case 4:
                        value /= 3.2808399;
                        break;
                    case 2:
                        value /= 1.0936133;
                        break;
                    default:
                        break;
                }
                _setInfo.setPhfz(value);
                // Unlike list picks, this value is saved immediately rather than waiting for
                // finish.
                _setInfo.save(this);
                refresh();
            }
            break;
            case REQUEST_TO_TOP_MENU: {
                if (data == null)
                    return;
                int position = data.getIntExtra("RESULT_POSITION", -1);
                if (position == 0) {

                    // reset followed by save persists the reset at once, then refresh redraws all
                    // rows.
                    _setInfo.reset();
                    _setInfo.save(this);
                    refresh();
                }
            }
            break;
            case REQUEST_TO_BOTTOM_MENU_1: {
                if (data == null)
                    return;
                // If the extra is absent, -1 is passed to setSavemode as is.
                int id = data.getIntExtra("RESULT_ITEM_ID", -1);
                _setInfo.setSavemode(id);
                refresh();
            }
            break;
            case REQUEST_TO_BOTTOM_MENU_2: {
                if (data == null)
                    return;
                int id = data.getIntExtra("RESULT_ITEM_ID", -1);
                // The chosen item id becomes the interval mode; which list it indexed depended on
                // the save mode when the menu was opened.
                _setInfo.setIntervalmode(id);
                refresh();
            }
            break;
            case REQUEST_TO_BOTTOM_MENU_3: {
                if (data == null)
                    return;
                int id = data.getIntExtra("RESULT_ITEM_ID", -1);
                // As with the other list picks, refresh shows the new value, but it is saved only
                // by finish.
                _setInfo.setAutomode(id);
                refresh();
            }
            break;
            default:
                break;
        }
    }


    @Override
    public Activity getActivity() {
        // Returns the activity itself to the base class.
        return this;
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
    }
}

/*
 * A settings screen for pressure-altitude calibration with three modes picked by radio buttons and
 * kept in _select. Mode 0 calibrates to the GPS altitude read at startup, mode 1 to an altitude
 * the user types, and mode 2 stores a pressure value the user types after scaling it from the
 * display unit. onForwardClick checks the input, writes the result into the shared SensorSetInfo,
 * saves it and returns RESULT_OK. finish always stores the chosen mode, so leaving with back keeps
 * the mode but applies no calibration.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dordero.activitys.GPSProvider;
import com.dordero.util.SysUtils;
import com.bhc.mapper.R;
import com.zenletia.database.dbmodel.QiyaInfo;
import com.zenletia.database.manager.QiyaCenter;
import com.zenletia.model.SensorSetInfo;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.StringUtil;

public class QiyaSetActivity extends BaseActivity implements View.OnClickListener,
        AlertDialog.OnDialogButtonClickListener {
    private final String TAG = QiyaSetActivity.class.getSimpleName();
    private RadioButton radioButton_0;
    private RadioButton radioButton_1;
    private RadioButton radioButton_2;
    private RadioGroup rg_qiya;
    TextView tv_gps;
    EditText edit_input_1;
    TextView tv_unit_1;
    EditText edit_input_2;
    TextView tv_unit_2;
    SensorSetInfo _setInfo;
    /**
     * gpsAltitude is read once in initView and is the altitude used for mode 0; qiyaAltitude stays
     * 0 when QiyaCenter has no current reading.
     */
    double gpsAltitude = 0.0, qiyaCalibration = 0.0, qiyaAltitude = 0;
    /**
     * Calibration mode, 0 to 2, set by MyRadioButtonListener, read in onForwardClick and saved in
     * finish.
     */
    int _select = 0;

    public static Intent createIntent(Context context) {
        return new Intent(context, QiyaSetActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qiyaset_activity);
        _setInfo = SensorSetInfo.getInstance();
        // Loaded before initView, which reads the stored calibration and mode from SensorSetInfo.
        _setInfo.load(this);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        rg_qiya = (RadioGroup) findViewById(R.id.rg_qiya);
        radioButton_0 = (RadioButton) findViewById(R.id.radioButton_0);
        radioButton_1 = (RadioButton) findViewById(R.id.radioButton_1);
        radioButton_2 = (RadioButton) findViewById(R.id.radioButton_2);
        // The listener is not attached yet, so these defaults leave _select alone; the setChecked
        // calls in the switch below do reach it.
        radioButton_0.setChecked(true);
        radioButton_1.setChecked(false);
        radioButton_2.setChecked(false);
        rg_qiya.setOnCheckedChangeListener(new MyRadioButtonListener());

        tv_gps = (TextView) findViewById(R.id.tv_gps);
        edit_input_1 = (EditText) findViewById(R.id.edit_input_1);
        edit_input_2 = (EditText) findViewById(R.id.edit_input_2);
        tv_unit_1 = (TextView) findViewById(R.id.tv_unit_1);
        tv_unit_2 = (TextView) findViewById(R.id.tv_unit_2);

        gpsAltitude = GPSProvider.getInstance().getAltitude();

        if (QiyaCenter.getInstance()._thisQiyaInfo != null) {
            qiyaAltitude = QiyaCenter.getInstance()._thisQiyaInfo.getAltitude();
        }
        // Adding 0.5 before truncating rounds a positive altitude to the nearest whole number,
        // e.g. 123.6 gives 124.
        String s[] = SysUtils.getInstance().getAltitudeStr(
                (int) (qiyaAltitude + 0.5));
        edit_input_1.setHint(getString(R.string.qygd) + " " + s[0] + s[1]);

        qiyaCalibration = SensorSetInfo.getInstance().getHeight_qiya();

        s = SysUtils.getInstance().getQiyaStr(qiyaCalibration * 100.f);
        edit_input_2.setHint(getString(R.string.qyz) + s[0] + s[1]);

        // A stored mode outside 0 to 2 leaves the default radio button checked while _select keeps
        // the stored value.
        _select = SensorSetInfo.getInstance().getQiyamode();
        switch (_select) {
            case 0: {
                radioButton_0.setChecked(true);
                radioButton_1.setChecked(false);
                radioButton_2.setChecked(false);
            }
            break;
            case 1: {
                radioButton_1.setChecked(true);
                radioButton_0.setChecked(false);
                radioButton_2.setChecked(false);
            }
            break;
            case 2: {
                radioButton_2.setChecked(true);
                radioButton_1.setChecked(false);
                radioButton_0.setChecked(false);
            }
            break;
        }
    }

    @Override
    public void initData() {
        // Reads the GPS altitude again for the label, so it can differ from gpsAltitude captured
        // in initView.
        String s[] = SysUtils.getInstance().getDistanceStr(
                (int) GPSProvider.getInstance().getAltitude());
        tv_gps.setText(getString(R.string.gpsgd) + s[0] + s[1]);

        String dis_mode = "m";

        // dis_mode values 1 and 4 both show ft, 2 shows yd and anything else m.
        switch (SysUtils.getInstance().dis_mode) {
            case 1:
                dis_mode = "ft";
                break;
            case 2:
                dis_mode = "yd";
                break;
            case 4:
                dis_mode = "ft";
                break;
        }
        tv_unit_1.setText(dis_mode);

        String qiya_mode = null;

        // These labels must match the scaling in onForwardClick: mode 1 is divided by 100, modes 2
        // and 3 are multiplied, and the default is used unscaled.
        switch (SysUtils.getInstance().qiya_mode) {
            case 1:
                qiya_mode = "pa";
                break;
            case 2:
                qiya_mode = " in Hg";
                break;
            case 3:
                qiya_mode = " mm Hg";
                break;
            default:
                qiya_mode = "mba";
                break;
        }
        tv_unit_2.setText(qiya_mode);
    }

    @Override
    public void initEvent() {
        edit_input_1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Keeps the field to whatever getNumberD extracts from the trimmed text; when
                // nothing changes it returns, which also ends the re-entry caused by setText
                // below.
                String str = StringUtil.getTrimedString(s);
                String ns = StringUtil.getNumberD(str);
                if (ns.compareToIgnoreCase(str) == 0) {
                    return;
                }
                // setText fires this watcher again; the second pass finds the text unchanged and
                // returns, so the rewrite does not loop.
                edit_input_1.setText(ns);
                int index = ns.length();
                // Moves the cursor to the end, since setText would otherwise leave it at the
                // start.
                edit_input_1.setSelection(index);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Same filter for the pressure field.
        edit_input_2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String str = StringUtil.getTrimedString(s);
                String ns = StringUtil.getNumberD(str);
                if (ns.compareToIgnoreCase(str) == 0) {
                    return;
                }
                edit_input_2.setText(ns);
                int index = ns.length();
                edit_input_2.setSelection(index);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void finish() {
        // Runs on every exit, back included, so the selected mode is saved even when no
        // calibration was applied.
        SensorSetInfo.getInstance().setQiyamode(_select);
        _setInfo.save(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onForwardClick(View v) {
        String gpsgd = StringUtil.getNumberD(edit_input_1.getText().toString());
        String qyz = StringUtil.getNumberD(edit_input_2.getText().toString());
        float qiyaz = 0.0f;
        // Mode 0 uses the GPS altitude captured at startup; mode 1 replaces it with the typed
        // value.
        double altitude = gpsAltitude;
        switch (_select) {
            case 1: {
                try {
                    // Empty or unparsable input shows a toast and keeps the screen open without
                    // saving.
                    altitude = Double.valueOf(gpsgd);
                    // The typed value is in the unit shown by tv_unit_1; convert ft and yd to
                    // metres.
                    switch (SysUtils.getInstance().dis_mode) {
                        case 1:
                        case 4:
                            altitude *= 0.3048;
                            break;
                        case 2:
                            altitude *= 0.9144;
                            break;
                    }
                } catch (NumberFormatException e) {
                    showShortToast(getString(R.string.qsrdqzqgd));
                    return;
                }
            }
            break;
            case 2: {
                float qiyaValue = 0.0f;
                try {
                    qiyaValue = Float.valueOf(qyz);
                    // 0.0005 is added before scaling, e.g. 29.92 in mode 2 becomes 29.9205 ×
                    // 33.863882 ≈ 1013.22.
                    qiyaValue += 0.0005f;
                } catch (NumberFormatException e) {
                    showShortToast(getString(R.string.qsrzdyhpmqy));
                    return;
                }
                // Brings the entered value into the unit the default mode shows unscaled; pa is
                // divided by 100, so 101320 becomes 1013.2.
                switch (SysUtils.getInstance().qiya_mode) {
                    case 1:
                        qiyaValue /= 100.f;
                        break;
                    case 2:
                        qiyaValue *= 33.863882;
                        break;
                    case 3:
                        qiyaValue *= 1.3332237;
                        break;
                    default:
                        break;
                }
                qiyaz = qiyaValue;
            }
            break;
        }

        // qiyaz stays zero in modes 0 and 1, which fall through to the altitude calibration below.
        if (qiyaz != 0.0f) {
            // Values more than 1000 from 1013.2 are refused, e.g. 2100 is 1086.8 away and shows an
            // error instead of saving.
            if (Math.abs(qiyaz - 1013.2) > 1000) {
                showShortToast(getString(R.string.zdyhpmqypcgd));
                return;
            } else {
                SensorSetInfo.getInstance().setHeight_qiya(qiyaz);
            }
        } else {
            // Altitude calibration pairs the chosen altitude with the current reading's getSPV;
            // with no current reading nothing is calibrated, but the mode and flags are still
            // saved.
            if (QiyaCenter.getInstance()._thisQiyaInfo != null) {
                QiyaInfo info = QiyaCenter.getInstance()._thisQiyaInfo;
                double Rqiya = info.getSPV();
                SensorSetInfo.getInstance().useHeightCalibration(altitude,
                        (float) Rqiya);
            }
        }
        // Only mode 0 leaves setGpsautojz on; modes 1 and 2 turn it off.
        if (_select > 0) {
            SensorSetInfo.getInstance().setGpsautojz(false);
        } else {
            SensorSetInfo.getInstance().setGpsautojz(true);
        }
        SensorSetInfo.getInstance().save(this);
        // RESULT_OK makes QiyaActivity re-query its readings when this screen closes.
        setResult(RESULT_OK);
        finish();
    }

    // Returns the b-th root of a.
    private double sqrt(double a, double b) {
        return Math.pow(a, 1.0 / b);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radioButton_0:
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

    class MyRadioButtonListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Maps the checked button to _select; other ids leave it unchanged.
            switch (checkedId) {
                case R.id.radioButton_0: {
                    _select = 0;
                }
                break;
                case R.id.radioButton_1: {
                    _select = 1;
                }
                break;
                case R.id.radioButton_2: {
                    _select = 2;
                }
                break;
            }
        }
    }
}

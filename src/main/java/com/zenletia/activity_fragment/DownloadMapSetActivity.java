/*
 * Collects settings for an offline map download: a name and a zoom range chosen with sixteen
 * checkboxes. On download, the name and the lowest and highest checked zoom are written to the
 * shared SysUtils singleton and the screen closes. Any later reader takes the settings from those
 * fields. The name field is cleared on creation, so it stays empty unless a valid download is
 * confirmed.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dordero.util.SysUtils;
import com.bhc.mapper.R;

import zuo.biao.library.base.BaseActivity;

public class DownloadMapSetActivity  extends BaseActivity implements View.OnClickListener{
    private final String TAG = "DownloadMapSetActivity";
    /**
     * Order matters: download() treats index k as zoom k + 3, so these IDs must run from the zoom
     * 3 box to the zoom 18 box.
     */
    public final static int[] CheckBox_ID = {R.id.checkBox_3,R.id.checkBox_4,R.id.checkBox_5,R.id.checkBox_6
                                    ,R.id.checkBox_7,R.id.checkBox_8,R.id.checkBox_9,R.id.checkBox_10
                                    ,R.id.checkBox_11,R.id.checkBox_12,R.id.checkBox_13,R.id.checkBox_14
                                    ,R.id.checkBox_15,R.id.checkBox_16,R.id.checkBox_17,R.id.checkBox_18};
    CheckBox[] checkBox = new CheckBox[16];
    EditText etEditText_name;
    public static Intent createIntent(Context context) {
        return new Intent(context, DownloadMapSetActivity.class);
    }
    TextView tv_dir;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloadmapset_activity);
        // Reset here so a name from an earlier visit does not remain when the screen is left
        // without downloading.
        SysUtils.getInstance().downloadmapdbname = "";
        initView();
        initData();
        initEvent();
    }
    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView() {
        for(int k = 0;k<16;k++){
            checkBox[k] = (CheckBox) findViewById(CheckBox_ID[k]);
            // Pre-checks indices 5 to 13, which is zoom 8 through 16.
            if(k>4&&k<14) {
                checkBox[k].setChecked(true);
            }
        }
        etEditText_name = findViewById(R.id.etEditText_name);
        tv_dir = findViewById(R.id.tv_dir);
        // This path is only shown to the user; nothing here passes it on.
        String diroutput = Environment.getExternalStorageDirectory() + "/BHCMapper/offline/";
        tv_dir.setText(getString(R.string.dtbcml)+diroutput);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        findViewById(R.id.btn_download).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_download) {
            download();
        }
    }
    void download(){
        // Stored before the length check, so an empty entry also leaves an empty name in SysUtils.
        SysUtils.getInstance().downloadmapdbname = etEditText_name.getText().toString();
        if(SysUtils.getInstance().downloadmapdbname.length()<1){
            showShortToast(R.string.qsrdtmc);
            return;
        }
        // Inverted start values let the first checked box set both bounds; with only boxes 5 and
        // 13 checked, min becomes 8 and max 16. With none checked they stay 20 and 0.
        int maxZoom = 0;
        int minZoom = 20;
        // checkbox k stands for zoom level k + 3
        for(int k = 0;k<16;k++){
            if(checkBox[k].isChecked()){
                int zoom =  3 + k;
                if(zoom>maxZoom){
                    maxZoom = zoom;
                }
                if(zoom<minZoom){
                    minZoom = zoom;
                }
            }
        }
        if(minZoom > maxZoom){
            SysUtils.getInstance().downloadmapdbname = "";
            return;
        }
        // Only the extremes are kept: checking just zoom 3 and 18 still yields 3 to 18.
        SysUtils.getInstance().pZoomMin = minZoom;
        SysUtils.getInstance().pZoomMax = maxZoom;
        // No result intent is set; the stored SysUtils fields are the only output.
        finish();
    }
}

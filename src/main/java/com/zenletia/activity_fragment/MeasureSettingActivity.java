/*
 * Edits the measurement held in MeasureCenter.measureEdit in place: its area type, width and slope
 * angle. initData keeps a reference, not a copy, so other code reading measureEdit sees each
 * change as soon as a result arrives, and nothing here saves it. Rows open a bottom menu or a
 * number editor. onActivityResult applies the returned value and calls refresh, which redraws the
 * type label and shows only the extra row that belongs to the current type.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dordero.util.SysUtils;
import com.bhc.mapper.R;
import com.zenletia.database.dbmodel.Measure;
import com.zenletia.database.manager.MeasureCenter;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.BottomMenuWindow;

/**
 * 测量设置
 */
public class MeasureSettingActivity extends BaseActivity implements View.OnClickListener
		, AlertDialog.OnDialogButtonClickListener {
	private final String TAG = "MeasureSettingActivity";

    private ScrollView svDemoMain;
    private TextView tv_measuretype;
    private TextView tv_width;
    private TextView tv_slopeangle;

	public static Intent createIntent(Context context) {
		return new Intent(context, MeasureSettingActivity.class);
	}

    Measure _measure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.measuresetting_activity);

		initView();
		initData();
		initEvent();
	}

    /**初始化控件 */
	@Override
	public void initView() {//必须调用
        svDemoMain = (ScrollView)findViewById(R.id.svDemoMain);
        tv_measuretype = (TextView) findViewById(R.id.tv_measuretype);
        tv_width = (TextView) findViewById(R.id.tv_width);
        tv_slopeangle = (TextView) findViewById(R.id.tv_slopeangle);
	}

	/**初始化数据 */
	@Override
	public void initData() {//必须调用
        // A null measureEdit makes refresh return early, leaving the labels unset.
        _measure = MeasureCenter.getInstance().measureEdit;
        refresh();
	}

    /** 刷新显示 */
    void refresh(){
        if(_measure == null)
            return ;
        // 默认隐藏宽度和坡度设置，按测量类型再显示
        findViewById(R.id.mapset_1).setVisibility(View.GONE);
        findViewById(R.id.mapset_2).setVisibility(View.GONE);
        // Area types other than 1 and 2 show the ssmjcl label, with both extra rows hidden.
        String stmt = getString(R.string.ssmjcl);
        switch (_measure.getAreatype()) {
            case 1:
                stmt = getString(R.string.dkmjcl);
                // Type 1 shows the width row and type 2 the slope row; both are hidden first, so
                // switching type never leaves both visible.
                findViewById(R.id.mapset_1).setVisibility(View.VISIBLE);
                break;
            case 2:
                stmt = getString(R.string.pmcl);
                findViewById(R.id.mapset_2).setVisibility(View.VISIBLE);
                break;
        }
        tv_measuretype.setText(stmt);

        // Width is truncated to a whole number before formatting, so 2.7 shows as 2.
        String[] sss = SysUtils.getInstance().getDistanceStr( (int) _measure.getWidth());
        tv_width.setText(sss[0]+sss[1]);

        // The slope angle is shown as a truncated integer without a unit.
        tv_slopeangle.setText("" + (int)_measure.getSlopeangle());
    }

	/**初始化事件 */
	@Override
	public void initEvent() {//必须调用
		findViewById(R.id.mapset_0).setOnClickListener(this);
		findViewById(R.id.mapset_1).setOnClickListener(this);
		findViewById(R.id.mapset_2).setOnClickListener(this);
	}

	/**
	 * Adds nothing to the base finish, since changes already live on the shared object.
	 */
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


    private static final int REQUEST_TO_BOTTOM_MENU_1   = 20;
    private static final int REQUEST_TO_WIDTH           = 23;
    private static final int REQUEST_TO_SLOPA   = 30;

	/**事件处理 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.mapset_0:
                // Measurement types come from the area_mesure array; the chosen item id becomes
                // the area type.
                toActivity(BottomMenuWindow.createIntent(context, getResources().getStringArray(R.array.area_mesure))
                        .putExtra("INTENT_TITLE", getString(R.string.mapdir)), REQUEST_TO_BOTTOM_MENU_1
                        , false);
                break;
            case R.id.mapset_1:
                onSetWidth();
                break;
            case R.id.mapset_2:
                onSetSlopeangle();
                break;
        }
	}

    private void onSetWidth() {
        // Width is edited as a decimal value, labelled with the meter string.
        intent = EditNumberActivity.createIntentD(context, getString(R.string.szkd), _measure.getWidth(), getString(R.string.meter));
        toActivity(intent, REQUEST_TO_WIDTH);
    }

    private void onSetSlopeangle() {
        // Slope angle is edited as a whole number, truncated from its stored value.
        intent = EditNumberActivity.createIntent(context, getString(R.string.pdj), (int)_measure.getSlopeangle(), getString(R.string.du));
        toActivity(intent, REQUEST_TO_SLOPA);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_TO_BOTTOM_MENU_1:
                if (data == null) {
                    return;
                }
                // A missing item id stores area type -1, which refresh shows with the default
                // label.
                int itemId = data.getIntExtra("RESULT_ITEM_ID", -1);
                _measure.setAreatype(itemId);
                refresh();
                break;
            case REQUEST_TO_WIDTH: {
                if (data == null) {
                    return;
                }
                // Scrolls back to the top after returning from either editor.
                svDemoMain.smoothScrollTo(0, 0);
                String value = data.getStringExtra("RESULT_VALUE");
                // Double.valueOf throws on null or non-numeric text.
                _measure.setWidth( Double.valueOf(value));
                refresh();
            }
            break;
            case REQUEST_TO_SLOPA: {
                if (data == null) {
                    return;
                }
                svDemoMain.smoothScrollTo(0, 0);
                String value = data.getStringExtra("RESULT_VALUE");
                // Parsed as an integer to match the whole-number editor opened in onSetSlopeangle;
                // decimal text such as "12.5" would throw.
                _measure.setSlopeangle(Integer.valueOf(value).intValue());
                refresh();
            }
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

    @Override
    public void onForwardClick(View v) {
    }

}

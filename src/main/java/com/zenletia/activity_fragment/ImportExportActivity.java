/*
 * A menu screen for data import, export and a one-step export of today's data to GPX. Import and
 * export open DaoruActivity and DaochuActivity for a result, and this screen closes when either
 * returns RESULT_OK. The third entry runs IECenter.export2GPX_today on a worker thread and reports
 * the outcome in a toast. The controls become focusable on the first D-pad key release.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dordero.activitys.AppContext;
import com.bhc.mapper.R;
import com.zenletia.database.manager.IECenter;

import zuo.biao.library.base.BaseActivity;

/**数据的导入导出界面
 */
public class ImportExportActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "ImportExportActivity";

	/**
	 * Makes setFoucseCtrl do its work only once.
	 */
	boolean _isFirst=true;
    /**
     * The controls made focusable on the first D-pad key.
     */
    private int[] CTRL_IDS={R.id.ll_import,R.id.ll_export,R.id.ll_export2};	
    private final int REQUEST_TO_DAOCHU = 30;
    private final int REQUEST_TO_DAORU = 31;
	/**获取Intent
	 * @param context
	 * @return
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, ImportExportActivity.class);
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);//必须在开头
		setContentView(R.layout.importexport_activity);
        initView();
        initData();
        initEvent();
	}

	//按钮图标字体
	@Override
	public void initView() {
		// The three icon views get the app's icon font, so their text draws as icon glyphs.
		TextView tv_icon0=(TextView)findViewById(R.id.tv_icon0);	  
		TextView tv_icon1=(TextView)findViewById(R.id.tv_icon1);
		TextView tv_icon2=(TextView)findViewById(R.id.tv_icon2);
		tv_icon0.setTypeface(AppContext.getInstances().getIconfont());
		tv_icon1.setTypeface(AppContext.getInstances().getIconfont());	
		tv_icon2.setTypeface(AppContext.getInstances().getIconfont());	
	}

	@Override
	public void initData() {
	}

	@Override
	public void initEvent() {
		//events
		findViewById(R.id.ll_import).setOnClickListener(this);
		findViewById(R.id.ll_export).setOnClickListener(this);
		findViewById(R.id.ll_export2).setOnClickListener(this);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Any D-pad direction or the centre key enables focus, and the key still reaches super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			setFoucseCtrl();
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**设置控件可获得焦点
	 */
	private void setFoucseCtrl(){
		if (_isFirst==false) return;
		_isFirst=false;
		// Focus is turned on here, not in initView, so the controls take no focus until a D-pad
		// key is used.
		for(int i=0;i<CTRL_IDS.length;i++){
			findViewById(CTRL_IDS[i]).setFocusable(true);
		}	
	}	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_export:
			onExport();
			break;
		case R.id.ll_export2:
			onExport2();
			break;			
		case R.id.ll_import:
			onImport();
			break;

		default:
			break;
		}
	}
	private void onImport() {
		toActivity(DaoruActivity.createIntent(this), REQUEST_TO_DAORU);
	}
	private void onExport() {
		toActivity(DaochuActivity.createIntent(this), REQUEST_TO_DAOCHU);
	}	
	/**
	 * The export runs off the UI thread; isok is captured by the UI runnable to choose the toast
	 * text.
	 */
	private void onExport2(){
		showProgressDialog(R.string.loading);
        runThread("ImportExportActivitydaochuData", new Runnable() {
            @Override
            public void run() {
        		boolean isok= IECenter.getInstance().export2GPX_today();
        		runUiThread(new Runnable() {
        			@Override
        			public void run() {
        				dismissProgressDialog();
        				if(isok)
        					showShortToast("已导出每日数据！");
        				else
        					showShortToast("无数据导出！");
        			}
        		});
            }
        });
	}

	/**跳转到其它Activity获取到结果后调用
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//data = intent
		//requestCode = 跳转时的请求码
		//resultCode = 结果类型

		//RESULT_CANCELED一般不处理
		if (resultCode != RESULT_OK) {
			return;
		}	

		switch (requestCode) {
		case REQUEST_TO_DAOCHU://返回后关闭本页面
			finish();
			break;
		case REQUEST_TO_DAORU://返回后关闭本页面
			finish();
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

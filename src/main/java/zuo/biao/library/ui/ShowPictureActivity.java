/*
 * Shows a single image, whose path or URL string comes in the intent and is loaded into ivPicture
 * through ImageLoaderUtil. An optional intent flag shows a navigation button and makes the forward
 * action return a distinct result code before closing.
 */
package zuo.biao.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import zuo.biao.library.R;
import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.util.ImageLoaderUtil;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.StringUtil;

public class ShowPictureActivity extends BaseActivity implements OnBottomDragListener, View.OnClickListener{
	public static final String TAG = "ShowPictureActivity";
	public static final String INTENT_PIC = "INTENT_PIC";
	public static final String INTENT_NAVI = "INTENT_NAVI";
	/**获取带返回值的启动Activity的intent
	 * @param context
	 * @return
	 */
	public static Intent createIntent(Context context, String picpath) {
		return new Intent(context, ShowPictureActivity.class)
		.putExtra(INTENT_PIC, picpath);
	}
	public static Intent createIntent2(Context context, String picpath,boolean haveNavi) {
		return new Intent(context, ShowPictureActivity.class)
		.putExtra(INTENT_NAVI, haveNavi)
		.putExtra(INTENT_PIC, picpath);
	}


	private String _picpath;
	boolean _haveNavi = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showpicture_activity, this);
		_picpath = getIntent().getStringExtra(INTENT_PIC);
		_haveNavi = getIntent().getBooleanExtra(INTENT_NAVI, _haveNavi);
		// With no usable path there is nothing to show. The activity closes at once with a null
		// animation and skips view, data and event setup.
		if (StringUtil.isNotEmpty(_picpath, true) == false) {
			Log.e(TAG, "initData  StringUtil.isNotEmpty(url, true) == false >> finish(); return;");
			enterAnim = exitAnim = R.anim.null_anim;
			finish();
			return;
		}
		initView();
		initData();
		initEvent();
	}

	private ImageView ivPicture;

	@Override
	public void initView() {
		autoSetTitle();
		ivPicture = (ImageView) findViewById(R.id.ivPicture);

		// btn_navi appears only when the intent set INTENT_NAVI to true.
		if (_haveNavi) 
			findViewById(R.id.btn_navi).setVisibility(View.VISIBLE);
		else 
			findViewById(R.id.btn_navi).setVisibility(View.GONE);
	}


	@Override
	public void initData() {
		ImageLoaderUtil.loadImage(ivPicture, _picpath);
	}

	@Override
	public void initEvent() {

	}

	@Override
	public void onDragBottom(boolean rightToLeft) {
		// A right-to-left drag does nothing, while the opposite direction acts like the back key.
		if (rightToLeft) {

		} else {
			onBackPressed();
		}
	}

	@Override
	public void onReturnClick(View v) {
		finish();
	}
	@Override
	public void onForwardClick(View v) {
		// The result code is set only in navigation mode. Otherwise the activity just closes.
		if (_haveNavi) 
			setResult(0x006a); 
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvBaseTitle) {
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

}

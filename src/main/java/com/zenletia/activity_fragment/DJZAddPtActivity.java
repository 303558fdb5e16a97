/*
 * Lays out djzaddpt_activity and looks up its N and E EditText fields in initView. onCreate calls
 * initView, initData and initEvent in that order, so the fields exist before the later steps run.
 * DJZParamActivity starts this screen from its top menu.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bhc.mapper.R;

import zuo.biao.library.base.BaseActivity;

public class DJZAddPtActivity extends BaseActivity implements
		View.OnClickListener {

	private final String TAG = "DJZAddPtActivity";

	private EditText etEditTextInfo_N;
	private EditText etEditTextInfo_E;

	public static Intent createIntent(Context context) {
		return new Intent(context, DJZAddPtActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.djzaddpt_activity);

		initView();
		initData();
		initEvent();

	}

	private final int REQUEST_TO_DJZPARAM = 31;

	@Override
	public void initView() {
		// Both ids must exist in djzaddpt_activity, otherwise findViewById returns null and the
		// fields stay null.
		etEditTextInfo_N = (EditText) findViewById(R.id.etEditTextInfo_N);
		etEditTextInfo_E = (EditText) findViewById(R.id.etEditTextInfo_E);

	}

	
	public void onCeliang(View view) {

	}

	public void onChazhao(View view) {

	}

	@Override
	public void initData() {

	}

	@Override
	public void initEvent() {

	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Replies under REQUEST_TO_DJZPARAM return without their result code or data being read.
		if (requestCode == REQUEST_TO_DJZPARAM) {
			return;
		}
	}

	@Override
	public Activity getActivity() {
		return DJZAddPtActivity.this;
	}

}

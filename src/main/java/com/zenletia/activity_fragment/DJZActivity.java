/*
 * Shows the djz_activity screen with N and E EditText fields. onJSCS opens DJZParamActivity for a
 * result, and onQCCS shows the N field's text as a short toast. onCreate calls initView, initData
 * and initEvent in that order.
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

public class DJZActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = "DJZActivity";
	
	private EditText etEditTextInfo_N;
	private EditText etEditTextInfo_E;
	

	public static Intent createIntent(Context context) {
		return new Intent(context, DJZActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.djz_activity);
		
		initView();
		initData();
		initEvent();
		
	}

	private final int REQUEST_TO_DJZPARAM = 31;

	
	@Override
	public void initView() {
		etEditTextInfo_N = (EditText)findViewById(R.id.etEditTextInfo_N);
		etEditTextInfo_E = (EditText)findViewById(R.id.etEditTextInfo_E);
	
	}
	
	public void onYYCS(View view){
		
	}
	
	public void onJSCS(View view){

		// Launched under REQUEST_TO_DJZPARAM so onActivityResult can tell this reply apart.
		toActivity(DJZParamActivity.createIntent(DJZActivity.this), REQUEST_TO_DJZPARAM);

	} 
	
	public void onQCCS(View view){

		// Shows whatever text is in the field, which is empty if nothing was typed.
		showShortToast(etEditTextInfo_N.getText().toString());
		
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
		// A reply from DJZParamActivity returns here without its result code or data being read.
		if (requestCode == REQUEST_TO_DJZPARAM) {
			return;
		}
	}
	
	@Override
	public Activity getActivity() {
		return DJZActivity.this;
	}

	
    
}

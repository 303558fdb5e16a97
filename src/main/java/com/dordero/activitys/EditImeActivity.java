/*
 * Shows a one-field text editor prefilled from the caller's "editstring" extra, with an optional
 * title taken from "title". The edited text goes back through the static mStrEdit, read with
 * getEditResult, rather than through a result Intent, so the caller reads it after this activity
 * finishes. onOK stores the text and sets result 103, while onBack leaves mStrEdit as it was on
 * entry.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bhc.mapper.R;

public class EditImeActivity extends Activity  {

	private EditText mEditText;
	/**
	 * Static, so the value outlives the activity; each onCreate overwrites it, and only the latest
	 * edit is kept.
	 */
	private static String mStrEdit;
	
	public static String getEditResult() {
		return mStrEdit;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	       setContentView(R.layout.activity_edit_ime);  

          mEditText = (EditText) findViewById(R.id.edit_input);
          TextView ti = (TextView) findViewById(R.id.title);          
	        //获得 Intent 对象
          Intent intent = this.getIntent();
          Bundle b = intent.getExtras();
          if (b != null) {                   
        	  mStrEdit = b.getString("editstring");
        	  String tt = b.getString("title");        	   
              mEditText.setText(mStrEdit);  
              if (tt!= null && tt.length()>0) {
            	  ti.setText(tt); 
              }	else 
            	  ti.setVisibility(View.INVISIBLE);
          }   
          else {  // 没有参数,就设成空
              // Clears any value left from a previous edit so getEditResult never returns stale
              // text after a launch without extras.
              mStrEdit = "";   
              ti.setVisibility(View.INVISIBLE);
          }
	}
	/**
	 * 返回，不保存输入
	 * @param view 按钮控件
	 */
	public void onBack(View view) {
        finish();
	}

	/**
	 * 保存输入并以结果码 103 返回
	 * @param view 按钮控件
	 */
	 public void onOK(View view) {
	        mStrEdit = mEditText.getText().toString();
	        this.setResult(103);
	        finish();
	 }

	@Override
	protected void onResume() {
	  super.onResume();
	 }

	@Override
	protected void onPause() {
	 super.onPause();
	}

}

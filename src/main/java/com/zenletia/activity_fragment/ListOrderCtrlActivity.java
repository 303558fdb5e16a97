/*
 * Acts as a full-screen chooser that returns a new position for a list item as its result code.
 * The caller passes the current position and the item count. Each button finishes at once with a
 * value: one step down or up from the current position, 0, count-1, or -1. The remaining button
 * opens a number editor, and the number typed there is accepted only in 1..count, then returned as
 * a 0-based position.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.bhc.mapper.R;

public class ListOrderCtrlActivity extends Activity implements View.OnClickListener{


	public static final String INTENT_LISTORDER_CUR = "INTENT_LISTORDER_CUR";
	public static final String INTENT_LISTORDER_MAX = "INTENT_LISTORDER_MAX";
	public static Intent createIntent(Context context,int current,int max) {
		return new Intent(context, ListOrderCtrlActivity.class)
		.putExtra(INTENT_LISTORDER_CUR, current)
		.putExtra(INTENT_LISTORDER_MAX, max);
	}
	/**
	 * The result codes are raw positions. Activity.RESULT_CANCELED is 0 and RESULT_OK is -1, so
	 * the caller reads these values by its own convention.
	 */
	int _orderMax = 0; //最大数
	int _orderThis = 0;//当前
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.listorderctrl_activity);

		// Missing extras keep the field defaults of 0.
		_orderMax = getIntent().getIntExtra(INTENT_LISTORDER_MAX, _orderMax);
		_orderThis = getIntent().getIntExtra(INTENT_LISTORDER_CUR, _orderThis);

		initView();
		initData();
		initEvent();
	}

	private Button bt_orderitem_4;
	public void initView() {
		bt_orderitem_4 = (Button) findViewById(R.id.bt_orderitem_4);
	}
	public void initData() {
		// Appends the maximum and a closing parenthesis to the prompt, e.g. a count of 12 gives
		// the prompt followed by "12)".
		bt_orderitem_4.setText(getString(R.string.input_xxoo)+_orderMax+")");
	}
	public void initEvent() {
		findViewById(R.id.bt_orderitem_0).setOnClickListener(this);
		findViewById(R.id.bt_orderitem_1).setOnClickListener(this);
		findViewById(R.id.bt_orderitem_2).setOnClickListener(this);
		findViewById(R.id.bt_orderitem_3).setOnClickListener(this);
		findViewById(R.id.bt_orderitem_4).setOnClickListener(this);
		findViewById(R.id.bt_orderitem_5).setOnClickListener(this);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {//必须为 implements OnClickListener
		switch (v.getId()) {
		case R.id.bt_orderitem_0:
			// Moves relative to the current position and finishes at once, e.g. current 3 returns
			// 2 here or 4 on the next button.
			_orderThis --;
			doOrder(_orderThis);
			break;
		case R.id.bt_orderitem_1:
			_orderThis ++;
			doOrder(_orderThis);
			break;
		case R.id.bt_orderitem_2:
			doOrder(0);
			break;
		case R.id.bt_orderitem_3:
			// Last position is count-1, e.g. 9 for a count of 10.
			doOrder(_orderMax-1);
			break;
		case R.id.bt_orderitem_4:
			onInputOrder();
			break;
		case R.id.bt_orderitem_5:
			doOrder(-1);
			break;
		default:
			break;
		}
	}
	private void doOrder(int order){
		setResult(order);
		finish();
	}

	private void onInputOrder(){
		// Pre-fills the editor with the 1-based position, e.g. current 0 shows 1.
		startActivityForResult(EditNumberActivity.createIntent(this, getString(R.string.input_order), _orderThis+1, ""), REQUEST_TO_EDIT_ORDER);
	}
	private final String TAG = "ListOrderCtrlActivity";
	private final int REQUEST_TO_EDIT_ORDER = 23;
	/**can override to handle other request
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_TO_EDIT_ORDER:
			if (RESULT_OK == resultCode && data != null) {
				int _neworder = Integer.valueOf(data.getStringExtra("RESULT_VALUE"));
				// Accepts 1..max; out-of-range input only shows a toast and leaves this screen
				// open for another choice. Example: with max 10, entering 5 returns 4.
				if(_neworder < 1 || _neworder > _orderMax){
					Toast.makeText(this, getString(R.string.input_xxx)+_orderMax+")", Toast.LENGTH_SHORT).show();
				}
				else{
					setResult(_neworder-1);
					finish();
				}
			}
			break;
		}
	}


}

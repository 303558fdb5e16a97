/*
 * Lists every trip data type with its current value and returns the row the user picks as the
 * activity's result code. The current index comes in through the intent and is highlighted. A
 * TimeRefresher tick every 1000 ms, active only between onResume and onPause, rebuilds the values
 * through initData, getList and setList. The top menu leads to confirmation dialogs. Their
 * answers, handled in onDialogButtonClick, can reset the trip data or the type layout in the
 * shared TripDataFileHandle.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.view.BaseViewHolder;
import com.bhc.mapper.R;
import com.zenletia.model.TripDataFileHandle;
import com.zenletia.model.TripDatainfo;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.manager.TimeRefresher;
import zuo.biao.library.model.Entry;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.PageScroller;
import zuo.biao.library.ui.TopMenuWindow;

public class ChangeDataTypeActivity extends BaseActivity implements AlertDialog.OnDialogButtonClickListener, TimeRefresher.OnTimeRefreshListener{

	private final String TAG = "ChangeDataTypeActivity";

	/**获取一个用于打开ChangeDataTypeActivity的Intent
	 * @param context
	 * @param curIndex 当前选中项
	 * @return
	 */
	public static Intent createIntent(Context context, int curIndex) {
		return new Intent(context, ChangeDataTypeActivity.class)
		.putExtra(INTENT_DATA_INDEX, curIndex);
	}

	/**
	 * Intent key for the index to highlight on entry. It defaults to -1, meaning no row is
	 * highlighted.
	 */
	static final String INTENT_DATA_INDEX = "INTENT_DATA_INDEX";
	public static final String RESULT_VALUE = "RESULT_VALUE";
	int _index = -1;
	boolean _isFirst = true;
	boolean _isWorking = false;

	private ListView lvDatatypeline;

	private DemoAdapter adapter;

	/**
	 * Each row is keyed by data type index. Its value is the display text of that type.
	 */
	public class DemoAdapter extends BaseAdapter<Entry<Integer, String>> {

		private final long serialVersionUID = 3;

		/**
		 * Holds a list position, not a type index; -1 highlights nothing.
		 */
		private int mSelected = -1;
		public DemoAdapter(Activity context) {
			super(context);
		}

		/**
		 * Redraws the whole list so the old highlighted row returns to normal.
		 */
		public void setSelected(int position) {
			mSelected = position;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.datatype_view, parent, false);
			}
			TextView tvName = BaseViewHolder.get(convertView, R.id.tv_name);
			TextView tvNameSelected = BaseViewHolder.get(convertView, R.id.tv_name_selected);
			TextView tvContent = BaseViewHolder.get(convertView, R.id.tv_content);

			Entry<Integer, String> item = getItem(position);

			int index = item.getKey();
			// A key outside DATATYPE_NAMES falls back to type 0, so the array lookups below cannot
			// go out of range.
			if (index < 0 || index>= TripDatainfo.DATATYPE_NAMES.length)
				index= 0;
			tvName.setText(TripDatainfo.DATATYPE_NAMES[index]);
			tvNameSelected.setText(TripDatainfo.DATATYPE_NAMES[index]);
			// The selected row swaps which of the two name views is visible, rather than restyling
			// one of them.
			if (mSelected == position) {
				tvNameSelected.setVisibility(View.VISIBLE);
				tvName.setVisibility(View.GONE);
			}else{
				tvNameSelected.setVisibility(View.GONE);
				tvName.setVisibility(View.VISIBLE);
			}
			try {

				String amt = item.getValue();

				tvContent.setText(amt);
				// Longer values get a smaller font. For example, a 12-character value falls in the
				// 11–15 band and is drawn at 15 dp, while 10 characters or fewer use 20 dp.
				if (amt.length() > 15)
					tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				else if(amt.length() > 10)
					tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				else
					tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return super.getView(position, convertView, parent);
		}

		@Override
		public long getItemId(int position) {
			// Item IDs are offset by 3 from the position, so position 0 has ID 3.
			return 3 + position;
		}
	}

	private List<Entry<Integer, String>> datatypelist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changedatatype_activity);

		intent = getIntent();
		// The value is kept in _index, which is also what finish returns if the user leaves
		// without picking a row.
		_index = intent.getIntExtra(INTENT_DATA_INDEX, _index);

		initView();
		initData();
		initEvent();
	}


	@Override
	public void initView() {
		autoSetTitle();
		lvDatatypeline = (ListView) findViewById(R.id.lvDatatypeline);
	}

	private void setList(List<Entry<Integer, String>> datatypelist) {

		// The adapter, the highlight and the scroll position are set up only on the first call.
		// Later timer refreshes only swap in data, so the user's scroll position is kept.
		if (adapter == null) {
			adapter = new DemoAdapter(context);
			lvDatatypeline.setAdapter(adapter);

			adapter.setSelected(_index);
			if (_index > 0) {
				lvDatatypeline.setSelection(_index);
			}
		}
		adapter.refresh(datatypelist);
	}


	@Override
	public void initData() {
		boolean isFirst = _isFirst;
		// A refresh that starts while another is still running is skipped.
		if (_isWorking) {
			return;
		}
		_isWorking = true;
		datatypelist  = getList();
		setList(datatypelist);
		_isWorking = false;
	}

	/**
	 * Reuses and clears the same list object on every call, so datatypelist and this return value
	 * are always the same instance. There is one entry per type name, in order.
	 */
	protected List<Entry<Integer, String>> getList() {
		if (datatypelist == null) {
			datatypelist = new ArrayList<Entry<Integer, String>>();
		}
		datatypelist.clear();
		for (int i = 0; i < TripDatainfo.DATATYPE_NAMES.length; i++) {
			// getInfo returns at least two parts. They are joined into one display string, such as
			// a value followed by its unit.
			String[] str6 =TripDataFileHandle.getInstance().mTripDatainfo.getInfo(i) ;
			String val=str6[0]+str6[1];
			datatypelist.add(new Entry<Integer, String>(i, val));
		}
		return datatypelist;
	}

	@Override
	public void initEvent() {
		lvDatatypeline.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectType(position);
			}
		});
		new PageScroller(lvDatatypeline).init();

	}

	private void selectType(int position) {
		_index = position;
		finish();

	}
	/**
	 * The picked index itself is used as the result code, not RESULT_OK. Going back therefore
	 * returns whatever _index held on entry, and a confirmed reset returns -1.
	 */
	@Override
	public void finish() {
		setResult(_index);
		super.finish();
	}

	private static final int REQUEST_TO_TOP_MENU = 30;

	@Override
	public void onForwardClick(View v) {
		toActivity(TopMenuWindow.createIntent(context, getResources().getStringArray(R.array.top_menu_trip)), REQUEST_TO_TOP_MENU, false);
	}

	@Override
	public void onDialogButtonClick(int requestCode, boolean isPositive) {
		if (!isPositive)
			return;
		// The cases match the request codes that onActivityResult gives each AlertDialog: 0 for
		// the factory reset and 1 for the trip reset.
		switch (requestCode) {
		case 0:
			// Replaces the type layout with a fixed set of indexes before the reset and save, then
			// closes the screen.
			TripDataFileHandle.getInstance().mTripDatainfo.DATATYPE_INDEXS = new int[]{24,21,29,30,18,20,31,32};
			TripDataFileHandle.getInstance().mTripDatainfo.reset();
			TripDataFileHandle.getInstance().save();
			_index = -1;
			finish();
			break;
		case 1:
			TripDataFileHandle.getInstance().mTripDatainfo.reset();
			TripDataFileHandle.getInstance().save();

			// Redraws from the current list. The values themselves are rebuilt on the next timer
			// tick.
			adapter.notifyDataSetChanged();
			break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_TO_TOP_MENU && data != null ){
			// The position is the index of the chosen entry in top_menu_trip. Any other value,
			// including the default -1, does nothing.
			switch (data.getIntExtra("RESULT_POSITION", -1)) {
			case 0://恢复出厂设置
				new AlertDialog(context, getString(R.string.alert_title), getString(R.string.revertfactory), true, 0, this).show();//点击事件在onDialogButtonClick中
				break;
			case 1://重新初始化行程信息
				new AlertDialog(context, getString(R.string.alert_title), getString(R.string.alert_resetrinfo), true, 1, this).show();//点击事件在onDialogButtonClick中
				break;
			}
		} 
	}




	//生命周期
	@Override
	public void onTimerStart() {

	}
	@Override
	public void onTimerStop() {

	}
	@Override
	public void onTimerRefresh() {
		// Runs every 1000 ms while the screen is resumed, so shown values stay current.
		initData();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered under TAG, and onPause removes it with the same key.
		// Refreshing therefore stops while the screen is not visible.
		TimeRefresher.getInstance().addTimeRefreshListener(TAG, 1000, this);//添加时间刷新回调接口，可直接传this(TimeRefresher.OnTimeRefreshListener)
		if (lvDatatypeline != null)
			lvDatatypeline.setSelection(_index);

	}

	@Override
	protected void onPause() {
		super.onPause();
		TimeRefresher.getInstance().removeTimeRefreshListener(TAG);//清除回调，可在onStop,onDestroy等中调用
	}



	@Override
	public Activity getActivity() {
		return this;
	}

}

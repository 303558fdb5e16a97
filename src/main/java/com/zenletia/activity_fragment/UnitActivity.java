/*
 * Shows one list row per unit category (speed, distance, area, temperature, pressure,
 * latitude/longitude), each pairing a label with the unit text held by the SysUtils singleton.
 * onCreate loads the stored units before the list is built. Tapping row n opens a BottomMenuWindow
 * with the SysUtils.UNITS_n choices under request code REQUEST_TO_BOTTOM_MENU_n. onActivityResult
 * then writes the chosen index into the matching SysUtils mode field and updates that row's text.
 * The top menu's first item resets all units and reloads the list, and units are persisted only
 * when finish() calls saveUnit.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.util.SysUtils;
import com.dordero.view.BaseViewHolder;
import com.bhc.mapper.R;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.model.Entry;
import zuo.biao.library.ui.BottomMenuWindow;
import zuo.biao.library.ui.PageScroller;
import zuo.biao.library.ui.TopMenuWindow;

/**单位设置界面，可选择速度、距离、面积、温度、气压及经纬度的显示单位
 */
public class UnitActivity extends BaseActivity {
	private final String TAG = "UnitActivity";

	/**启动这个Activity的Intent
	 * @param context
	 * @return
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, UnitActivity.class);
	}


	/**
	 * Request codes 30 to 36 are consecutive and distinct, so onActivityResult can tell which menu
	 * answered; list row n always maps to REQUEST_TO_BOTTOM_MENU_n.
	 */
	private final int REQUEST_TO_TOP_MENU = 30;
	private final int REQUEST_TO_BOTTOM_MENU_0 = REQUEST_TO_TOP_MENU + 1;
	private final int REQUEST_TO_BOTTOM_MENU_1 = REQUEST_TO_BOTTOM_MENU_0 + 1;
	private final int REQUEST_TO_BOTTOM_MENU_2 = REQUEST_TO_BOTTOM_MENU_1 + 1;
	private final int REQUEST_TO_BOTTOM_MENU_3 = REQUEST_TO_BOTTOM_MENU_2 + 1;
	private final int REQUEST_TO_BOTTOM_MENU_4 = REQUEST_TO_BOTTOM_MENU_3 + 1;
	private final int REQUEST_TO_BOTTOM_MENU_5 = REQUEST_TO_BOTTOM_MENU_4 + 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_activity);

		// Loads the stored units into SysUtils before initData reads them through the
		// get...UnitStr getters.
		SysUtils.getInstance().loadeUnit();
		initView();
		initData();
		initEvent();
	}


	private ListView lv_unit;

	/**初始化视图
	 */
	@Override
	public void initView() {//必须调用
		autoSetTitle();

		lv_unit = (ListView)findViewById(R.id.lv_unit);
	}


	private DemoAdapter adapter;
	/**
	 * Creates and attaches the adapter on the first call only; later calls, such as the reload
	 * after a top-menu reset, just refresh the same adapter with the new list.
	 */
	private void setList(List<Entry<String, String>> l) {
		if (adapter == null) {
			adapter = new DemoAdapter(context);
			lv_unit.setAdapter(adapter);
		}
		adapter.refresh(l);
	}

	/**单位列表数据
	 */
	private List<Entry<String, String>> unitlist ;
	/**在子线程中加载列表，并在UI线程中显示
	 */
	@Override
	public void initData() {//必须调用
		showProgressDialog(R.string.loading);

		// getList runs on a worker thread; the progress dialog is dismissed and the adapter is
		// touched only inside runUiThread, since views may only be changed on the UI thread.
		runThread("UnitActivityinitData", new Runnable() {
			@Override
			public void run() {
				unitlist = getList();
				
				runUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						setList(unitlist);
					}
				});
			}
		});

	}
	
	/**加载列表
	 */
	protected List<Entry<String, String>> getList() {
		// Row order here must match the switch in onToNext and the indices in onActivityResult: 0
		// speed, 1 distance, 2 area, 3 temperature, 4 pressure, 5 latitude/longitude. The new list
		// also replaces the unitlist field as a side effect.
		unitlist = new ArrayList<Entry<String,String>>();
		unitlist.add(new Entry<String, String>(getString(R.string.vel),SysUtils.getInstance().getVelUnitStr()));
		unitlist.add(new Entry<String, String>(getString(R.string.jl),SysUtils.getInstance().getDisUnitStr()));
		unitlist.add(new Entry<String, String>(getString(R.string.mj),SysUtils.getInstance().getAreaUnitStr()));
		unitlist.add(new Entry<String, String>(getString(R.string.wendu),SysUtils.getInstance().getWenduUnitStr()));
		unitlist.add(new Entry<String, String>(getString(R.string.qiya),SysUtils.getInstance().getQiyaUnitStr()));
		unitlist.add(new Entry<String, String>(getString(R.string.jingweidu),SysUtils.getInstance().getLLUnitStr()));

		return unitlist;
	}


	@Override
	public Activity getActivity() {
		return this;
	}

	/**初始化监听器
	 */
	@Override
	public void initEvent() {
		lv_unit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onToNext(position);
			}
		});

		//优化列表滑动(与图片加载无关)
		new PageScroller(lv_unit).init();
	}


	/**跳转到对应单位的选择弹窗
	 * @param postion
	 */
	private void onToNext(int postion){
		// The position is the row index; any position outside 0 to 5 opens nothing.
		switch (postion) {
		case 0:
			toActivity(BottomMenuWindow.createIntent(context, SysUtils.UNITS_0)
					.putExtra("INTENT_TITLE", getString(R.string.xzsddw)), REQUEST_TO_BOTTOM_MENU_0, false);
			break;
		case 1:
			toActivity(BottomMenuWindow.createIntent(context, SysUtils.UNITS_1)
					.putExtra("INTENT_TITLE", getString(R.string.xzjldw)), REQUEST_TO_BOTTOM_MENU_1, false);
			break;
		case 2:
			toActivity(BottomMenuWindow.createIntent(context, SysUtils.UNITS_2)
					.putExtra("INTENT_TITLE", getString(R.string.xzmjdw)), REQUEST_TO_BOTTOM_MENU_2, false);
			break;
		case 3:
			toActivity(BottomMenuWindow.createIntent(context, SysUtils.UNITS_3)
					.putExtra("INTENT_TITLE", getString(R.string.xzwddw)), REQUEST_TO_BOTTOM_MENU_3, false);
			break;
		case 4:
			toActivity(BottomMenuWindow.createIntent(context, SysUtils.UNITS_4)
					.putExtra("INTENT_TITLE", getString(R.string.xzqydw)), REQUEST_TO_BOTTOM_MENU_4, false);
			break;
		case 5:
			toActivity(BottomMenuWindow.createIntent(context, SysUtils.UNITS_5)
					.putExtra("INTENT_TITLE", getString(R.string.xzjwdxsdhblws)), REQUEST_TO_BOTTOM_MENU_5, false);
			break;

		default:
			break;
		}
	}

	@Override
	public void finish() {
		// Saving before super.finish() means every exit through finish() keeps the modes set in
		// onActivityResult.
		SysUtils.getInstance().saveUnit();
		super.finish();
	}

	@Override
	public void onForwardClick(View v) {//标题栏右侧按钮
		//跳转到头部菜单弹窗
		toActivity(TopMenuWindow.createIntent(context, getResources().getStringArray(R.array.top_menu)), REQUEST_TO_TOP_MENU, false);
	}
	

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is acted on; a cancelled menu leaves the units unchanged.
		switch (resultCode) {
		case RESULT_CANCELED:
			break;
		case RESULT_OK:
			//根据 requestCode 判断来源
			switch (requestCode) {
			case REQUEST_TO_TOP_MENU:
				// A missing result position defaults to -1, so only an explicit choice of the
				// first top-menu item triggers the reset; initData then rebuilds all six rows from
				// the reset values.
				if (data != null && data.getIntExtra("RESULT_POSITION", -1) == 0) {
					//重新设置为默认参数
					SysUtils.getInstance().resetUnit();
					initData();
				}
				break;
			case REQUEST_TO_BOTTOM_MENU_0:
				if (data != null) {
					// The index defaults to -1 when the extra is missing and must fall inside
					// UNITS_0. For example, id 1 shows UNITS_0[1] in row 0 and stores 1 in
					// vel_mode, while -1 or an id equal to the array length is ignored. The other
					// five cases repeat this with their own array and mode field.
					int id = data.getIntExtra("RESULT_ITEM_ID", -1);
					if (id >= 0  && id < SysUtils.UNITS_0.length) {
						setListValue(0, SysUtils.UNITS_0[id]);
						SysUtils.getInstance().vel_mode = id;
					}
				}
				break;
			case REQUEST_TO_BOTTOM_MENU_1:
				if (data != null) {
					int id = data.getIntExtra("RESULT_ITEM_ID", -1);
					if (id >= 0  && id < SysUtils.UNITS_1.length) {
						setListValue(1, SysUtils.UNITS_1[id]);
						SysUtils.getInstance().dis_mode = id;
					}
				}
				break;
			case REQUEST_TO_BOTTOM_MENU_2:
				if (data != null) {
					int id = data.getIntExtra("RESULT_ITEM_ID", -1);
					if (id >= 0  && id < SysUtils.UNITS_2.length) {
						setListValue(2, SysUtils.UNITS_2[id]);
						SysUtils.getInstance().area_mode = id;
					}
				}
				break;
			case REQUEST_TO_BOTTOM_MENU_3:
				if (data != null) {
					int id = data.getIntExtra("RESULT_ITEM_ID", -1);
					if (id >= 0  && id < SysUtils.UNITS_3.length) {
						setListValue(3, SysUtils.UNITS_3[id]);
						SysUtils.getInstance().wendu_mode = id;
					}
				}
				break;
			case REQUEST_TO_BOTTOM_MENU_4:
				if (data != null) {
					int id = data.getIntExtra("RESULT_ITEM_ID", -1);
					if (id >= 0  && id < SysUtils.UNITS_4.length) {
						setListValue(4, SysUtils.UNITS_4[id]);
						SysUtils.getInstance().qiya_mode = id;
					}
				}
				break;
			case REQUEST_TO_BOTTOM_MENU_5:
				if (data != null) {
					int id = data.getIntExtra("RESULT_ITEM_ID", -1);
					if (id >= 0  && id < SysUtils.UNITS_5.length) {
						setListValue(5, SysUtils.UNITS_5[id]);
						SysUtils.getInstance().ll_mode = id;
					}
				}
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
	}



	/**设置列表值
	 */
	private void setListValue(int listIndex, String value){
		if (unitlist == null || unitlist.size() != 4) {
			unitlist = getList();
		}
		// Indices outside the list are ignored instead of throwing.
		if (listIndex < 0 || listIndex >= unitlist.size()) {
			return ;
		}

		// This changes only the displayed text; the caller stores the mode field itself in
		// SysUtils.
		unitlist.get(listIndex).setValue(value);
		adapter.refresh(unitlist);	
	}




	/**
	 * Binds each Entry to the two-text row layout: the key (category label) goes to tv_name_0 and
	 * the value (unit text) to tv_name_1.
	 */
	public class DemoAdapter extends BaseAdapter<Entry<String, String>> {//item类型自定义
		private static final long serialVersionUID = 3L;



		public DemoAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row is inflated only when no recycled view is passed in; recycled views are
				// reused and only their texts are replaced.
				convertView = LayoutInflater.from(context).inflate(R.layout.texttext_view, parent, false);
			}

			TextView name_0 = (TextView) BaseViewHolder.get(convertView, R.id.tv_name_0);
			TextView name_1 = (TextView) BaseViewHolder.get(convertView, R.id.tv_name_1);

			final Entry item = (Entry) getItem(position);

			name_0.setText((CharSequence) item.getKey());
			name_1.setText((CharSequence) item.getValue());

			return super.getView(position, convertView, parent);
		}

		@Override public long getItemId(int position) {
			// Ids are offset by 3, so position 0 reports id 3 and position 5 reports id 8.
			return 3 + position;
		}
	}
}

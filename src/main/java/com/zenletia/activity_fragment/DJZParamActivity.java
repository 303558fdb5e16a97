/*
 * Lists DJZParamInfo records in a ListView. initData shows a progress dialog, then fills mDpList
 * on a worker thread and builds one Entry per record, keyed by the record's index. Back on the UI
 * thread it closes the dialog and hands the entries to DemoAdapter. Each row looks up its record
 * in mDpList by that key, so the entries and the list must stay in step. The forward button opens
 * a TopMenuWindow whose first item starts DJZAddPtActivity.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.model.LonLat;
import com.dordero.view.BaseViewHolder;
import com.bhc.mapper.R;
import com.zenletia.model.DJZParamInfo;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.model.Entry;
import zuo.biao.library.ui.PageScroller;
import zuo.biao.library.ui.TopMenuWindow;

public class DJZParamActivity extends BaseActivity {

	private final String TAG = "DJZParamActivity";

	private ListView lv_param;
	private DemoAdapter adapter;
	/**
	 * Filled by the worker thread in initData and read by DemoAdapter on the UI thread when rows
	 * are drawn.
	 */
	private ArrayList<DJZParamInfo> mDpList = new ArrayList<DJZParamInfo>();

	public static Intent createIntent(Context context) {
		return new Intent(context, DJZParamActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.djzparam_activity);

		initView();
		initData();
		initEvent();
	}

	private final int REQUEST_TO_TOP_MENU = 30;
	private final int REQUEST_TO_TOP_ADD = 31;

	@Override
	public void initView() {
		autoSetTitle();

		lv_param = (ListView) findViewById(R.id.lv_param);
	}

	/**
	 * The adapter is created and attached only on the first call. Later calls just refresh it with
	 * the new entries.
	 */
	private void setList(List<Entry<Integer, String>> list) {
		if (adapter == null) {
			adapter = new DemoAdapter(context);
			lv_param.setAdapter(adapter);
		}
		adapter.refresh(list);
	}

	/**
	 * Appends four records without clearing earlier ones. For i = 0 to 3, the first two arguments
	 * come out as "0","1", "2","2", "4","3" and "6","4", and both positions use the same LonLat.
	 */
	private void resetDpInfo() {
		for (int i = 0; i < 4; i++) {
			mDpList.add(new DJZParamInfo("" + i * 2, "" + (i + 1),
					new LonLat(112.0124, 21.0535), new LonLat(112.0124, 21.0535)));
		}
	}

	@Override
	public void initData() {
		showProgressDialog(R.string.loading);

		// The list is built off the UI thread. setList touches the ListView, so it runs through
		// runUiThread after the dialog is dismissed.
		runThread(TAG + "initData", new Runnable() {
			@Override
			public void run() {
				resetDpInfo();
				locationlist = getList();
				runUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						setList(locationlist);
					}
				});
			}
		});
	}

	private List<Entry<Integer, String>> locationlist;

	/**
	 * Builds one entry per mDpList record, keyed 0 to size-1 with an empty value, since the key is
	 * all getView uses. It also sets the locationlist field that initData reads.
	 */
	protected List<Entry<Integer, String>> getList() {

		locationlist = new ArrayList<Entry<Integer, String>>();

		for (int i = 0; i < mDpList.size(); i++) {
			locationlist.add(new Entry<Integer, String>(Integer.valueOf(i), ""));
		}
		return locationlist;
	}

	@Override
	public void initEvent() {
		lv_param.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

			}
		});
		new PageScroller(lv_param).init();
	}

	@Override
	public void onForwardClick(View v) {
		// Menu items come from the top_menu_djzparam array. The chosen position returns under
		// REQUEST_TO_TOP_MENU.
		toActivity(TopMenuWindow.createIntent(context,
				getResources().getStringArray(R.array.top_menu_djzparam)),
				REQUEST_TO_TOP_MENU, false);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_TO_TOP_MENU:
			if (data != null) {
				// A missing position gives -1 and falls through to default. Only position 0 acts:
				// it opens DJZAddPtActivity under REQUEST_TO_TOP_ADD, a code the outer switch
				// passes to default.
				switch (data.getIntExtra("RESULT_POSITION", -1)) {
				case 0:
					toActivity(DJZAddPtActivity.createIntent(DJZParamActivity.this),REQUEST_TO_TOP_ADD);
					break;
				default:
					break;
				}

			}

			break;
		default:
			break;
		}

	}

	@Override
	public Activity getActivity() {
		return DJZParamActivity.this;
	}

	/**
	 * Inflates djzparam_view rows and fills them from mDpList, using each entry's key as the
	 * index.
	 */
	public class DemoAdapter extends BaseAdapter<Entry<Integer, String>> {

		private final long serialVersionUID = 3L;

		public DemoAdapter(Activity context) {
			super(context);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.djzparam_view, parent, false);
			}

			final TextView tv_title_0 = (TextView) BaseViewHolder.get(convertView,
					R.id.tv_title_0);
			final TextView tv_title_1 = (TextView) BaseViewHolder.get(convertView,
					R.id.tv_title_1);
			final TextView tv_name_0 = (TextView) BaseViewHolder.get(convertView,
					R.id.tv_name_0);
			final TextView tv_name_1 = (TextView) BaseViewHolder.get(convertView,
					R.id.tv_name_1);
			final TextView tv_lat = (TextView) BaseViewHolder.get(convertView,
					R.id.tv_lat);
			final TextView tv_lon = (TextView) BaseViewHolder.get(convertView,
					R.id.tv_lon);
			final TextView tv_E = (TextView) BaseViewHolder.get(convertView,
					R.id.tv_E);
			final TextView tv_N = (TextView) BaseViewHolder.get(convertView,
					R.id.tv_N);

			Entry<Integer, String> info = getItem(position);

			// A key outside mDpList leaves the row as it was inflated or recycled. Titles show the
			// key plus one, so key 0 is labelled 1.
			int pt = info.getKey();
			if (pt >= 0 && pt < mDpList.size()) {
				DJZParamInfo p = mDpList.get(pt);
				tv_title_0.setText(getString(R.string.kzd_t)+(pt+1));
				tv_title_1.setText(getString(R.string.gps_t)+(pt+1));
				// Values are cast to float before string concatenation, so they print at float
				// rather than double precision.
				tv_lat.setText(getString(R.string.lat_tt)+(float)(p.getLat()));
				tv_lon.setText(getString(R.string.lon_tt)+(float)p.getLon());
				tv_E.setText(getString(R.string.ezb_t)+(float)(p.getE()));
				tv_N.setText(getString(R.string.nzb_t)+(float)p.getN());
			}

			return super.getView(position, convertView, parent);
		}

		@Override
		public long getItemId(int position) {
			// Ids are 3 plus the position, so position 0 gives 3 and position 2 gives 5.
			return serialVersionUID + position;
		}

	}

}

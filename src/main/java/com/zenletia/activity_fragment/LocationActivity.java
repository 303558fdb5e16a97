/*
 * Lists the current position from SysUtils expressed in each coordinate system of
 * SysUtils.COORD_0, one row per system. The rows are computed on a background thread into
 * mHclList, and then a list of index-only entries is handed to the adapter on the UI thread. The
 * adapter uses each entry's key to look up the matching HCLocationInfo. Rows whose seven-parameter
 * set in TransParaSevenFileHandle is unchanged are greyed, and finish saves that handle.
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
import com.dordero.util.CoordChange;
import com.dordero.util.SysUtils;
import com.dordero.view.BaseViewHolder;
import com.bhc.mapper.R;
import com.zenletia.model.HCLocationInfo;
import com.zenletia.model.TransParaSevenFileHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.model.Entry;
import zuo.biao.library.ui.PageScroller;

public class LocationActivity extends BaseActivity {


	public static Intent createIntent(Context context) {
		return new Intent(context, LocationActivity.class);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_activity);


		initView();
		initData();
		initEvent();
	}

	private ListView lv_location;
	public void initView() {
		autoSetTitle();


		lv_location = (ListView) findViewById(R.id.lv_location);
	}

	private DemoAdapter adapter;
	/**
	 * Holds one entry per row; the key is the index into mHclList and the value is always empty.
	 */
	private List<Entry<Integer, String>> locationlist;

	/**设置列表
	 * @param list
	 */
	private void setList(List<Entry<Integer, String>> list) {
		// Creates the adapter once and attaches it to the list; later calls only refresh its data.
		if (adapter == null) {
			adapter = new DemoAdapter(context);
			lv_location.setAdapter(adapter);
		}
		adapter.refresh(list);
	}
	private ArrayList<HCLocationInfo> mHclList = new ArrayList<HCLocationInfo>();
	/**
	 * Rebuilds mHclList from scratch, so repeated loads never add duplicate rows.
	 */
	private void resetHCLocationInfo(){
		mHclList.clear();
		int coord_format = SysUtils.getInstance().coord_format;
		LonLat ll = SysUtils.getInstance().getLL();

		for(int i = 0;i<SysUtils.COORD_0.length;i++){
			// Row 0 and the other rows use different formats. If the global coord_format is 2 or
			// less, row 0 uses it and the others use 4. Otherwise row 0 uses 2 and the others use
			// coord_format. Example: format 5 gives 2 for row 0 and 5 for rows 1 and up.
			if(coord_format <= 2){
				if(i == 0){//当前gps
					mHclList.add(CoordChange.getInstance().getHCL(i, ll, coord_format));
				}else{
					mHclList.add(CoordChange.getInstance().getHCL(i, ll, 4));
				}
			}
			else{
				if(i == 0){//当前gps
					mHclList.add(CoordChange.getInstance().getHCL(i, ll, 2));
				}else{
					mHclList.add(CoordChange.getInstance().getHCL(i, ll, coord_format));
				}
			}
		}
	}
	public void initData() {
		// The dialog stays up until the background work posts back to the UI thread.
		showProgressDialog(R.string.loading);

		runThread("LocationActivityinitData", new Runnable() {

			@Override
			public void run() {
				// Must run before getList, whose entry count comes from the freshly rebuilt
				// mHclList.
				resetHCLocationInfo();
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

	protected List<Entry<Integer, String>> getList() {
		// Also assigns the field, so locationlist matches what the adapter receives.
		locationlist = new ArrayList<Entry<Integer, String>>();
		for(int i = 0;i<mHclList.size();i++){
			locationlist.add(new Entry<Integer, String>(i,""));
		}
		return locationlist;

	}

	public void initEvent() {
		lv_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClickItem(position);
			}
		});


		//设置向下滑动可切页
		new PageScroller(lv_location).init();
	}


	@Override
	public void finish() {
		// Saves the seven-parameter settings every time the screen closes.
		TransParaSevenFileHandle.getInstance().save();
		super.finish();
	}


	private final int REQUEST_TO_CP = 1;


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case REQUEST_TO_CP:
			// Recomputes every row after a successful return so changed parameters are reflected.
			initData();
			break;


		default:
			break;
		}
	}

	private void onClickItem(int position) {
		if(position == 0){
			return;
		}
	}


	public class DemoAdapter extends BaseAdapter<Entry<Integer, String>> {
		private static final long serialVersionUID = 3L;

		public DemoAdapter(Activity activity) {
			super(activity);
		}

		@Override
		public long getItemId(int position) {
			// Ids are offset by the constant, e.g. position 2 gives 5.
			return serialVersionUID + position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.hclocation_view, parent, false);
			}

			TextView tv_citytitle = (TextView) BaseViewHolder.get(convertView, R.id.tv_citytitle);
			TextView tv_lat = (TextView) BaseViewHolder.get(convertView, R.id.tv_lat);
			TextView tv_lon = (TextView) BaseViewHolder.get(convertView, R.id.tv_lon);
			// Colours are set on every call because recycled row views may still be grey from an
			// earlier row.
			tv_lat.setTextColor(context.getResources().getColor(R.color.nhc_maintab_txt_selected));
			tv_lon.setTextColor(context.getResources().getColor(R.color.nhc_maintab_txt_selected));

			int _p = getItem(position).getKey().intValue();
			// The key is bounds-checked, so an entry without a matching location leaves the row's
			// text as it was.
			if(_p >=0 && _p < mHclList.size()){
				HCLocationInfo hclocation = mHclList.get(_p);
				tv_citytitle.setText(hclocation.getCity());

				// The first row shows degrees-minutes-seconds text from getLLDMS; the others use
				// the text from getLLStr.
				if(position == 0){
					Map<String, String> map=	hclocation.getLLDMS();
					tv_lat.setText(map.get("lat"));
					tv_lon.setText(map.get("lon"));
				}
				else{
					Map<String, String> map=	hclocation.getLLStr();
					tv_lat.setText(map.get("lat"));
					tv_lon.setText(map.get("lon"));
				}

				// Greys out rows whose seven-parameter set at the same index reports no change.
				if(!TransParaSevenFileHandle.getInstance().getListTransParaSeven(_p).isChange()){
					tv_lat.setTextColor(context.getResources().getColor(R.color.gray));
					tv_lon.setTextColor(context.getResources().getColor(R.color.gray));
				}
			}
			return super.getView(position, convertView, parent);
		}

	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onForwardClick(View v) {//顶部导航栏按钮点击事件

	}
}

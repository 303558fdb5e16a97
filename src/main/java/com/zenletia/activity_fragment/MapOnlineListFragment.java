/*
 * Lists the online map names from the maps_online string array and lets the user choose one as the
 * active map source. Each entry's key is its array index. The row whose position equals SysUtils
 * mapsource shows the check icon. Tapping a row writes that position to mapsource, saves it at
 * once and redraws the list so the check moves.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.activitys.AppContext;
import com.dordero.util.SysUtils;
import com.dordero.view.BaseViewHolder;
import com.bhc.mapper.R;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.model.Entry;
import zuo.biao.library.ui.PageScroller;

public class MapOnlineListFragment extends BaseFragment{

	private final String TAG = "MapOnlineListFragment";


	public static MapOnlineListFragment createInstance() {
		return new MapOnlineListFragment();
	}

	Handler mFHandler = null;

	/**
	 * Stores the parent's handler; MapSelectTabActivity calls this right after creating the
	 * fragment, before it is shown.
	 */
	public void setFatherHandler(Handler p) {
		mFHandler = p;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is set before initView so lv_online can be found; the inflated view is
		// returned after all three init steps.
		super.onCreateView(inflater, container, savedInstanceState);
		setContentView(R.layout.maponlinelist_fragment);
		initView();
		initData();
		initEvent();
		return view;
	}

	private 	ListView lv_online;
	private DemoAdapter adapter;
	@Override
	public void initView() {
		lv_online = (ListView) findViewById(R.id.lv_online);
	}

	private void setList(List<Entry<Integer, String>> list) {
		if (adapter == null) {
			adapter = new DemoAdapter(context);
			lv_online.setAdapter(adapter );
		}
		adapter.refresh(list);
	}


	private List<Entry<Integer, String>> maplist;
	@Override
	public void initData() { 

		String[] prelist = getResources().getStringArray(R.array.maps_online);
		maplist = new ArrayList<Entry<Integer, String>>();

		for(int i = 0; i < prelist.length; i ++) 
		{
			// Key and position are the same; for example, the third name gets key 2.
			maplist.add(new Entry<Integer, String>(i,prelist[i]));
		}

		setList(maplist);
	}

	
	public class DemoAdapter extends BaseAdapter<Entry<Integer, String>>{

		public DemoAdapter(Activity context) {
			super(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.mapitem_view, parent, false);
			}

			TextView iv_check = BaseViewHolder.get(convertView, R.id.iv_check);
			TextView tv_mapname = BaseViewHolder.get(convertView, R.id.tv_mapname);

			iv_check.setTypeface(AppContext.getInstances().getIconfont());
			Entry<Integer, String> map = getItem(position);
			
			int pos = map.getKey();
			tv_mapname.setText(map.getValue());
			// Compares the row position with mapsource rather than the entry key; the two agree
			// because initData gives each entry its index as key.
			if (SysUtils.getInstance().mapsource == position) {
				iv_check.setVisibility(View.VISIBLE);
			}
			else {
				iv_check.setVisibility(View.GONE);
			}
			return super.getView(position, convertView, parent);
		}

	}


	@Override
	public void initEvent() {
		lv_online.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) { 

				onMapInfo(position);
			}

		});
		new PageScroller(lv_online).init();
	}


	/**
	 * Uses the tapped position directly as the new source and saves it before redrawing. adapter
	 * is already set because initData called setList.
	 */
	void onMapInfo(int nMapsource) {
		SysUtils.getInstance().mapsource = nMapsource;

		SysUtils.getInstance().saveMapSource();

		adapter.notifyDataSetChanged();

	}



	private static final int REQUEST_TO_TOP_MENU = 30;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		if (requestCode == REQUEST_TO_TOP_MENU && data != null) {
			data.getIntExtra("RESULT_POSITION", -1);
		}
	}


}

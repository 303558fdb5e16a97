/*
 * Shows a grid of icons and returns the index of the tapped one as the activity's result code. The
 * icontype extra picks the set: 0 shows every entry of WayPoint.TYPE_IDS_L, and any other value
 * gives two entries, drawn as two car images when it is 1. getList builds index-only entries on a
 * worker thread, and GridAdapter maps each index to a drawable; back or the return button set -1
 * instead. GridAdapter also keeps optional check state per position, which stays off unless
 * setHasCheck(true) is called before the list is loaded.
 */
package com.zenletia.activity_fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordero.activitys.AppContext;
import com.dordero.util.SysUtils;
import com.dordero.view.BaseViewHolder;
import com.bhc.mapper.R;
import com.zenletia.database.dbmodel.WayPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.model.Entry;
import zuo.biao.library.util.Log;

public class SelectIconActivity extends BaseActivity {

	//UI显示区
	private GridView lvIconGird;
	private GridAdapter adapter;

	private final String TAG = "SelectIconActivity";
	
	public static final String INTENT_ICON_TYPE = "INTENT_ICON_TYPE";

	/**
	 * Defaults to 0, the waypoint icon set, when the extra is missing.
	 */
	int _icontype = 0;
	public static Intent createIntent(Context context, int icontype) {
		return new Intent(context, SelectIconActivity.class).putExtra(INTENT_ICON_TYPE, icontype);
	}

	//生命周期 >>>>>>>>>>>>>>>>>>>>
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.selecticon_activity);
		_icontype = getIntent().getIntExtra(INTENT_ICON_TYPE, _icontype);
		initView();
		initData();
		initEvent();
	}
	//生命周期(end) >>>>>>>>>>>>>>>>>>>>

	@Override
	public void initView() {//必须调用
		autoSetTitle();
		lvIconGird = findViewById(R.id.lvIconGird);
	}
	
	
	private void setList(List<Entry<Integer, String>> list) {
		if(adapter == null){
			adapter = new GridAdapter(context);
			lvIconGird.setAdapter(adapter);
		}
		adapter.refresh(list);
	}
	private List<Entry<Integer, String>> list;
	//图标类型0用航点图标，其他类型固定两个车标
	protected List<Entry<Integer, String>> getList() {
		// Entries carry only their index, e.g. type 1 gives keys 0 and 1; drawables are chosen in
		// getView.
		list = new ArrayList<Entry<Integer,String>>();
		
		int size = 0;
		if(_icontype == 0)
			size = WayPoint.TYPE_IDS_L.length;
		else
			size = 2;
		for (int i = 0; i < size; i++) {
			list.add(new Entry<Integer, String>(i, ""));
		}
		
		return list;
	}
	@Override
	public void initData() {//必须调用
		
		//开启线程，获取数据
		showProgressDialog(R.string.loading);
		// The list is built off the UI thread and applied to the grid back on the UI thread.
		runThread(TAG + "initData", new Runnable() {
			
			@Override
			public void run() {
				
				list = getList();
				
				runUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						dismissProgressDialog();
						setList(list);
					}
				});
				
			}
		});
		
		
	}

	//UI事件处理>>>>>>>>>>>>>>>>>>>>>>>
	@Override
	public void initEvent() {//必须调用
		lvIconGird.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {				
				
				// The entry key is the icon index inside the set chosen by _icontype.
				doFounc(adapter.getItem(position).getKey());
			}
		});
	}
	
	private void doFounc(Integer type){
		// The index itself is the result code, so no data Intent is returned; keys start at 0, so
		// -1 never collides with a choice.
		setResult(type);
		finish();
	}

	@Override
	public void onReturnClick(View v) {
		setResult(-1);
		finish();
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			setResult(-1);
			finish();
				
				return true;
			default:
				// Redraws the grid after other keys so the focus marker, which getView draws from
				// the selected position, follows the selection.
				adapter.notifyDataSetChanged();
				return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Reusable grid adapter whose item layout is set by the constructor; the check-state features
	 * are used only after setHasCheck(true).
	 */
	public class GridAdapter extends BaseAdapter<Entry<Integer, String>> {
		private final String TAG = "GridAdapter";
		private boolean hasName = false;//是否有tv_name
		private boolean hasCheck = false;//是否有iv_check
		public GridAdapter(Activity context) {
			this(context, R.layout.more_grid_item);
		}
		/**
		 * @param context
		 * @param itemviewresource 每个item的布局文件
		 */
		public GridAdapter(Activity context, int itemviewresource) {
			super(context);

			setLayoutRes(itemviewresource);
		}

		private int layoutRes;//item的布局文件id
		public void setLayoutRes(int itemviewresource) {
			this.layoutRes = itemviewresource;
		}

		//高级UI<<<<<<<<<<<<<<<<<<<<<<<<< 
		public GridAdapter setHasName(boolean hasName) {
			this.hasName = hasName;
			return this;
		}
		public GridAdapter setHasCheck(boolean hasCheck) {
			this.hasCheck = hasCheck;
			return this;
		}
		/**
		 * Check state keyed by position; it is built only in initList and only when hasCheck is
		 * already true at that point.
		 */
		private HashMap<Integer, Boolean> hashMap;//选中情况
		/**获取item是否被选中
		 * @param position
		 * @return
		 */
		public boolean getItemChecked(int position) {
			if (hasCheck == false) {
				Log.e(TAG, "<<< !!! hasCheck == false  >>>>> ");
				return false;
			}
			// Needs hashMap to hold this position, which initList sets to false for every entry.
			return hashMap.get(position);
		}

		/**设置item的选中状态
		 * @param position
		 * @param isChecked
		 */
		public void setItemChecked(int position, boolean isChecked) {
			if (hasCheck == false) {
				Log.e(TAG, "<<< !!! hasCheck == false >>>>> ");
				return;
			}

			hashMap.put(position, isChecked);

			notifyDataSetChanged();
		}

		/**
		 * Recomputed in refresh by counting the true entries in hashMap.
		 */
		public int selectedCount = 0;//选中数目


		//高级UI(end)>>>>>>>>>>>>>>>>>>>>>>>>>>>

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);				
			}

			//获取控件
			ImageView iv_item = BaseViewHolder.get(convertView, R.id.iv_item);
			TextView tv_item = BaseViewHolder.get(convertView, R.id.tv_item);
			// The item label is always hidden, so only the icon shows.
			tv_item.setVisibility(View.GONE);
			TextView iv_check = BaseViewHolder.get(convertView, R.id.iv_check);
			TextView tv_focus = BaseViewHolder.get(convertView, R.id.tv_focus);
			iv_check.setTypeface(AppContext.getInstances().getIconfont()); 
			//设置数据
			int type = getItem(position).getKey();
			int icon_id = 0;
			if(_icontype == 0){
				// Out-of-range keys fall back to the first waypoint icon.
				if(type < 0 || type >= WayPoint.TYPE_IDS_L.length)
					type = 0;
				icon_id = WayPoint.TYPE_IDS_L[type];
			}else if(_icontype == 1){
				// Only keys 0 and 1 map to car drawables in this set.
				if(type == 0)
					icon_id = R.drawable.i3_car00;
				else if(type == 1)
					icon_id = R.drawable.i3_car3d;
			}
			iv_item.setImageResource(icon_id);

			// Each rebind installs a new listener bound to this position, which matters because
			// convertView is reused across positions.
			if (hasCheck) {//是否有iv_check
				iv_check.setVisibility(View.VISIBLE);
				iv_check.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setItemChecked(position, !getItemChecked(position));
					}
				});
			}

			//焦点
			if(lvIconGird.getSelectedItemPosition() == position && SysUtils.getInstance().is240x320)
				tv_focus.setVisibility(View.VISIBLE);
			else
				tv_focus.setVisibility(View.GONE);
			
			return convertView;
		}

		@Override
		public synchronized void refresh(List<Entry<Integer, String>> list) {
			// A null or empty list keeps the previous data, and the selection count below still
			// runs over it.
			if (list != null && list.size() > 0) {
				initList(list);
			}

			if (hasCheck) {//是否有iv_check
				selectedCount = 0;
				for (int i = 0; i < this.list.size(); i++) {//重新计算所有Item的check选中状态
					if (getItemChecked(i)) {
						selectedCount += 1;
					}
				}
			}

			notifyDataSetChanged();
		}


		/**初始化
		 * @param list
		 */
		@SuppressLint("UseSparseArrays")
		private void initList(List<Entry<Integer, String>> list) {
			this.list = list;

			// Every position starts unchecked, so a new list clears all earlier checks.
			if (hasCheck) {//是否有iv_check
				hashMap = new HashMap<Integer, Boolean>();
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						hashMap.put(i, false);
					}
				}
			}
		}

	}
	//GridAdapter(end)<<<<<<<<<<<<<<<<<<<<<<<<<<<
	//事件及回调監聽>>>>>>>>>>>>>
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		
	}
    @Override
    public Activity getActivity() {
        return this;
    }
}

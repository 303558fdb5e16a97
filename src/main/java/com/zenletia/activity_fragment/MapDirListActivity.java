/*
 * Lets the user pick a local map file for the current map source and writes the choice back to the
 * SysUtils singleton when the screen closes. initData copies the stored path for the active
 * source. A background thread then scans two folders into filelist and marks the stored entries in
 * hashMap, and the UI thread fills the list. Tapping a row leaves exactly one true flag in
 * hashMap. finish turns the flagged row back into a path, saves it and, for source 1001, reloads
 * the map source.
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

import com.dordero.activitys.AppContext;
import com.dordero.naviframe.Start;
import com.dordero.util.SysUtils;
import com.dordero.view.BaseViewHolder;
import com.bhc.mapper.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.model.Entry;
import zuo.biao.library.ui.PageScroller;

public class MapDirListActivity extends BaseActivity implements View.OnClickListener {


	private final String TAG = "MapDirListActivity";


	public static Intent createIntent(Context context) {
		return new Intent(context, MapDirListActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mapdirlist_activity);

		initView();
		initData();
		initEvent();
	}

	private 	ListView lv_all;
	private DemoAdapter adapter;
	@Override
	public void initView() {
		lv_all = (ListView) findViewById(R.id.lv_all);
	}

	/**
	 * Creates the adapter and binds it to the list on the first call only; later calls just
	 * refresh the rows.
	 */
	private void setList(List<Entry<Integer, String>> list) {
		if (adapter == null) {
			adapter = new DemoAdapter(context);
			lv_all.setAdapter(adapter );
		}
		adapter.refresh(list);
	}


	/**
	 * filelist holds the found files as (running number, full path). hashMap maps each filelist
	 * index to its selected flag and needs an entry for every index, because getView and finish
	 * unbox it directly.
	 */
	private List<Entry<Integer, String>> filelist;
	private List<Entry<Integer, String>> maplist;
	private List<String> 				filenamelist;
	private HashMap<Integer,Boolean> hashMap;
	@Override
	public void initData() { 
		
		// Seeds _mapfilepath from the stored path of the active source so resetAlldata can mark it
		// as selected. Any other source value leaves it empty, and the first file found becomes
		// the default.
		if (SysUtils.getInstance().mapsource == 1001) {
			_mapfilepath = SysUtils.getInstance().mapfilepath1;
		}
		else if (SysUtils.getInstance().mapsource == 1002) {
			_mapfilepath = SysUtils.getInstance().mapfilepath2;
		}
		else if (SysUtils.getInstance().mapsource == 1003) {
			_mapfilepath = SysUtils.getInstance().mapfilepath3;
		}
		else if (SysUtils.getInstance().mapsource == 1004) {
			_mapfilepath = SysUtils.getInstance().mapfilepath4;
		}

		showProgressDialog(R.string.loading);

		// The directory scan runs off the UI thread behind a progress dialog; only dismissing the
		// dialog and filling the list are posted back, since views may only be touched on the UI
		// thread.
		runThread(TAG + "initData", new Runnable() { 
			@Override
			public void run() { 
				resetAlldata();
				runUiThread(new Runnable() { 
					@Override
					public void run() { 
						dismissProgressDialog();

						setList();
					} 
				});
			}
		});
		
	}

	
	public class DemoAdapter extends BaseAdapter<Entry<Integer, String>>{

		public DemoAdapter(Activity context) {
			super(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.mapdiritem_view, parent, false);
			}

			TextView iv_check = BaseViewHolder.get(convertView, R.id.iv_check);
			TextView tv_mapname = BaseViewHolder.get(convertView, R.id.tv_mapname);

			iv_check.setTypeface(AppContext.getInstances().getIconfont());
			Entry<Integer, String> map = getItem(position);
			tv_mapname.setText(map.getValue());
			// The icon glyph comes from the icon font set above; this lookup relies on
			// resetAlldata having stored a flag for every position.
			if (hashMap.get(position)) {
				iv_check.setText(R.string.fonticon_xz);
			}
			else {
				iv_check.setText(R.string.fonticon_wxz);
			}

			return super.getView(position, convertView, parent);
		}

	}


	@Override
	public void initEvent() {
		lv_all.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				// Rewrites every flag so only the tapped row stays selected; for example, tapping
				// row 2 of 4 gives false, false, true, false, and notifyDataSetChanged then
				// redraws the icons.
				for (int i = 0;i < filelist.size(); i++) {
					if (i == position) {
						hashMap.put(i, true);
					}
					else {
						hashMap.put(i, false);
					}
				}
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}

		});

		new PageScroller(lv_all).init();
	}

	String _mapfilepath = "";
	@Override
	public void finish() {

		if (adapter != null) {
			// Rebuilds the path from the flagged rows; with the single selection kept by the click
			// handler this is just that row's full path.
			_mapfilepath = "";
			for (int i = 0;i < filelist.size(); i++) {

				if (hashMap.get(i)) {
					String mapfile = filelist.get(i).getValue();
					_mapfilepath += mapfile;
				}
			}

			// If nothing is flagged but files exist, the first file is used, so a non-empty path
			// is stored whenever a file was found.
			if ((_mapfilepath.length() < 1) && (filelist.size() > 0)) {
				_mapfilepath = filelist.get(0).getValue();
			}

			// Only source 1001 also rebuilds mapsforgeFile from the new path; the other sources
			// just store the string.
			if (SysUtils.getInstance().mapsource == 1001) {
				SysUtils.getInstance().mapfilepath1 = _mapfilepath;
				SysUtils.getInstance().mapsforgeFile = new File(SysUtils.getInstance().mapfilepath1);
			}
			else if (SysUtils.getInstance().mapsource == 1002) {
				SysUtils.getInstance().mapfilepath2 = _mapfilepath;
			}
			else if (SysUtils.getInstance().mapsource == 1003) {
				SysUtils.getInstance().mapfilepath3 = _mapfilepath;
			}
			else if (SysUtils.getInstance().mapsource == 1004) {
				SysUtils.getInstance().mapfilepath4 = _mapfilepath;
			}
		}
		// The choice is saved before super.finish, and source 1001 is reloaded so it uses the
		// newly chosen file.
		SysUtils.getInstance().saveMapSource();

		if (SysUtils.getInstance().mapsource == 1001) {
			SysUtils.getInstance().loadeMapSource();
		}

		super.finish();
	}

	
	/**重置数据
	 */
	private void resetAlldata() {
		// Fresh lists on each call, so a rescan never keeps old rows; filenamelist records the
		// names already taken so seachFile can skip repeats.
		filelist = new ArrayList<Entry<Integer, String>>();
		filenamelist = new ArrayList<String>();
		if (SysUtils.getInstance().mapsource == 1001) {
			_strSuffix = ".map";
			// The run directory is scanned before the sdcard2 path, so when both hold a file with
			// the same name only the run-directory copy is listed.
			seachFile(Start.RUNDIR +  "/mapsforge/");
			seachFile("/mnt/sdcard2/BHCMapper/mapsforge/");
		}
		else if (SysUtils.getInstance().mapsource >= 1002) {
			seachFile(Start.RUNDIR +  "/offline/");
			seachFile("/mnt/sdcard2/BHCMapper/offline/");
		}
		if ((_mapfilepath.length() < 1) && (filelist.size() > 0)) {
			_mapfilepath = filelist.get(0).getValue();
		}

		List<String> list2 = new ArrayList<String>(); 

		// The stored path is split on ';' and each piece is compared with the full paths found;
		// for example, "a.map;b.map" marks both rows if both exist, while a path not on disk marks
		// nothing.
		String pstr[] =  _mapfilepath.split(";");
		if( pstr == null || pstr.length < 1)
		{
		}
		else { 
			for(int i = 0; i < pstr.length; i ++) 
			{
				list2.add(pstr[i]);
			}
		}

		if (hashMap == null) {
			hashMap = new HashMap<Integer,Boolean>();
		}
		// Cleared and refilled so there is exactly one flag per filelist index, keyed by list
		// position rather than by the entry key.
		hashMap.clear();
		for (int i = 0;i < filelist.size(); i++) {
			boolean	select = list2.contains(filelist.get(i).getValue());
			hashMap.put(i, select);
		}

	}

	/**
	 * Works like resetAlldata, except that sources 1002 to 1004 each get their own suffix, so only
	 * files of that one type are listed.
	 */
	private void resetAlldata2() {
		filelist = new ArrayList<Entry<Integer, String>>();
		filenamelist = new ArrayList<String>();

		if (SysUtils.getInstance().mapsource == 1001) {
			_strSuffix = ".map";
			seachFile(Start.RUNDIR +  "/mapsforge/");
			seachFile("/mnt/sdcard2/BHCMapper/mapsforge/");
		}
		else if (SysUtils.getInstance().mapsource == 1002) {
			_strSuffix = ".gemf";
			seachFile(Start.RUNDIR +  "/offline/");
			seachFile("/mnt/sdcard2/BHCMapper/offline/");
		}
		else if (SysUtils.getInstance().mapsource == 1003) {
			_strSuffix = ".mbtiles";
			seachFile(Start.RUNDIR +  "/offline/");
			seachFile("/mnt/sdcard2/BHCMapper/offline/");
		}
		else if (SysUtils.getInstance().mapsource == 1004) {
			_strSuffix = ".zip";
			seachFile(Start.RUNDIR +  "/offline/");
			seachFile("/mnt/sdcard2/BHCMapper/offline/");
		}
		if ((_mapfilepath.length() < 1) && (filelist.size() > 0)) {
			_mapfilepath = filelist.get(0).getValue();
		}

		List<String> list2 = new ArrayList<String>(); 

		String pstr[] =  _mapfilepath.split(";");
		if( pstr == null || pstr.length < 1)
		{
		}
		else { 
			for(int i = 0; i < pstr.length; i ++) 
			{
				list2.add(pstr[i]);
			}
		}

		if (hashMap == null) {
			hashMap = new HashMap<Integer,Boolean>();
		}
		hashMap.clear();
		for (int i = 0;i < filelist.size(); i++) {
			boolean	select = list2.contains(filelist.get(i).getValue());
			hashMap.put(i, select);
		}

	}

	private void setList() {

		if (adapter == null) {
			adapter = new DemoAdapter(context);
			lv_all.setAdapter(adapter );
		}
		adapter.refresh(filelist);
	}

	// 遍历目录下的某种类型文件
	int _num = 0;
	/**
	 * _num is never reset, so entry keys keep rising across scans and stay unique within the
	 * activity. An empty _strSuffix selects the multi-type filter in seachFile.
	 */
	private String _strSuffix = "";

	/**
	 * Walks basepath depth first, adding matching files to filelist and their names to
	 * filenamelist. A missing path or a plain file makes listFiles return null, and the method
	 * returns at once.
	 */
	private void seachFile(String basepath) {
		// 不是目录时 listFiles 返回 null
		File file = new File(basepath);
		File[] fs = file.listFiles();
		if(fs == null)
			return;
		// 循环遍历
		for(int i = 0; i < fs.length; i++) {
			String basename = fs[i].getName();

			// The name check comes before the directory check, so a subfolder that shares a listed
			// file's name is not searched.
			if(filenamelist.contains(basename))
			{
				continue;
			}

			if(fs[i].isDirectory()) {
				seachFile(fs[i].getPath());
			} else {
				// 在此进行过滤文件
				
				if (_strSuffix.length() < 1) {
					// Names containing -journal are dropped first, so a file such as
					// x.sqlite-journal is not listed. Matching uses contains, not endsWith, so a
					// name like a.zip.bak also passes.
					if (!basename.contains("-journal")) {
						if (basename.contains(".gemf")
								|| basename.contains(".mbtiles")
								|| basename.contains(".zip")
								|| basename.contains(".sqlite")
								) {

							filelist.add(new Entry<Integer, String>(_num,fs[i].getPath()));
							filenamelist.add(basename);
							_num ++;
						}
					}
				}
				else if (basename.contains(_strSuffix)) {

					// The single-suffix branch also matches with contains; for example, ".map"
					// accepts both x.map and x.map.old.
					filelist.add(new Entry<Integer, String>(_num,fs[i].getPath()));
					filenamelist.add(basename);
					_num ++;
				}

			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		default:
			break;
		}
	}

	/**获取activity
	 */
	@Override
	public Activity getActivity() {
		return this;
	}

	

}

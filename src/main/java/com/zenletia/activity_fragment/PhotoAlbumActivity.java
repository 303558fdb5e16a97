/*
 * Shows every .jpg, .jpeg or .png file found under the external storage DCIM folder in a grid. The
 * folder is scanned on a background thread and the grid is filled on the UI thread. picFilelist
 * holds the paths; each grid entry carries only its index into that list, and hashMap maps the
 * same indices to check states for edit mode. A tap opens the picture viewer, returns the path to
 * the caller in select mode, or toggles a check in edit mode. The top menu either starts the
 * camera or enters edit mode, and deleting removes the checked files and rescans.
 */
package com.zenletia.activity_fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordero.activitys.AppContext;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.dordero.view.BaseViewHolder;
import com.bhc.mapper.R;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.manager.DBDataCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.model.Entry;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.ShowPictureActivity;
import zuo.biao.library.ui.TopMenuWindow;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.ImageLoaderUtil;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.StringUtil;

/**
 * 相册一览画面
 */
public class PhotoAlbumActivity extends BaseActivity implements AlertDialog.OnDialogButtonClickListener {
	private static  final  String TAG = "SelectIconActivity";
	/**
	 * Set from the INTENT_PHOTOALBUM_SELECT extra; when true the right menu is hidden and a tap
	 * returns the chosen path instead of opening the viewer.
	 */
	boolean _onlyselect=false;
	
	/**
	 * Request codes that onActivityResult switches on to tell the top menu result from the camera
	 * result.
	 */
	private final int REQUEST_TO_TOP_MENU = 30;
	private final int REQUEST_CODE_CAMERA = 18;

	String EXDIR0 = Start.RUNDIR + "/HCMap_EX/image/";
	String EXDIR1 = "/mnt/sdcard2/BHCMapper/HCMap_EX/image/";

	public static final String INTENT_PHOTOALBUM_SELECT ="INTENT_PHOTOALBUM_SELECT";
	public static final String RESULT_PICTURE_PATH ="RESULT_PICTURE_PATH";
	
	/**获取到Activity实例的Intent
	 * @param context
	 * @return
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, PhotoAlbumActivity.class);
	}
	public static Intent createIntentSelect(Context context) {
		// Starts the album in select mode; the caller receives the chosen file path under
		// RESULT_PICTURE_PATH together with RESULT_OK.
		return new Intent(context, PhotoAlbumActivity.class).putExtra(INTENT_PHOTOALBUM_SELECT, true);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoalbum_activity);
		intent = getIntent();
		// Keeps false as the default when the extra is absent, as with createIntent.
		_onlyselect = intent.getBooleanExtra(INTENT_PHOTOALBUM_SELECT,_onlyselect);

		// initView must run first, because initEvent and the callback in initData use the grid and
		// button it looks up.
		initView();
		initData();
		initEvent();
	}

	// UI绑定和控件设置 <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	private GridView lvPhoneGird;
	private Button bt_pic_do;
	private GridAdapter adapter;

	@Override
	public void initView() {

		autoSetTitle();
		lvPhoneGird = (GridView) findViewById(R.id.lvPhoneGird);
		bt_pic_do = (Button) findViewById(R.id.bt_pic_do);
		// With the menu hidden, the camera and edit actions cannot be reached in select mode.
		if(_onlyselect){
			findViewById(R.id.iv_rightmenu).setVisibility(View.GONE);
		}
	}

	/**
	 * Creates the adapter on the first load so later rescans reuse it; every refresh also rebuilds
	 * hashMap with each index unchecked.
	 */
	private void setList(List<Entry<Integer, String>> list) {
		if (adapter == null) {
			adapter = new GridAdapter(context);
			lvPhoneGird.setAdapter(adapter);
		}

		adapter.refresh(list);
	}

	// UI绑定和设置 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

	// 数据处理 <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	private List<String> picFilelist = new ArrayList<String>();
	private List<String> scanFilelist = new ArrayList<String>();
	private List<Entry<Integer, String>> list;
	/**
	 * Builds one entry per scanned path, whose key is the path index and whose value is empty; for
	 * example three pictures give keys 0, 1 and 2, which getView and doFounc map back to
	 * picFilelist.
	 */
	protected List<Entry<Integer, String>> getList() {
		list = new ArrayList<Entry<Integer, String>>();

		for (int i = 0; i < picFilelist.size(); i++) {
			list.add(new Entry<Integer, String>(i,""));//不使用指定图标,只用数组下标
		}

		return list;
	}

	@Override
	public void initData() {
		// The scan fills a fresh list that replaces picFilelist on the UI thread, so a rescan after
		// a capture or deletion never appends the same paths again.
		showProgressDialog(R.string.loading);
		// The recursive scan runs off the UI thread; the progress dialog stays up until the
		// UI-thread runnable has handed the new list to the adapter.
		runThread(TAG + "initData", new Runnable() {
			@Override
			public void run() {

				final List<String> found = new ArrayList<String>();
				synchronized (PhotoAlbumActivity.this) {
					scanFilelist = found;
					seachPic(Environment.getExternalStorageDirectory() + "/DCIM/");
				}

				runUiThread(new Runnable() {
					public void run() {
						picFilelist = found;
						list = getList();
						dismissProgressDialog();
						setList(list);
					}
				});

			}
		});

	}

	@Override
	public void initEvent() {
		lvPhoneGird.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The entry key is passed on rather than the position; getList makes them equal.
				doFounc((Integer) ((Entry<Integer, String>)adapter.getItem(position)).getKey());
			}
		});
	}

	/**
	 * In edit mode it flips the check for the tapped index and labels the action button Delete if
	 * any index is still checked, or Cancel if none is. Otherwise it stores the index in _select,
	 * which onActivityResult reads later. It then reads the photo's EXIF position and either
	 * returns the path in select mode or opens the viewer, telling it whether that position is
	 * valid.
	 */
	private void doFounc(Integer key) {

		if (mIsEdit&&hashMap!=null) {//true=编辑模式  false=查看模式
			//设置状态
			boolean isCheck=hashMap.get((Integer)key);
			hashMap.put((Integer)key, !isCheck);
			if(adapter!=null)
				adapter.notifyDataSetChanged();			//需要刷新
			
			boolean isDelete=false;
			// Stops at the first checked index found.
			for(int i=0;i<picFilelist.size();i++){
				if(hashMap.get(i)){
					isDelete=true;
					break;
				}
			}
			
			if(isDelete){
				bt_pic_do.setText(getString(R.string.delete));
			}else{
				bt_pic_do.setText(getString(R.string.cancel));
				
			}

		} else {//查看模式
			
			_select = key;
			adapter.notifyDataSetChanged();//需要刷新
			String picPath = picFilelist.get(_select);
			if (StringUtil.isFilePath(picPath))	{
				LonLat ll=Utils.getExifLonLat(picPath);
				boolean  _isGPSinexif=ll.IsValid();
				if(_onlyselect){
					setResult(RESULT_OK, new Intent().putExtra(RESULT_PICTURE_PATH,picPath));
					finish();
				}else
				toActivity(ShowPictureActivity.createIntent2(context, picPath,_isGPSinexif),0);
			}
		}
	}

	@Override
	public void onForwardClick(View v) {
		// Opens the top menu of photo actions; its chosen position comes back under
		// REQUEST_TO_TOP_MENU, where 0 takes a photo and 1 enters edit mode.
		toActivity(TopMenuWindow.createIntent(context, getResources().getStringArray(R.array.top_menu_photo)),REQUEST_TO_TOP_MENU,false);

	}

	@Override
	public void onReturnClick(View v) {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back reports RESULT_OK and closes, the same as the return button.
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_OK);
			finish();
			return true;

		case KeyEvent.KEYCODE_3:
			break;
		default:
			break;
		}
		
		// Any other key redraws the grid, so the focus frame drawn in getView follows the grid's
		// selected item.
		adapter.notifyDataSetChanged();
		
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Index of the last picture tapped outside edit mode; it starts at 0.
	 */
	private int _select = 0;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Result code 106 is handled before the request-code switch, whichever activity sent it.
		// The EXIF position of the photo at _select becomes a new marker WayPoint in DBDataCenter,
		// the route and trail targets are cleared, and 106 is passed on to this activity's caller.
		// Without a valid position only a toast is shown and the album stays open.
		if (resultCode == 106) {
			
			// Keeps _select inside the current list, which can be shorter after a rescan.
			if (_select >= 0&&_select<picFilelist.size()) {
				String picPath =picFilelist.get(_select);

				//获取照片经纬度
				LonLat ll=Utils.getExifLonLat(picPath);
				boolean  _isGPSinexif = ll.IsValid();
				if (_isGPSinexif) {
					DBDataCenter.getInstance().makerNavi = new WayPoint();
					DBDataCenter.getInstance().makerNavi.setLL(ll);
					DBDataCenter.getInstance().routeNavi = null;
					DBDataCenter.getInstance().wayTrailNavi = null;
					setResult(106);
					finish();
				} else {
					showShortToast(getString(R.string.czpmyjwd));
				}


			}
			return;
		}

		switch (requestCode) {
		case REQUEST_TO_TOP_MENU:
			if (data != null) {
				
				// A missing extra gives -1, which falls to the default branch.
				int position = data.getIntExtra("RESULT_POSITION", -1);

				switch (position) {
				case 0:
					selectPicFromCamera();
					break;
				case 1:
					onToEdit();
					break;
				default:
					break;
				}

			}
			break;

		case REQUEST_CODE_CAMERA:
			// The camera writes to cameraFile, passed as EXTRA_OUTPUT. Only when that file exists
			// is the device's current position written into its EXIF data and the album rescanned,
			// so a cancelled capture changes nothing.
			if (cameraFile != null && cameraFile.exists()) {
				String picPath = cameraFile.getAbsolutePath();//指定位置的照片
				LonLat currentLonLat = SysUtils.getInstance().getLL();

				Utils.writeLatLonIntoJpeg(picPath, currentLonLat.GetLat(), currentLonLat.GetLon());

				initData();
			}

			break;


		default:
			break;
		}
	}

	/**
	 * Edit mode needs at least one picture; entering it shows the edit controls and clears all
	 * checks, which also sets the button text to Cancel.
	 */
	private void onToEdit() {
		if(picFilelist.size() < 1){
			showShortToast(getString( R.string.swtpksc));
			return;
		}
		mIsEdit = true;
		findViewById(R.id.ctrl_pic_edit).setVisibility(View.VISIBLE);
		selectAll(false);
	}

	private File cameraFile;
	public void selectPicFromCamera() {

		if (!CommonUtil.isExitsSdcard()) {
			showShortToast("SD卡不存在，不能拍照");
			return;
		}
		// The photo is named photo plus the current milliseconds plus .jpg under DCIM, so it lies
		// inside the scanned tree and appears after the rescan; mkdirs creates DCIM if it is
		// missing.
		String path =Environment.getExternalStorageDirectory() + "/DCIM";
		intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		//该照片的绝对路径 
		cameraFile = new File(path, "photo" + System.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		toActivity(intent, REQUEST_CODE_CAMERA);
	}

	/** 
	 * 递归扫描目录下的图片文件
	 */  
	private void seachPic(String str) {
		// Depth-first walk that adds paths to scanFilelist in listFiles order; listFiles gives null
		// for a missing or unlistable folder, which ends that branch.
		File[] allFiles = new File(str).listFiles();
			if(allFiles==null)return;
		
		for (int i = 0; i < allFiles.length; i++) {
			String fName = allFiles[i].getName();
			//如果当前是文件夹，进入递归扫描文件夹中的文件
			if (allFiles[i].isDirectory()) {
				seachPic(allFiles[i].getPath());
			} else {//非文件夹
				//文件扩展名
								if (fName.contains(".jpg") 
										||fName.contains(".jpeg") 
										||fName.contains(".png")) {
									// The test looks for the lower-case extension anywhere in the
									// file name, not only at its end.
									scanFilelist.add(allFiles[i].getPath());
								}
			}
		}
	}

	//控制图UI 控制按钮
	private HashMap<Integer,Boolean> hashMap;
	@Override
	public Activity getActivity() {
		return this;
	}

	public void onSelectAll(View v) {
		selectAll(true);
	}
	public void onSelectAllNO(View v) {
		selectAll(false);
	}
	/**
	 * Resets hashMap so every index gets the same flag, creating the map if needed, and sets the
	 * button to Delete when all are checked or Cancel when none are.
	 */
	public void selectAll(boolean flog){//状态切换,选择或不选择
		if(hashMap==null)hashMap=new HashMap<Integer, Boolean>();
		hashMap.clear();
		if(picFilelist != null){
			for(int i=0;i<picFilelist.size();i++){
				hashMap.put(i, flog);
			}
		}
		
		if(adapter!=null)
			adapter.notifyDataSetChanged();
		
		if(flog){
			bt_pic_do.setText(getString(R.string.delete));
		}else{
			bt_pic_do.setText(getString(R.string.cancel));
		}
	}
	
	private boolean mIsEdit = false;//是否为编辑模式
	/**
	 * If any index is checked, it asks for confirmation with request code 0, which
	 * onDialogButtonClick routes to delSelected. With nothing checked, the button acts as Cancel
	 * and leaves edit mode.
	 */
	public void onDelSelected(View v) {//删除选定
		

		boolean needTo=false;
		for(int i=0;i<picFilelist.size();i++){
			if(hashMap.get(i)){
				needTo=true;
				break;
			}
		}
		if(needTo)
			new AlertDialog(context,getString( R.string.wxts), "确定删除选择的图片？",true, 0,this).show();
		else{
			mIsEdit = false;
			findViewById(R.id.ctrl_pic_edit).setVisibility(View.GONE);
			if(adapter!=null)
				adapter.notifyDataSetChanged();
			
		}
	}
	/**
	 * Collects the checked paths before deleting anything, so the indices still match hashMap
	 * while it is read; the album is rescanned only if at least one file was actually deleted.
	 */
	private void delSelected() {
		mIsEdit = false;
		findViewById(R.id.ctrl_pic_edit).setVisibility(View.GONE);
		showShortToast(getString(R.string.deleteok));

		boolean needTo=false;
		List<String> _tmplist = new ArrayList<String>();

		for(int i=0;i<picFilelist.size();i++){
			if(hashMap.get(i)){
				_tmplist.add(picFilelist.get(i));
			}
		}
		
		for(int i=0;i<_tmplist.size();i++){
			File file = new File(_tmplist.get(i));//选定的列表
			if(file!=null&&file.exists()&&file.isFile()){
				if (file.delete()) {
					needTo = true;
				}
			}
		}

		if (needTo) {//只刷新列表
			initData();
		}
	}
	/*
	 * 对话框点击事件
	 */
	@Override
	public void onDialogButtonClick(int requestCode, boolean isPositive) {
		// The negative button leaves the checks and edit mode as they are.
		if(!isPositive)return;//取消
		
		if(requestCode==0)delSelected();//删除 
		
	}
	// 数据处理 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

	// /////////////////////////////////////////////////////////////////////////////////////////
	// Adapter 内部类 <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

	public class GridAdapter extends BaseAdapter<Entry<Integer, String>> {
		private final String TAG = "GridAdapter";

		private int layoutRes;

		public GridAdapter(Activity context) {
			this(context, R.layout.pic_grid_item);
		}


		public GridAdapter(Activity context, int holderLayoutRes) {
			super(context);
			setLayoutRes(holderLayoutRes);
		}

		public void setLayoutRes(int layoutRes) {
			this.layoutRes = layoutRes;
		}

		//“有名字”模式

		private boolean hasName = false;//是否有名字

		public GridAdapter setHasName(boolean hasName) {
			this.hasName = hasName;
			return this;
		}

		//“可勾选”模式

		private boolean hasCheck = true;//是否可勾选

		public GridAdapter setHasCheck(boolean hasCheck) {
			this.hasCheck = hasCheck;
			return this;
		}
		public int selectedCount = 0;

		/**
		 * Reads the shared hashMap by position; when hasCheck is false it logs and reports
		 * unchecked.
		 */
		public boolean getItemChecked(int position) {
			if (hasCheck == false) {
				Log.e(TAG, "<<< !!! hasCheck == false  >>>>> ");
				return false;
			}
			return hashMap.get((Integer) position);
		}

		public void setItemChecked(int position, boolean checked) {
			if (hasCheck == false) {
				Log.e(TAG, "<<< !!! hasCheck == false >>>>> ");
				return;
			}
			hashMap.put((Integer) position, checked);
			notifyDataSetChanged();
		}

		/**
		 * Inflates or reuses a cell and loads the picture for the entry's index. The focus frame
		 * is shown only for the grid's selected item on 240x320 screens, and in edit mode a
		 * checked or unchecked icon-font glyph is shown.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(layoutRes,
						parent, false);
			}

			ImageView iv_item = (ImageView) BaseViewHolder.get(convertView, R.id.iv_item);
			TextView tv_focus = (TextView) BaseViewHolder.get(convertView, R.id.tv_focus);
			TextView iv_check = (TextView) BaseViewHolder.get(convertView, R.id.iv_check);
			iv_check.setTypeface(AppContext.getInstances().getIconfont());
			
			Entry<Integer, String> entry = (Entry<Integer, String>) getItem(position);

			Integer picIndex=(Integer) (entry.getKey());
			// An index past the end of the path list returns the cell without loading an image.
			if(picIndex>=picFilelist.size()){
				return convertView;
			}
			
			ImageLoaderUtil.loadImage(iv_item, picFilelist.get(picIndex));

			
			if (lvPhoneGird.getSelectedItemPosition() == position&&SysUtils.getInstance().is240x320) {// 选择项背景
				tv_focus.setVisibility(View.VISIBLE);
			}else{
				tv_focus.setVisibility(View.GONE);

			}
			
			if (mIsEdit) {
				//true=编辑模式  false=查看模式
				if(getItemChecked(position)){
					iv_check.setText(R.string.fonticon_xz);
				}else{
					iv_check.setText(R.string.fonticon_wxz);
				}
				iv_check.setVisibility(View.VISIBLE);
			}else{
				iv_check.setVisibility(View.GONE);
			}


			
			return convertView;
		}

		/**
		 * initList gives every index a false check, so selectedCount always comes out 0 here
		 * before the grid is redrawn.
		 */
		@Override
		public synchronized void refresh(List<Entry<Integer, String>> list) {
			if (list != null) {

				initList(list);
				selectedCount = 0;
				for (int i = 0; i < this.list.size(); i++) {
					if (getItemChecked(i)) {
						selectedCount++;
					}
				}
			}

			notifyDataSetChanged();
		}

		@SuppressLint("UseSparseArrays")
		private void initList(List<Entry<Integer, String>> list) {
			this.list = list;

			if (hasCheck) {
				// Replaces the activity's map, so checks made before a rescan are dropped.
				PhotoAlbumActivity.this.hashMap = new HashMap<Integer, Boolean>();

				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						hashMap.put(i, false);
					}
				}

			}
		}
	}
	// Adapter 内部类 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

}

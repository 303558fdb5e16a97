/*
 * The import screen, counterpart of DaochuActivity: lists the GPX, KML and KMZ files in
 * IECenter.EXDIR_GPX and EXDIR_KML with a check box each, imports the ticked ones through IECenter
 * on a worker thread and shows the counts in a dialog whose OK closes the screen with RESULT_OK.
 * Importing with nothing ticked only shows a toast.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.util.SysUtils;
import com.dordero.view.BaseViewHolder;
import com.bhc.mapper.R;
import com.zenletia.database.manager.IECenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.ui.AlertDialog;

/**
 * 导入
 */
public class DaoruActivity extends BaseActivity implements View.OnClickListener, AlertDialog.OnDialogButtonClickListener {
	public static Intent createIntent(Context context) {
		return new Intent(context, DaoruActivity.class);
	}

	/**
	 * Prefix of the name passed to runThread for the import job.
	 */
	private final String TAG = DaoruActivity.class.getSimpleName();
	private ListView lv_all;
	private Button bt_selectall;

	/** 数据目录中的GPX/KML/KMZ文件及其勾选状态 */
	private ArrayList<File> mFileList = new ArrayList<File>();
	/**
	 * Parallel to mFileList: mChecked[i] is the tick for mFileList.get(i). initData replaces it
	 * with an all-false array of the new size.
	 */
	private boolean[] mChecked = new boolean[0];
	private DemoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daoru_activity);
		// initView must run first, because initData and initEvent use the lv_all and bt_selectall
		// views it looks up.
		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		lv_all = (ListView) findViewById(R.id.lv_all);
		bt_selectall = (Button) findViewById(R.id.bt_selectall);
		((TextView) findViewById(R.id.tv_info)).setText(getString(R.string.daoru_about) + "\n"
				+ IECenter.EXDIR_GPX + "\n" + IECenter.EXDIR_KML);
	}

	/** 0:GPX 1:KML 2:KMZ -1:其它 */
	private static int fileType(String name) {
		// Case is ignored under a fixed locale, so "Route.KML" gives 1 and "a.txt" gives -1.
		String n = name.toLowerCase(Locale.US);
		return n.endsWith(".gpx") ? 0 : n.endsWith(".kml") ? 1 : n.endsWith(".kmz") ? 2 : -1;
	}

	@Override
	public void initData() {
		mFileList.clear();
		// The GPX folder is listed first, then the KML folder. Any supported extension is accepted
		// in either folder, and each folder is sorted by path.
		for (String dir : new String[] { IECenter.EXDIR_GPX, IECenter.EXDIR_KML }) {
			File[] files = new File(dir).listFiles();
			// listFiles returns null for a missing or unreadable folder, and that folder is
			// skipped.
			if (files == null) continue;
			Arrays.sort(files);
			for (File f : files) {
				if (f.isFile() && fileType(f.getName()) >= 0) mFileList.add(f);
			}
		}
		mChecked = new boolean[mFileList.size()];
		// The adapter is created once; later calls only refresh it.
		if (adapter == null) {
			adapter = new DemoAdapter(context);
			lv_all.setAdapter(adapter);
		}
		adapter.refresh(mFileList);
		// All ticks were just cleared, so the button returns to its select-all label.
		bt_selectall.setText(getString(R.string.selectall));
		if (mFileList.size() < 1) {
			showShortToast(getString(R.string.daoru_toast_1));
		}
	}

	@Override
	public void initEvent() {
		findViewById(R.id.bt_daoru).setOnClickListener(this);
		bt_selectall.setOnClickListener(this);
		lv_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions match the indices into mChecked, so toggling and then redrawing
				// updates that row's check box.
				mChecked[position] = !mChecked[position];
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_daoru:
			onDaoru();
			break;
		case R.id.bt_selectall:
			onSelectAll();
			break;
		}
	}

	/** 有未勾选的就全选，否则全不选 */
	private void onSelectAll() {
		// With ticks [true, false], all becomes true and every file is ticked; with [true, true],
		// every tick is cleared. An empty list keeps the select-all label.
		boolean all = false;
		for (boolean b : mChecked) {
			if (!b) all = true;
		}
		Arrays.fill(mChecked, all);
		bt_selectall.setText(getString(all ? R.string.selectallno : R.string.selectall));
		adapter.notifyDataSetChanged();
	}

	private void onDaoru() {
		final ArrayList<File> list = new ArrayList<File>();
		// Ticked files keep their order in the list.
		for (int i = 0; i < mChecked.length; i++) {
			if (mChecked[i]) list.add(mFileList.get(i));
		}
		if (list.size() < 1) {
			showShortToast(getString(R.string.daoru_toast_0));
			return;
		}

		showProgressDialog(R.string.loading);
		// Imports run off the UI thread and work on list, a final local copy of the ticked files.
		runThread(TAG + "daoruData", new Runnable() {
			@Override
			public void run() {
				// Totals per kind, in the order the dialog shows them: points, lines, tracks.
				final int[] sum = new int[3];
				final StringBuilder failed = new StringBuilder();
				for (File f : list) {
					String path = f.getPath();
					int type = fileType(path);
					// Only files of type 0, 1 or 2 reach this list, so every file that is not GPX
					// or KML goes to importKMZ.
					int[] n = type == 0 ? IECenter.getInstance().importGPX(path)
							: type == 1 ? IECenter.getInstance().importKML(path) : IECenter.getInstance().importKMZ(path);
					// A null result marks the file as failed: its name is listed and it adds
					// nothing to the totals.
					if (n == null) {
						failed.append("\n").append(f.getName());
						continue;
					}
					// Each importer result must hold at least three counts.
					for (int i = 0; i < 3; i++) sum[i] += n[i];
				}
				// The dialog has to be shown on the UI thread, so the results are handed back
				// there.
				runUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						String info = getString(R.string.daoru_toast_2)
								+ "\n" + getString(R.string.navipt) + "：" + sum[0]
								+ "\n" + getString(R.string.naviline) + "：" + sum[1]
								+ "\n" + getString(R.string.navitrack) + "：" + sum[2];
						if (failed.length() > 0) {
							info += "\n导入失败：" + failed;
						}
						// Request code 0 is the value onDialogButtonClick checks before it closes
						// the screen.
						new AlertDialog(context, getString(R.string.daoru), info, false, 0, DaoruActivity.this).show();
					}
				});
			}
		});
	}

	@Override
	public void onDialogButtonClick(int requestCode, boolean isPositive) {
		// Any other button or request code leaves the screen open.
		if (isPositive && requestCode == 0) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	public class DemoAdapter extends BaseAdapter<File> {
		public DemoAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.daoru_view, parent, false);
			}
			CheckBox iv_check = (CheckBox) BaseViewHolder.get(convertView, R.id.iv_check);
			TextView tv_name = (TextView) BaseViewHolder.get(convertView, R.id.tv_name);
			TextView tv_time = (TextView) BaseViewHolder.get(convertView, R.id.tv_time);

			File f = getItem(position);
			tv_name.setText(f.getName());
			// The size rounds up to whole KB: 1 byte and 1024 bytes both show 1KB, 1025 bytes
			// shows 2KB and an empty file shows 0KB.
			tv_time.setText(SysUtils.getInstance().getTimeStr(f.lastModified()) + "  " + (f.length() + 1023) / 1024 + "KB");
			// The check box only mirrors mChecked; ticks change through the list item click.
			iv_check.setChecked(mChecked[position]);
			return super.getView(position, convertView, parent);
		}
	}
}

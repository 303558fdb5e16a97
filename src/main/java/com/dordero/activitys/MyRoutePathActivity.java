/*
 * Lists saved route plans from the RoutePlanDataHandle singleton and lets the user load, rename,
 * delete or clear them. The handle is loaded in onCreate and closed in onDestroy, so every list,
 * load and edit call in between relies on it staying open. Tapping a row copies that plan's points
 * into the handle as a start and destinations, then finishes with result code 604. Renaming goes
 * through EditImeActivity and comes back in onActivityResult, which needs the row index saved in
 * mEditPathIndex before the edit screen opens.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.adapters.MyRoutePathItemAdapter;
import com.dordero.model.HistoryData;
import com.dordero.model.RoutePlanDataHandle;
import com.dordero.model.RoutePlanIndex;
import com.bhc.mapper.R;

import java.util.ArrayList;

public class MyRoutePathActivity extends Activity implements
		MyRoutePathItemAdapter.PoiItemListener {
	private ListView mListView;
	private MyRoutePathItemAdapter mListAdapter;
	/**
	 * Set from the "isLoadPath" extra and passed to the adapter; when true, the clear-all button
	 * is hidden and the title changes.
	 */
	private boolean mIsLoadPath = false;
	private int mSelectIndex = -1;
	/**
	 * Row being renamed, kept across the trip to EditImeActivity because the edited text comes
	 * back without an index.
	 */
	private int mEditPathIndex;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
			mIsLoadPath = bundle.getBoolean("isLoadPath", false);

		setContentView(R.layout.activity_myroutepath);
		TextView titleTxV = (TextView) this.findViewById(R.id.title);
		titleTxV.setText(R.string.myjourney_menu_item1_text);

		mListView = (ListView) this.findViewById(R.id.listview);
		mListView.setVerticalScrollBarEnabled(false);

		// Must run before updateList below, which reads the index list from this handle.
		RoutePlanDataHandle.getInstance().load(this);
		// init data
		mListAdapter = new MyRoutePathItemAdapter(this);
		mListAdapter.setListener(this);
		mListAdapter.setIsLoadPath(mIsLoadPath);
		mListView.setAdapter(mListAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1,
					int position, long arg3) {
				// 单击列表项事件
				onLoadRoute(position);
			}
		});

		if (mIsLoadPath) {
			ImageButton imBtn = (ImageButton) findViewById(R.id.clear_btn);
			imBtn.setVisibility(View.GONE);
			titleTxV.setText(R.string.myjourney_load_text);
		}
		updateList();
	}

	@Override
	protected void onDestroy() {
		RoutePlanDataHandle.getInstance().close();
		super.onDestroy();
	}

	/**
	 * Re-reads the whole index table from the handle instead of patching the adapter, so it is
	 * called after every delete, clear and rename.
	 */
	private void updateList() {
		ArrayList<RoutePlanIndex> indexTable = RoutePlanDataHandle
				.getInstance().getRoutePlanIndexList();
		mListAdapter.setData(indexTable);
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * The first point becomes the start and the rest become destinations in order, so a plan with
	 * 3 points gives one start and 2 destinations. A null or empty plan returns without setting a
	 * result or finishing.
	 */
	protected void onLoadRoute(int index) {
		RoutePlanIndex data = mListAdapter.getData(index);
		ArrayList<HistoryData> ret = RoutePlanDataHandle.getInstance().loadRoutePlan(data);
		if (ret == null)return;
		
		int count = ret.size();
		if (count <= 0)
			return;
		//导入导航点
		RoutePlanDataHandle.getInstance().setStart(ret.get(0));
		// Old destinations are cleared first so the loaded plan replaces the current one rather
		// than extending it.
		RoutePlanDataHandle.getInstance().clearDests();
		for(int i=1; i<count; i++)
		{
			RoutePlanDataHandle.getInstance().addDest(ret.get(i));
		}
        //返回结果
	    setResult(604);
	    finish();
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	public void onEditinfo(int index) {
		mEditPathIndex = index;
		String str = mListAdapter.getData(index).getName();
		Intent intent = new Intent(this, EditImeActivity.class);
		intent.putExtra("editstring", str);
		// 页面起始标题
		intent.putExtra("title", getString(R.string.edit_myroutename_title_text));
		startActivityForResult(intent, 0);
	}

	@Override
	public void onDelete(int index) {
		mSelectIndex = index;
		// Captured now, so the confirmed delete acts on the row that was clicked.
		final RoutePlanIndex data = mListAdapter.getData(index);

		new AlertDialog.Builder(MyRoutePathActivity.this)
				.setTitle(getString(R.string.myjourney_menu_item1_text))
				.setMessage(getString(R.string.myroutepath_isclearone_text))
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								RoutePlanDataHandle.getInstance().deleteRoutePlan(data);
								updateList();
							}
						})
				.setNegativeButton(getString(R.string.cancel), null).show();
	}
	
	public void onClear(View v) {
		new AlertDialog.Builder(MyRoutePathActivity.this)
				.setTitle(getString(R.string.dlg_title))
				.setMessage(getString(R.string.myroutepath_isclearall_text))
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								RoutePlanDataHandle.getInstance().removeAllRoutePlan();
								updateList();
							}
						})
				.setNegativeButton(getString(R.string.cancel), null).show();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 103 is handled; the new name is read from EditImeActivity's static
		// getter, not from the returned Intent.
		if (resultCode == 103) {
			String string = EditImeActivity.getEditResult();
			// edit result
			RoutePlanIndex routePlanIndex = mListAdapter.getData(mEditPathIndex);
			RoutePlanDataHandle.getInstance()
					.editRoutePlanName(routePlanIndex, string);
			updateList();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}

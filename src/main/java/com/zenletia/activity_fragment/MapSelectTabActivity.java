/*
 * Hosts map selection as a two-tab activity: tab 1 shows the offline list, and any other position
 * shows the online list. Each fragment receives this activity's handler. A top-right menu button
 * opens TopMenuWindow with the top_menu_mapselecttab items, and choosing row 0 opens
 * MapSettingActivity. D-pad left and right switch tabs, and a closing bottom drag finishes the
 * activity.
 */
package com.zenletia.activity_fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bhc.mapper.R;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.base.BaseTabActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.TopMenuWindow;

public class MapSelectTabActivity extends BaseTabActivity implements View.OnClickListener
, OnBottomDragListener
, AlertDialog.OnDialogButtonClickListener
{
	private final String TAG = "MapSelectTabActivity";

	public static Intent createIntent(Context context) {
		return new Intent(context, MapSelectTabActivity.class);
	}


	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Hands the bundle and this activity to the base onCreate, then runs initView, initData
		// and initEvent in that order.
		super.onCreate(savedInstanceState, this);
		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		super.initView();

		//顶部菜单
		addTopRightButton(newTopRightImageView(context, R.drawable.btn_menu_selector))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started with REQUEST_TO_TOP_MENU so onActivityResult can recognise which menu
				// row was chosen.
				toActivity(TopMenuWindow.createIntent(context, getResources()
						.getStringArray(R.array.top_menu_mapselecttab)), REQUEST_TO_TOP_MENU, false);
			}
		});

	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	@Nullable
	public String getTitleName() {
		return getString(R.string.mapselecttab_titlte);
	}

	@Override
	protected String[] getTabNames() {
		return getResources().getStringArray(R.array.top_bar_mapselecttab);
	}

	@Override
	protected Fragment getFragment(int position) {
		BaseFragment fragment;
		// default shares the case 0 branch, so any position other than 1 yields the online list.
		switch (position) {
		default:
		case 0:

			MapOnlineListFragment fm0 = MapOnlineListFragment.createInstance();
			fragment = fm0;
			fm0.setFatherHandler(mHandler);
			break;
		case 1:
			MapofflineListFragment fm1 = MapofflineListFragment.createInstance();
			fragment = fm1;
			fm1.setFatherHandler(mHandler);
			break;
		}

		// Keeps any existing arguments and otherwise attaches an empty Bundle, so the fragment
		// never has null arguments.
		Bundle bundle = fragment.getArguments();
		fragment.setArguments(bundle != null ? bundle : new Bundle());
		return fragment;
	}

	@Override
	public void initEvent() {
		super.initEvent();
		topTabView.setOnTabSelectedListener(this);
	}

	/**底部拖拽回调
	 * @param open
	 */
	@Override
	public void onDragBottom(boolean open) {
		// Only a closing drag (open is false) finishes the activity; an opening drag is ignored.
		if(open){
			return;
		}
		finish();
	}


	@Override
	public void onTabSelected(TextView topTabView, int currentIndex,
			int lastIndex) {
		super.onTabSelected(topTabView, currentIndex, lastIndex);
	}

	/**左右方向键切换标签
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// 21 and 22 are the Android D-pad left and right key codes. Each switches only from the
		// other tab, so left on tab 0 does nothing, and selectUI plus selectFragment keep the tab
		// bar and the shown fragment in step.
		switch (keyCode) {
		case 21:

			if (currentPosition == 1) {
				topTabView.selectUI(0);
				selectFragment(0);
			}

			break;
		case 22:
			if (currentPosition == 0) {
				topTabView.selectUI(1);
				selectFragment(1);
			}
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}




	/**
	 * This handler is the one passed to both fragments in getFragment.
	 */
	@SuppressLint("HandlerLeak")
	private 	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	private static final int REQUEST_TO_TOP_MENU = 30;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored. position falls back to -1 when the extra is missing, and
		// -1 matches no menu row.
		if (resultCode != RESULT_OK) {
			return;
		}

		if (requestCode == REQUEST_TO_TOP_MENU && data != null) {
			int position = data.getIntExtra("RESULT_POSITION", -1);

			if (position == 0) {// 设置
				onMapsetting();
			}
		}
	}

	private void onMapsetting() { 
		toActivity(MapSettingActivity.createIntent(context), 1);
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onDialogButtonClick(int requestCode, boolean isPositive) {

		if (isPositive == false) {
			return;
		}
	}


	/**获取activity
	 */
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	@Nullable
	public String getForwardName() {
		return "";
	}

	@Override
	@Nullable
	public String getReturnName() {
		return "";
	}


}

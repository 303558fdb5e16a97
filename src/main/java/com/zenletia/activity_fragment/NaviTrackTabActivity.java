/*
 * Shows one way trail from DBDataCenter.wayTrailEdit in three tabs: info, map and chat, each
 * fragment built lazily by getFragment. From a top menu it can rename the trail, delete or clear
 * it, start forward or reverse navigation along it, export it to GPX or SHP, share the GPX file,
 * or open map download. Navigation and deletion hand off to the caller through result codes 106
 * and 125, after DBDataCenter and the map engine in Start are updated. D-pad and volume keys are
 * either turned into tab switches or forwarded as message codes to the map fragment's handler.
 */
package com.zenletia.activity_fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dordero.naviframe.Start;
import com.dordero.util.SysUtils;
import com.bhc.mapper.R;
import com.calvavel.JniUtils;
import com.zenletia.database.dbmodel.WayTrail;
import com.zenletia.database.manager.DBDataCenter;
import com.zenletia.database.manager.IECenter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import zuo.biao.library.base.BaseTabActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.EditTextInfoActivity;
import zuo.biao.library.ui.EditTextInfoWindow;
import zuo.biao.library.ui.TopMenuWindow;
import zuo.biao.library.util.StringUtil;

public class NaviTrackTabActivity extends BaseTabActivity implements
		View.OnClickListener, OnBottomDragListener,
		AlertDialog.OnDialogButtonClickListener {
	private final String TAG = "NaviTrackTabActivity";

	/**
	 * True when the edited trail has the same id as DBDataCenter.wayTrailThis. That choice changes
	 * the top menu array, the delete dialog and how navigation copies the trail.
	 */
	private boolean isWayTrailThis = false;

	public static Intent createIntent(Context context) {
		return new Intent(context, NaviTrackTabActivity.class);
	}

	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs initView, initData and initEvent in that order. initView sets up the menu button
		// first, and initData then closes the screen if there is no trail to edit.
		super.onCreate(savedInstanceState, this);
		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		super.initView();

		// The id comparison decides which string array the top-right menu shows. Its positions are
		// then mapped back to actions in onActivityResult.
		if (DBDataCenter.getInstance().wayTrailThis != null
				&& DBDataCenter.getInstance().wayTrailEdit != null
				&& DBDataCenter.getInstance().wayTrailEdit.getId().equals(DBDataCenter
						.getInstance().wayTrailThis.getId()))
			isWayTrailThis = true;

		if (isWayTrailThis)
			addTopRightButton(
					newTopRightImageView(context, R.drawable.btn_menu_selector))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toActivity(
									TopMenuWindow
											.createIntent(
													context,
													getResources()
															.getStringArray(
																	R.array.top_menu_navitracktab2)),
									REQUEST_TO_TOP_MENU, false);
						}
					});
		else
			addTopRightButton(
					newTopRightImageView(context, R.drawable.btn_menu_selector))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toActivity(
									TopMenuWindow
											.createIntent(
													context,
													getResources()
															.getStringArray(
																	R.array.top_menu_navitracktab)),
									REQUEST_TO_TOP_MENU, false);
						}
					});
	}

	@Override
	public void initData() {
		super.initData();

		// Without an edited trail every action below would have nothing to act on, so the screen
		// closes at once.
		if (DBDataCenter.getInstance().wayTrailEdit == null)
			finish();
	}

	@Nullable
	@Override
	public String getTitleName() {
		return getString(R.string.navitrack_titlte);
	}

	@Override
	protected String[] getTabNames() {
		return getResources().getStringArray(R.array.top_bar_navitracktab);
	}

	private final int REQUEST_TO_TOP_MENU = 30;
	private final int REQUEST_TO_EDIT_TEXT_INFO = 23;
	private final int REQUEST_TO_DOWNLOADMAP = 24;
	NaviTrackInfoFragment anviTrackInfoFragment;
	NaviTrackChatFragment naviTrackChatFragment;
	NaviTrackMapFragment naviTrackMapFragment;

	/**
	 * Taken from the map fragment when it is first built. It stays null until tab 1 has been
	 * created, and until then key messages for the map are dropped.
	 */
	Handler mapHandler;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1898:
				onNavi(false);
				break;
			case 1899:
				onNavi(true);
				break;
			}

		}
	};

	@Override
	protected Fragment getFragment(int position) {
		// Position 1 is the map, 2 is the chat and any other value falls back to the info tab.
		// Each fragment is kept in a field so it is built once and reused.
		switch (position) {
		case 1:
			if (naviTrackMapFragment == null) {
				naviTrackMapFragment = NaviTrackMapFragment.createInstance();
				// The map fragment gets mHandler and hands back its own handler. This two-way link
				// is set up only once, when the fragment is first made.
				naviTrackMapFragment.setFatherHandler(mHandler);
				mapHandler = naviTrackMapFragment.getHandler();
			}
			return naviTrackMapFragment;
		case 2:
			if (naviTrackChatFragment == null)
				naviTrackChatFragment = NaviTrackChatFragment.createInstance();
			return naviTrackChatFragment;
		default:
			if (anviTrackInfoFragment == null)
				anviTrackInfoFragment = NaviTrackInfoFragment.createInstance();
			return anviTrackInfoFragment;
		}
	}

	@Override
	public void initEvent() {
		super.initEvent();
		topTabView.setOnTabSelectedListener(this);
	}

	@Override
	public void onDragBottom(boolean rightToLeft) {
		// Only a left-to-right drag closes the screen. A right-to-left drag is ignored.
		if (!rightToLeft) {
			finish();
		}
	}

	@Override
	public void onTabSelected(TextView tvTab, int position, int oldPosition) {
		super.onTabSelected(tvTab, position, oldPosition);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {

		case REQUEST_TO_TOP_MENU:
			if (data == null)
				break;
			// Maps the chosen menu row to an action. Position 7 means reverse navigation and 2
			// means forward; -1, when the extra is missing, matches no case.
			switch (data.getIntExtra("RESULT_POSITION", -1)) {
			case 0:
				editName(true);
				break;
			case 1:
				deleteThis();
				break;
			case 2:
				onNavi(false);
				break;
			case 7:
				onNavi(true);
				break;
			case 3:
				daochu2shp();
				break;
			case 4:
				onDaochu();
				break;
			case 5:
				onShare();
				break;
			case 6:
				onDownloadMap();
				break;
			default:
				break;
			}
			break;

		case REQUEST_TO_EDIT_TEXT_INFO: {
			if (data != null) {
				String name = StringUtil.getTrimedString(data
						.getStringExtra("RESULT_VALUE"));
				// Only the name held in memory on wayTrailEdit is changed here, after trimming.
				// Nothing in this method writes it to the database.
				DBDataCenter.getInstance().wayTrailEdit.setName(name);
				showShortToast(getString(R.string.hjmcyxgw) + name);
			}
		}
			break;
		}

	}

	private void onDaochu() {
		showProgressDialog(R.string.loading);
		runThread("NaviTrackTabActivity" + "daochuData", new Runnable() {
			@Override
			public void run() {
				// Runs on a worker thread. A one-item list is built because export2GPX takes a
				// list of trails, and the dialog is dismissed and the path shown back on the UI
				// thread.
				final ArrayList<WayTrail> trackList = new ArrayList<WayTrail>();
				trackList.add(DBDataCenter.getInstance().wayTrailEdit);

				// The file name is "naviTrack_" plus SysUtils' time string. The shown path is
				// built the same way as the name passed to export2GPX, so the two match only if
				// IECenter writes to EXDIR_GPX under that name.
				String strDate = SysUtils.getInstance().getTimeStr(
						System.currentTimeMillis());
				final String strHJName = "naviTrack_" + strDate;

				final String savePath = IECenter.EXDIR_GPX + strHJName + ".gpx";
				IECenter.getInstance().export2GPX(strHJName, null, null,
						trackList);

				runUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						showTip(savePath);
					}
				});

			}
		});
	}

	void showTip(String savePath) {
		AlertDialog dialogw = new AlertDialog(this, getString(R.string.daochu_cwd), savePath,
				false, 0, NaviTrackTabActivity.this);
		dialogw.show();
	}

	void doShare(String filePath) {
		ArrayList<Uri> arrayList = new ArrayList<Uri>();
		arrayList.add(Uri.fromFile(new File(filePath)));
		Intent shareInt = new Intent(Intent.ACTION_SEND_MULTIPLE);
		shareInt.setType("*/*");
		shareInt.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayList);
		startActivity(shareInt);
	}

	private void onShare() {
		showProgressDialog(R.string.loading);
		runThread("NaviTrackTabActivity" + "daochuData", new Runnable() {
			@Override
			public void run() {
				final ArrayList<WayTrail> trackList = new ArrayList<WayTrail>();
				trackList.add(DBDataCenter.getInstance().wayTrailEdit);
				// The name uses the yyyyMMdd_HHmmss pattern, so two shares in the same second get
				// the same name. The existence check below then reuses the file already written
				// instead of exporting again.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMdd_HHmmss");
				String strDate = formatter.format(new Date(System
						.currentTimeMillis()));
				final String strHJName = "naviTrack_" + strDate;

				final String savePath = IECenter.EXDIR_GPX + strHJName + ".gpx";
				// The GPX folder is created before export when it does not exist.
				File file = new File(IECenter.EXDIR_GPX);
				if (!file.exists())
					file.mkdirs();
				File fileGPX = new File(savePath);
				if (!fileGPX.exists())
					IECenter.getInstance().export2GPX(strHJName, null, null,
							trackList);

				runUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						doShare(savePath);
					}
				});
			}
		});
	}

	void daochu2shp() {
		showProgressDialog(R.string.loading);
		runThread("NaviTrackTabActivity" + "daochuData", new Runnable() {
			@Override
			public void run() {
				final ArrayList<WayTrail> trackList = new ArrayList<WayTrail>();
				trackList.add(DBDataCenter.getInstance().wayTrailEdit);

				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMdd_HHmmss");
				String strDate = formatter.format(new Date(System
						.currentTimeMillis()));
				final String strHJName = "naviTrack_" + strDate;

				// SHP export first writes the trail as GPX, then runs the native converter on that
				// file. The order matters, because the converter reads the GPX path.
				String savePath = IECenter.EXDIR_GPX + strHJName + ".gpx";
				File file = new File(IECenter.EXDIR_GPX);
				if (!file.exists())
					file.mkdirs();
				File fileGPX = new File(savePath);
				if (!fileGPX.exists())
					IECenter.getInstance().export2GPX(strHJName, null, null,
							trackList);

				String root = Environment.getExternalStorageDirectory() + "/SHP/";
				String strSHPDir = null;
				// On 240x320 devices the output goes under external storage at /SHP/. Elsewhere it
				// goes under Start.RUNDIR at /HCMap_EX/SHP/. In both cases a folder named after
				// the export gets its own subfolder.
				if (SysUtils.getInstance().is240x320)
					strSHPDir = root;
				else
					strSHPDir = Start.RUNDIR + "/HCMap_EX/SHP/";

				strSHPDir += strHJName + "/";
				final String fStrSHPDir = strSHPDir;

				file = new File(strSHPDir);
				if (!file.exists())
					file.mkdirs();

				// The command has the form "shp -o <dir><name> <gpx path>". receiveCMD returns 0
				// on success, and any other value is shown in an error toast with its code.
				String cmd = "shp -o " + strSHPDir + strHJName + " "
						+ savePath;
				final int ret = JniUtils.getInstance().receiveCMD(cmd);
				runUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						if (ret == 0)
							finishSHPDaochu(fStrSHPDir);
						else
							finishSHPDaochu("导出异常, ret=" + ret);

					}
				});
			}
		});

	}

	private void finishSHPDaochu(String sz) {
		showShortToast("SHP：" + sz);
	}

	private void onDownloadMap() {
		toActivity(DownloadMapActivity.createIntent(context, 2), REQUEST_TO_DOWNLOADMAP);
	}

	private void deleteThis() {

		// For the current trail the dialog (code 20) offers to clear its points in place. For any
		// other trail the dialog (code 17) only returns result 125 and closes; no deletion happens
		// in this class.
		if (isWayTrailThis)
			new AlertDialog(context, getString(R.string.wxts),
					getString(R.string.qdqkdqhj), true, 20, this).show();
		else
			new AlertDialog(context, "", getString(R.string.qdscchj), true, 17,
					this).show();
	}

	private void editName(boolean useWindow) {
		String name = DBDataCenter.getInstance().wayTrailEdit.getName();

		// With a window the editor also gets the package name. The third argument to toActivity is
		// the inverse of useWindow. The result comes back as REQUEST_TO_EDIT_TEXT_INFO.
		Intent intent = useWindow ? EditTextInfoWindow.createIntent(context, 200, getString(R.string.hjmc), StringUtil.getTrimedString(name),
				getPackageName())
				: EditTextInfoActivity.createIntent(context, 200, getString(R.string.hjmc),
						StringUtil.getTrimedString(name));

		toActivity(intent, REQUEST_TO_EDIT_TEXT_INFO, !useWindow);
	}

	private void onNavi(boolean reverse) {
		// A trail needs at least three track points to navigate. With null or, for example, two
		// points, only a toast appears.
		if (DBDataCenter.getInstance().wayTrailEdit.trackPointList == null
				|| DBDataCenter.getInstance().wayTrailEdit.trackPointList
						.size() < 3) {
			showShortToast(getString(R.string.navitrackmap_navi));
			return;
		}

		// The direction is stored on the trail before any dialog, so the later confirm in
		// onDialogButtonClick uses it too.
		DBDataCenter.getInstance().wayTrailEdit.isReverse = reverse;

		// If a route, another trail navigation or a path in the map engine is already active, the
		// user must confirm through dialog 11 before it is replaced.
		if (DBDataCenter.getInstance().routeNavi != null)
			new AlertDialog(context, "", getString(R.string.qdzzdqhxdhrhachjdh),
					true, 11, this).show();
		else if (DBDataCenter.getInstance().wayTrailNavi != null)
			new AlertDialog(context, "", getString(R.string.qdzzdqhjdhrhachjdh),
					true, 11, this).show();
		else if (Start.getInstance().isHavePath())
			new AlertDialog(context, "", getString(R.string.qdzzdqdhrhksxddh),
					true, 11, this).show();
		else {
			// For the current trail, the map route, start and destination are cleared, and
			// wayTrailNavi becomes a new WayTrail filled by clone from reUpdateWayTrail. Any other
			// trail is used directly as the same object.
			if (DBDataCenter.getInstance().wayTrailThis != null
					&& DBDataCenter.getInstance().wayTrailEdit.getId().equals(DBDataCenter
							.getInstance().wayTrailThis.getId())) {
				Start.getInstance().MapKit().clearRoute();
				Start.getInstance().MapKit().clearNavStart();
				Start.getInstance().MapKit().mNavDest = null;
				Start.getInstance().setHavePath(false);
				DBDataCenter.getInstance().routeNavi = null;
				DBDataCenter.getInstance().makerNavi = null;

				DBDataCenter.getInstance().wayTrailNavi = new WayTrail();
				DBDataCenter.getInstance().wayTrailNavi
						.clone(DBDataCenter.getInstance().reUpdateWayTrail(
								DBDataCenter.getInstance().wayTrailEdit));
			} else
				DBDataCenter.getInstance().wayTrailNavi = DBDataCenter
						.getInstance().wayTrailEdit;
			// Result 106 tells the caller that trail navigation has been set up.
			setResult(106);
			finish();
		}
	}

	@Override
	public void onDialogButtonClick(int requestCode, boolean isPositive) {
		if (!isPositive)
			return;

		// Confirming dialog 11 clears the old route state the same way onNavi does, then sets
		// wayTrailNavi the same way onNavi does.
		if (requestCode == 11) {
			Start.getInstance().MapKit().clearRoute();
			Start.getInstance().MapKit().clearNavStart();
			Start.getInstance().MapKit().mNavDest = null;

			Start.getInstance().setHavePath(false);
			DBDataCenter.getInstance().routeNavi = null;
			DBDataCenter.getInstance().makerNavi = null;
			if (isWayTrailThis) {
				DBDataCenter.getInstance().wayTrailNavi = new WayTrail();
				DBDataCenter.getInstance().wayTrailNavi
						.clone(DBDataCenter.getInstance().reUpdateWayTrail(
								DBDataCenter.getInstance().wayTrailEdit));
			} else
				DBDataCenter.getInstance().wayTrailNavi = DBDataCenter
						.getInstance().wayTrailEdit;
			setResult(106);
			finish();
		} else if (requestCode == 17) {
			setResult(125);
			finish();
		} else if (requestCode == 20) {
			// Dialog 20 resets wayTrailThis, deletes its track points by id through DBDataCenter,
			// and then refreshes the info tab if it has been built.
			if (DBDataCenter.getInstance().wayTrailThis != null) {
				DBDataCenter.getInstance().wayTrailThis.reset();
				DBDataCenter.getInstance().doDeleteWayTrailTP(
						DBDataCenter.getInstance().wayTrailThis.getId());
				if (anviTrackInfoFragment != null)
					anviTrackInfoFragment.refreshInfo();
				showShortToast(getString(R.string.dqhjyqk));
			}
		}
	}

	// 注意监听顺序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the map tab the four D-pad keys are consumed and forwarded to the map. On other tabs
		// they fall through, so onKeyUp can switch tabs.
		if (currentPosition == 1) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				doKeyUp();
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				doKeyDown();
				return true;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				doKeyLeft();
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				doKeyRight();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// If tab 0 has not been built, anviTrackInfoFragment is still null here.
			if (currentPosition == 0)
				anviTrackInfoFragment.doKeyUp();
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// Left and right cycle through the tabs, skipping the map: left goes 2 to 1 and 0 to
			// 2, right goes 0 to 1 and 2 to 0. Tab 1 is handled in onKeyDown.
			if (currentPosition == 2) {
				topTabView.selectUI(1);
				selectFragment(1);
			} else if (currentPosition == 0) {
				topTabView.selectUI(2);
				selectFragment(2);
			}

			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (currentPosition == 0) {
				topTabView.selectUI(1);
				selectFragment(1);
			} else if (currentPosition == 2) {
				topTabView.selectUI(0);
				selectFragment(0);
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// The volume keys are always consumed. Only on 240x320 devices are they forwarded to
			// the map, as codes 2017 and 2016.
			if (!SysUtils.getInstance().is240x320)
				return true;
			if (mapHandler != null)
				mapHandler.sendEmptyMessage(2017);
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (!SysUtils.getInstance().is240x320)
				return true;
			if (mapHandler != null)
				mapHandler.sendEmptyMessage(2016);
			return true;

		// The hardware menu key always opens the top_menu_navitracktab array, whatever
		// isWayTrailThis holds.
		case KeyEvent.KEYCODE_MENU: {
			toActivity(
					TopMenuWindow.createIntent(context, getResources()
							.getStringArray(R.array.top_menu_navitracktab)),
					REQUEST_TO_TOP_MENU, false);
		}
			break;
		}

		return super.onKeyUp(keyCode, event);
	}

	private void doKeyDown() {
		// Each D-pad direction sends its own message code, 2019 to 2022, to the map fragment's
		// handler. The message is sent only while the map tab is showing and its handler exists.
		if (currentPosition == 1 && mapHandler != null)
			mapHandler.sendEmptyMessage(2020);
	}

	private void doKeyUp() {
		if (currentPosition == 1 && mapHandler != null)
			mapHandler.sendEmptyMessage(2019);
	}

	private void doKeyRight() {
		if (currentPosition == 1 && mapHandler != null)
			mapHandler.sendEmptyMessage(2022);
	}

	private void doKeyLeft() {
		if (currentPosition == 1 && mapHandler != null)
			mapHandler.sendEmptyMessage(2021);
	}

	@Override
	public Activity getActivity() {
		return NaviTrackTabActivity.this;
	}

	@Nullable
	@Override
	public String getForwardName() {
		return "";
	}

	@Nullable
	@Override
	public String getReturnName() {
		return "";
	}

}

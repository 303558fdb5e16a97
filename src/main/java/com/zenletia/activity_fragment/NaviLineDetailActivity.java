/*
 * Shows the waypoints of the route handed over in DBDataCenter.routeEdit as a list, with the
 * route's total length and area, and lets the user rename the route, delete or clear waypoints,
 * reorder them, add one from a search screen, open it on the map, or start navigation forward or
 * reversed. The list holds Entry items whose keys index into mRoute.waypointList, so reordering
 * only moves entries until onOrderConfirm writes the new "-"-joined id string back. Three modes
 * share the row click handler and the adapter: mIsEdit (checkbox deletion tracked in hashMap),
 * mIsEditB (reordering around mOrderIndex), and plain viewing. initData reloads on a worker thread
 * and refreshes the list on the UI thread. Child screens answer through onActivityResult by
 * request code, and result code 124 is passed up before this screen closes.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.activitys.AppContext;
import com.dordero.activitys.DMapActivity;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.dordero.view.BaseViewHolder;
import com.bhc.mapper.R;
import com.zenletia.database.dbmodel.Route;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.manager.DBDataCenter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.model.Entry;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.EditTextInfoActivity;
import zuo.biao.library.ui.EditTextInfoWindow;
import zuo.biao.library.ui.ItemDialog;
import zuo.biao.library.ui.PageScroller;
import zuo.biao.library.ui.TopMenuWindow;
import zuo.biao.library.util.StringUtil;

public class NaviLineDetailActivity extends BaseActivity implements
		AlertDialog.OnDialogButtonClickListener,
		ItemDialog.OnDialogItemClickListener {
	/**
	 * Display order of the route; each key is an index into mRoute.waypointList, and every value
	 * is an empty string.
	 */
	private List<Entry<Integer, String>> navilinelist;
	private ListView lvNavilineWp;
	private Button bt_do;
	private Button ctrl_navilinedetail_add;
	private ImageView lv_topbarMenu;
	private DemoAdapter adapter;
	private Route mRoute;
	private final String TAG = "NaviLineDetailActivity";
	/**
	 * True while reorder mode is active; row clicks then open the move dialog instead of the
	 * detail screen.
	 */
	private boolean mIsEditB = false;

	/**
	 * Check flag per row, created by selectAll with one entry for every list position.
	 */
	private HashMap<Integer, Boolean> hashMap;

	public static Intent createIntent(Context context) {
		return new Intent(context, NaviLineDetailActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navilinedetail_activity);
		mRoute = DBDataCenter.getInstance().routeEdit;
		if (mRoute == null) {
			finish();
			return;
		}
		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		autoSetTitle();
		lvNavilineWp = (ListView) findViewById(R.id.lvNavilineWp);
		bt_do = (Button) findViewById(R.id.bt_do);
		ctrl_navilinedetail_add = (Button) findViewById(R.id.ctrl_navilinedetail_add);
		tvBaseTitle.setText(mRoute.getName());
		lv_topbarMenu = (ImageView) findViewById(R.id.lv_topbarMenu);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		tv_area = (TextView) findViewById(R.id.tv_area);
		resetInfo();
	}

	TextView tv_distance;
	TextView tv_area;

	/**
	 * Builds the coordinate list in waypointList order and formats length and area as value plus
	 * unit pairs. Reordering does not change waypointList, so these figures keep the stored order
	 * until onOrderConfirm saves and reloads.
	 */
	void resetInfo() {
		ArrayList<LonLat> lll = new ArrayList<LonLat>();
		for (int i = 0; i < mRoute.waypointList.size(); i++) {
			lll.add(mRoute.waypointList.get(i).getLL());
		}
		double len = Utils.calculateLen(lll);
		double area = Utils.calculateArea(lll);
		String[] ds = SysUtils.getInstance().getDistanceStr((int) len);
		tv_distance.setText(getString(R.string.jl) + ": " + ds[0] + ds[1]);
		String[] a = SysUtils.getInstance().getAreaStr(area);
		tv_area.setText(getString(R.string.mj) + ": " + a[0] + a[1]);
	}

	/**
	 * Creates the adapter on the first call only, then shows the new entries; the add button label
	 * shows the count, e.g. 12 waypoints gives "...12/300）".
	 */
	private void setList(List<Entry<Integer, String>> list) {
		if (adapter == null) {
			adapter = new DemoAdapter(context);
			lvNavilineWp.setAdapter(adapter);
		}
		adapter.refresh(list);
		ctrl_navilinedetail_add.setText(getString(R.string.addnavipt)
				+ list.size() + "/300）");
		resetInfo();
	}

	private boolean getItemChecked(int position) {
		return hashMap.get(position);
	}

	/**
	 * The flag is recorded only once the adapter exists.
	 */
	private void setItemChecked(int position, boolean state) {
		if (adapter != null) {
			hashMap.put(position, state);
			adapter.notifyDataSetChanged();
		}
	}

	/** 从数据库重新加载线路的航点列表（刷新） */
	private void resetRouteWp() {
		// Replaces the in-memory waypoints with the list the database holds for this route.
		mRoute.waypointList = DBDataCenter.getInstance().getWaypointListByRoute(mRoute);
	}
	@Override
	public void initData() {
		// Reassigns navilinelist from the database, so any unsaved reordering is discarded;
		// onOrderCancel relies on this.
		showProgressDialog(R.string.loading);
		runThread("NaviLineDetailActivityinitData", new Runnable() {

			@Override
			public void run() {
				resetRouteWp();
				navilinelist = getList();
				runUiThread(new Runnable() {

					@Override
					public void run() {
						dismissProgressDialog();
						setList(navilinelist);
					}
				});
			}
		});
	}

	protected int avilineNum = 0;
	


	/**
	 * One entry per waypoint with key i, so the initial display order equals the stored order,
	 * e.g. 3 waypoints give keys 0, 1, 2.
	 */
	protected List<Entry<Integer, String>> getList() {
		navilinelist = new ArrayList<Entry<Integer, String>>();
		for (int i = 0; i < mRoute.waypointList.size(); i++) {
			navilinelist.add(new Entry<Integer, String>(i, ""));
		}
		avilineNum = navilinelist.size();
		return navilinelist;
	}

	/**
	 * True while delete selection mode is active.
	 */
	private boolean mIsEdit = false;

	@Override
	public void initEvent() {
		// Row clicks are dispatched by mode: delete mode toggles the row's check, reorder mode
		// opens the move dialog, otherwise the waypoint detail screen opens.
		lvNavilineWp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (mIsEdit) {
					if (hashMap != null) {
						boolean isChecked = hashMap.get(position);
						hashMap.put(position, !isChecked);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						// Any checked row makes bt_do read delete; with none checked it reads
						// cancel and leaves the mode without deleting.
						boolean hassel = false;
						for (int i = 0; i < mRoute.waypointList.size(); i++) {
							if (hashMap.get(i)) {
								hassel = true;
								break;
							}
						}
						if (hassel) {
							bt_do.setText(getString(R.string.delete));
						} else {
							bt_do.setText(getString(R.string.cancel));
						}
					}
				} else if (mIsEditB) {
					onListOrder(position);
				} else {
					onShowRouteWp(position);
				}
			}
		});
		new PageScroller(lvNavilineWp).init();
	}

	/***
	 * 点编辑B切换列表排序 更改顺序
	 * 
	 * @param position
	 */
	private void onListOrder(int position) {
		if (position < 0 || position >= navilinelist.size()) {
			showShortToast(getString(R.string.xzwx));
		}
		// Remembers the row to move; the ItemDialog uses request code 1, so the chosen option
		// comes back through onDialogItemClick to onEditBNext.
		this.mOrderIndex = position;
		new ItemDialog(
				context,
				getResources().getStringArray(
						R.array.top_menu_navilinedetail_changeorder), "", 1,
				this).show();
	}

	/**
	 * Turns the dialog option into a target index, e.g. with mOrderIndex 2: option 0 gives 1,
	 * option 1 gives 3, option 2 gives 0, option 3 gives size - 1.
	 */
	private void onEditBNext(int operation) {
		int index = mOrderIndex;
		switch (operation) {
		case 0:
			// 上移
			index = index - 1;
			break;
		case 1:
			// 下移
			index++;
			break;
		case 2:
			// 移到顶部
			index = 0;
			break;
		case 3:
			// 移到底部
			index = navilinelist.size() - 1;
			break;
		case 4:
			// 输入顺序

			Intent intent = EditNumberActivity.createIntent(this,
					getString(R.string.inputorder), ++index, "");
			startActivityForResult(intent, REQUEST_TO_EDIT_ORDER);
			return;
		default:
			break;
		}
		changeOrderList(index);
	}

	/**
	 * A negative target is ignored, which is what moving the top row up produces, and a target
	 * past the end is clamped to the last row.
	 */
	private void changeOrderList(int index) {
		if (index < 0) {
			return;
		}
		if (index >= navilinelist.size()) {
			// 超出范围时移到末尾
			index = navilinelist.size() - 1;
		}
		if (mOrderIndex == index) {
			showShortToast(getString(R.string.xtsxwxtz));
			return;
		}
        // Remove then insert moves one entry, e.g. keys [0,1,2,3] with mOrderIndex 1 and index 3
        // become [0,2,3] and then [0,2,3,1]; the database is not touched here.
        Entry<Integer, String> entry = navilinelist.get(mOrderIndex);
        navilinelist.remove(mOrderIndex);
        navilinelist.add(index, entry);
        adapter.refresh(navilinelist);
        
		resetInfo();
	}

	/**
	 * 查看线路点详细资料
	 * 
	 * @param position
	 */
	private void onShowRouteWp(int position) {
		if (position < 0 || position >= mRoute.waypointList.size()) {
			return;
		}
		// 显示详情
		DBDataCenter.getInstance().makerEdit = mRoute.waypointList.get(position);
		toActivity(MarkerPointActivity.createIntent(getBaseContext(), false, true),
				REQUEST_DETAIL);
	}

	@Override
	public void onForwardClick(View v) {
		// The menu's chosen position comes back as RESULT_POSITION under REQUEST_TO_TOP_MENU.
		toActivity(TopMenuWindow.createIntent(context,
				getResources().getStringArray(R.array.navilinedetail_menu)),
				REQUEST_TO_TOP_MENU, false);
	}

	public void onSelectAll(View v) {
		selectAll(true);
	}

	public void onSelectAllNO(View v) {
		selectAll(false);
	}

	/**
	 * Resets every row to the same state, creating the map on first use, and sets bt_do to match.
	 */
	public void selectAll(boolean state) {
		if (hashMap == null) {
			hashMap = new HashMap<Integer, Boolean>();
		}
		hashMap.clear();
		if (null != navilinelist) {
			int size = navilinelist.size();
			for (int i = 0; i < size; i++) {
				hashMap.put(i, state);
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (state) {
			bt_do.setText(getString(R.string.delete));
		} else {
			bt_do.setText(getString(R.string.cancel));
		}
	}

	/**
	 * With a checked row it asks for confirmation using request code 0, which leads to
	 * delSelected; otherwise it only leaves delete mode.
	 */
	public void onDelSelected(View v) {
		boolean hassel = false;
		for (int i = 0; i < mRoute.waypointList.size(); i++) {
			if (hashMap.get(i)) {
				hassel = true;
				break;
			}
		}
		if (hassel) {
			new AlertDialog(context, getString(R.string.wxts),
					getString(R.string.qdscxzdhd), true, 0, this).show();
		} else {
			mIsEdit = false;
			findViewById(R.id.ctrl_navilinedetail_edit).setVisibility(View.GONE);
			ctrl_navilinedetail_add.setVisibility(View.VISIBLE);
			lv_topbarMenu.setVisibility(View.VISIBLE);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Leaves delete mode, gathers the ids of checked rows, deletes them from the route in the
	 * database and reloads the list.
	 */
	private void delSelected() {
		mIsEdit = false;
		findViewById(R.id.ctrl_navilinedetail_edit).setVisibility(View.GONE);
		lv_topbarMenu.setVisibility(View.VISIBLE);
		ctrl_navilinedetail_add.setVisibility(View.VISIBLE);
		showShortToast(getString(R.string.deleteok));
		ArrayList<Long> pl = new ArrayList<Long>();
		for (int i = 0; i < mRoute.waypointList.size(); i++) {
			if (hashMap.get(i).booleanValue()) {
				pl.add(mRoute.waypointList.get(i).getId());
			}
		}
		DBDataCenter.getInstance().delWaypointOnRoute(mRoute, pl);
		initData();
	}

	/**
	 * Gathers every waypoint id; this runs after the clear confirmation with request code 1 from
	 * menu item 3.
	 */
	private void clearListData() {
		ArrayList<Long> pl = new ArrayList<Long>();
		for (int i = 0; i < mRoute.waypointList.size(); i++) {
			pl.add(mRoute.waypointList.get(i).getId());
		}
		DBDataCenter.getInstance().delWaypointOnRoute(mRoute, pl);
		initData();
	}

	/***
	 * 点删除
	 */
	private void onToEdit() {
		if (navilinelist.size() < 1) {
			showShortToast(getString(R.string.tnotrackdelete));
			return;
		}
		lv_topbarMenu.setVisibility(View.GONE);
		mIsEdit = true;
		findViewById(R.id.ctrl_navilinedetail_edit).setVisibility(View.VISIBLE);
		ctrl_navilinedetail_add.setVisibility(View.GONE);
		// Initialises hashMap with one false flag per row before the first click reads it.
		selectAll(false);
	}

	/***
	 * 点编辑B
	 */
	private void onToEditB() {
		// At least two rows are needed for reordering.
		if (navilinelist.size() < 2) {
			showShortToast(getString(R.string.zslghdcntzsx));
			return;
		}
		showShortToast(getString(R.string.qdxhdtzsx));
		lv_topbarMenu.setVisibility(View.GONE);
		mIsEditB = true;
		findViewById(R.id.ctrl_navilinedetail_order).setVisibility(
				View.VISIBLE);
		ctrl_navilinedetail_add.setVisibility(View.GONE);

	}

	/***
	 * 点编辑确定
	 * 
	 * @param v
	 */
	public void onOrderConfirm(View v) {
		// Writes the displayed order back as the route's id string, e.g. waypoint ids [5,9,7] with
		// entry keys [2,0,1] give "7-5-9", then saves and reloads from the database.
		String removeWps = "";
		int sid = 0;
		for (int i = 0; i < navilinelist.size(); i++) {
			sid = navilinelist.get(i).getKey();
			Long id = mRoute.waypointList.get(sid).getId();
			if (i > 0) {
				removeWps = removeWps + "-" + id;
			} else {
				removeWps = removeWps + id;
			}
		}
		mRoute.setWaypoint(removeWps);
		DBDataCenter.getInstance().saveRoute(mRoute);
		initData();
		mIsEditB = false;
		findViewById(R.id.ctrl_navilinedetail_order).setVisibility(View.GONE);
		ctrl_navilinedetail_add.setVisibility(View.VISIBLE);
		lv_topbarMenu.setVisibility(View.VISIBLE);
	}

	/***
	 * 点编辑取消
	 * 
	 * @param v
	 */
	public void onOrderCancel(View v) {
		// Leaving the mode and calling initData rebuilds entries from the stored order, dropping
		// unsaved moves.
		mIsEditB = false;
		findViewById(R.id.ctrl_navilinedetail_order).setVisibility(View.GONE);
		ctrl_navilinedetail_add.setVisibility(View.VISIBLE);
		lv_topbarMenu.setVisibility(View.VISIBLE);
		initData();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * 添加
	 * 
	 * @param v
	 */
	public void onAddNavilineWp(View v) {
		// The search opens only while fewer than 300 waypoints are stored; the route is shared
		// through routeShow for the search screen.
		if (mRoute.waypointList.size() >= 300) {
			showShortToast(getString(R.string.hxzdkybc) + "300" + getString(R.string.ghd));
			return;
		}
		DBDataCenter.getInstance().routeShow = mRoute;
		toActivity(SearchTypeActivity.createIntentfromNaviLine(this), REQUEST_TO_SEARCH);

	}

	/**
	 * Request codes that onActivityResult uses to tell the answers apart.
	 */
	private final int REQUEST_TO_EDIT_TEXT_INFO = 23;
	private final int REQUEST_TO_ONMAP = 26;
	private final int REQUEST_TO_LISTORDER = 27;
	private final int REQUEST_TO_TOP_MENU = 30;
	private final int REQUEST_TO_SEARCH = 32;
	private final int REQUEST_TO_EDIT_ORDER = 43;
	private final int REQUEST_DETAIL = 41;
	private final int DIALOG_SET_TOPBAR = 1;

	/**
	 * Opens either the window or the activity form of the text editor with the trimmed current
	 * name; the edited name returns as RESULT_VALUE under REQUEST_TO_EDIT_TEXT_INFO.
	 */
	private void editName(boolean isWindow) {
		if (isWindow) {
			intent = EditTextInfoWindow.createIntent(context,
					200,
					getString(R.string.hxmc),
					StringUtil.getTrimedString(mRoute.getName()),
					getPackageName());
		} else {
			intent = EditTextInfoActivity.createIntent(context,
					200,
					getString(R.string.hxmc),
					StringUtil.getTrimedString(mRoute.getName()));
		}
		toActivity(intent, REQUEST_TO_EDIT_TEXT_INFO, !isWindow);
	}

	/**
	 * A null waypoint list is replaced by an empty one, so the size check below can run; the route
	 * is shared through routeShow and taken back under REQUEST_TO_ONMAP.
	 */
	private void onMap() {
		if (mRoute.waypointList == null) {
			mRoute.waypointList = new ArrayList<WayPoint>();
		}
		if (mRoute.waypointList.size() < 1) {
			showShortToast(getString(R.string.hxswhdqtjhd));
			return;
		}
		DBDataCenter.getInstance().routeShow = mRoute;
		toActivity(DMapActivity.createIntentFromRoute(context, true), REQUEST_TO_ONMAP);
	}

	/**
	 * If a route, a trail or a map path is already being navigated, the user must confirm with
	 * request code 11; otherwise this route starts at index 0, and result 124 closes this screen.
	 */
	private void onNavi() {
		if (mRoute.waypointList.size() < 1) {
			showShortToast(getString(R.string.dhdhxzsxyyghdqtjhd));
			return;
		}
		if (DBDataCenter.getInstance().routeNavi != null) {
			new AlertDialog(context, "", getString(R.string.qdzzdqhxrhaxhxdh),
					true, 11, this).show();
		} else if (DBDataCenter.getInstance().wayTrailNavi != null) {
			new AlertDialog(context, "", getString(R.string.qdzzdqhjrhaxhxdh),
					true, 11, this).show();
		} else if (Start.getInstance().isHavePath()) {
			new AlertDialog(context, "", getString(R.string.qdzzdqdhrhksxddh),
					true, 11, this).show();
		} else {
			DBDataCenter.getInstance().makerNavi = null;
			DBDataCenter.getInstance().wayTrailNavi = null;
			DBDataCenter.getInstance().routeNavi = mRoute;
			DBDataCenter.getInstance().routeNaviIndex = 0;
			SysUtils.getInstance().startRouteNavi();
			Start.getInstance().setHavePath(false);
			setResult(124);
			finish();
		}
	}

	/**
	 * Same checks as onNavi with request code 12, but inserting each waypoint at position 0
	 * reverses the order, e.g. [A,B,C] becomes [C,B,A].
	 */
	private void onNaviBack() {
		if (mRoute.waypointList.size() < 1) {
			showShortToast(getString(R.string.dhdhxzsxyyghdqtjhd));
			return;
		}
		if (DBDataCenter.getInstance().routeNavi != null) {
			new AlertDialog(context, "", getString(R.string.qdzzdqhxrhaxhxdh),
					true, 12, this).show();
		} else if (DBDataCenter.getInstance().wayTrailNavi != null) {
			new AlertDialog(context, "", getString(R.string.qdzzdqhjrhaxhxdh),
					true, 12, this).show();
		} else if (Start.getInstance().isHavePath()) {
			new AlertDialog(context, "", getString(R.string.qdzzdqdhrhksxddh),
					true, 12, this).show();
		} else {
			DBDataCenter.getInstance().makerNavi = null;
			DBDataCenter.getInstance().wayTrailNavi = null;
			DBDataCenter.getInstance().routeNavi = new Route();
			for (int i = 0; i < mRoute.waypointList.size(); i++) {
				DBDataCenter.getInstance().routeNavi.waypointList.add(0, mRoute.waypointList.get(i));
			}
			DBDataCenter.getInstance().routeNaviIndex = 0;
			SysUtils.getInstance().startRouteNavi();
			Start.getInstance().setHavePath(false);
			setResult(124);
			finish();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 124 and 106 are passed up to the caller and close this screen.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 124) {
			setResult(124);
			finish();
		}
		if (resultCode == 106) {
			setResult(resultCode);
			finish();
			return;
		}
		switch (requestCode) {
		case REQUEST_TO_ONMAP:
			// The map screen may have changed the route, so the copy in routeShow is taken back
			// and the shared slot cleared.
			mRoute = DBDataCenter.getInstance().routeShow;
			DBDataCenter.getInstance().routeShow = null;
			initData();
			resetInfo();
			break;
		case REQUEST_TO_LISTORDER:
			// Here the result code itself is used as the target index.
			changeOrderList(resultCode);
			return;
		case REQUEST_DETAIL:
			adapter.notifyDataSetChanged();
			return;
		case REQUEST_TO_SEARCH:
			// With result 123, a searched point is saved as a new waypoint with a cleared id so
			// the database assigns one, type 0, and this route's id; its id is then appended, e.g.
			// "5-9" becomes "5-9-12", and an empty string becomes "12".
			if (resultCode == 123) {
				if (DBDataCenter.getInstance().makerSeach != null) {
					WayPoint wp = DBDataCenter.getInstance().makerSeach;
					wp.setId(null);
					wp.setType(0);
					wp.setRouteid(mRoute.getId());
					wp.setId(DBDataCenter.getInstance().saveWayPoint(wp));
					String s = mRoute.getWaypoint();
					if (s.length() < 1) {
						s = s + wp.getId();
					} else {
						s = s + "-" + wp.getId();
					}
					mRoute.setWaypoint(s);
					DBDataCenter.getInstance().saveRoute(mRoute);
					initData();
					DBDataCenter.getInstance().makerSeach = null;
				} else {
					// Without a searched point, the route is taken back from routeShow as the map
					// case does.
					mRoute = DBDataCenter.getInstance().routeShow;
					DBDataCenter.getInstance().routeShow = null;
					initData();
					resetInfo();
				}
			}
			return;
		}
		// The remaining cases are handled only on RESULT_OK.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_TO_EDIT_TEXT_INFO:
			if (data != null) {
				String result = data
						.getStringExtra("RESULT_VALUE");
				result = StringUtil.getTrimedString(result);
				// A blank name after trimming is rejected, leaving the title and database
				// unchanged.
				if (result.length() < 1) {
					showShortToast(getString(R.string.hxmcbnwk));
					return;
				}
				mRoute.setName(result);
				DBDataCenter.getInstance().saveRoute(mRoute);
				tvBaseTitle.setText(result);
			}
			break;
		case REQUEST_TO_TOP_MENU:
			if (data != null) {
				int index = data.getIntExtra("RESULT_POSITION", -1);
				// Positions follow the order of the navilinedetail_menu string array.
				switch (index) {
				case 0:
					editName(true);
					break;
				case 1:
					onToEdit();
					break;
				case 2:
					onToEditB();
					break;
				case 3:
					if (navilinelist.size() > 0) {
						new AlertDialog(context, getString(R.string.wxts),
								getString(R.string.qdqkhd), true, 1, this)
								.show();
					} else {
						showShortToast(getString(R.string.swjl));
					}
					break;
				case 4:
					onMap();
					break;
				case 5:
					onNavi();
					break;
				case 6:
					onNaviBack();
					break;
				default:
					break;
				}
			}
			break;
		case REQUEST_TO_EDIT_ORDER:
			if (data != null) {
				String ordernumberStr = data
						.getStringExtra("RESULT_VALUE");
				int i = Integer.valueOf(ordernumberStr);
				// Accepts only one-based positions from 1 to the row count.
				if (i < 1 || i > navilinelist.size()) {
					Toast.makeText(this,
							getString(R.string.qsryxdzy) + navilinelist.size() + ")",
									Toast.LENGTH_SHORT).show();
				} else {
					changeOrderList(--i ); // 设定后台值为0 界面值为1
				}
				return;
			}
			break;
		}
	}

	/**
	 * Confirmed dialogs are dispatched by request code: 0 deletes checked rows, 1 clears all, 11
	 * starts forward navigation and 12 reversed navigation.
	 */
	@Override
	public void onDialogButtonClick(int requestCode, boolean isPositive) {
		if (!isPositive) {
			return;
		}
		if (requestCode == 0) {
			delSelected();
		} else if (requestCode == 1) {
			clearListData();
		} else if (requestCode == 11) {
			// 取消原有导航
			Start.getInstance().MapKit().clearRoute();
			Start.getInstance().MapKit().clearNavStart();
			Start.getInstance().MapKit().mNavDest = null;
			Start.getInstance().setHavePath(false);
			DBDataCenter.getInstance().makerNavi = null;
			DBDataCenter.getInstance().wayTrailNavi = null;
			DBDataCenter.getInstance().routeNavi = mRoute;
			DBDataCenter.getInstance().routeNaviIndex = 0;
			SysUtils.getInstance().startRouteNavi();
			Start.getInstance().setHavePath(false);
			setResult(124);
			finish();
		} else if (requestCode == 12) {
			// 取消原有导航
			DBDataCenter.getInstance().routeNavi = null;
			DBDataCenter.getInstance().wayTrailNavi = null;
			Start.getInstance().setHavePath(false);
			// Builds a reversed copy the same way onNaviBack does, leaving mRoute itself
			// unchanged.
			Route r = new Route();
			for (int i = 0; i < mRoute.waypointList.size(); i++) {
				r.waypointList.add(0, mRoute.waypointList.get(i));
			}
			DBDataCenter.getInstance().routeNavi = r;
			DBDataCenter.getInstance().routeNaviIndex = 0;
			SysUtils.getInstance().startRouteNavi();
			Start.getInstance().setHavePath(false);

			setResult(124);
			finish();
		}
	}

	/**
	 * Row chosen for moving, -1 until a row is clicked in reorder mode.
	 */
	private int mOrderIndex = -1;

	@Override
	public void onDialogItemClick(int requestCode, int position, String itemText) {
		// A negative position is treated as option 0.
		if (position < 0) {
			position = 0;
		}
		switch (requestCode) {
		case 1:

			onEditBNext(position);
			break;
		default:
			break;
		}
	}

	/**
	 * Each row's entry key picks its waypoint; the row shows icon, name, distance and direction
	 * from the current location, date, and a picture mark when picurl is not empty, plus a check
	 * mark, a position number or the arrow image depending on the mode.
	 */
	public class DemoAdapter extends BaseAdapter<Entry<Integer, String>> {
		private final long serialVersionUID = 3L;

		public DemoAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.navilinedetail_view, parent, false);
			} else {
				view = convertView;
			}

			TextView iv_index = (TextView) BaseViewHolder.get(view, R.id.iv_index);
			ImageView iv_icon = (ImageView) BaseViewHolder.get(view, R.id.iv_icon);
			TextView tv_naviptname = (TextView) BaseViewHolder.get(view, R.id.tv_naviptname);
			TextView tv_naviptdistance = (TextView) BaseViewHolder.get(view,
					R.id.tv_naviptdistance);
			TextView tv_naviptdir = (TextView) BaseViewHolder.get(view, R.id.tv_naviptdir);
			TextView tv_navipttime = (TextView) BaseViewHolder.get(view, R.id.tv_navipttime);
			ImageView iv_pic = (ImageView) BaseViewHolder.get(view, R.id.iv_pic);
			// Rows are recycled, so optional views are hidden first and shown again only when
			// needed.
			iv_pic.setVisibility(View.GONE);
			TextView iv_check = (TextView) BaseViewHolder.get(view, R.id.iv_check);
			iv_check.setTypeface(AppContext.getInstances().getIconfont());
			ImageView ivrtimg = (ImageView) BaseViewHolder.get(view, R.id.ivrtimg);

			iv_index.setVisibility(View.GONE);

			// A key outside the waypoint list returns the row without binding waypoint data.
			int i = (int) getItem(position).getKey();
			if (i < 0 || i >= mRoute.waypointList.size())
				return super.getView(position, view, parent);

			WayPoint wpt = mRoute.waypointList.get(i);
			iv_icon.setImageResource(wpt.getTypeIcon());
			tv_naviptname.setText(wpt.getName());
			// Type 1 waypoints get the orangered name colour, all others the normal text colour.
			if (wpt.getType() == 1) {
				tv_naviptname.setTextColor(context.getResources().getColor(R.color.orangered));
			} else {
				tv_naviptname.setTextColor(context.getResources().getColor(R.color.nhc_maintab_txt_normal));
			}

			LonLat ll = SysUtils.getInstance().getLL();
			int d0 = (int) Start.getInstance().MapKit()
					.getDistance(ll, wpt.getLL());
			String[] d = SysUtils.getInstance().getDistanceStr(d0);
			tv_naviptdistance.setText(d[0] + d[1]);
			tv_naviptdir.setText(Start.getInstance().MapKit()
					.getDirection(ll, wpt.getLL()));
			tv_navipttime.setText(SysUtils.getInstance().getDateStr(
					wpt.getDatetime()));
			if (wpt.getPicurl().length() > 0) {
				iv_pic.setVisibility(View.VISIBLE);
			}
			iv_check.setVisibility(View.GONE);
			if (mIsEdit) {
				ivrtimg.setVisibility(View.GONE);
				// Delete mode always starts from the stored order, so key i matches the row
				// position that the click handler toggles.
				boolean state = hashMap.get(i);
				iv_check.setVisibility(View.VISIBLE);
				if (state) {
					iv_check.setText(R.string.fonticon_xz);
				} else {
					iv_check.setText(R.string.fonticon_wxz);
				}
			} else if (mIsEditB) {
				iv_index.setVisibility(View.VISIBLE);
				DecimalFormat df = new DecimalFormat("00");
				// Two-digit, one-based position, e.g. row 0 shows "01" and row 11 shows "12".
				iv_index.setText(df.format(position + 1));
			} else {
				ivrtimg.setVisibility(View.VISIBLE);
			}

			return super.getView(position, view, parent);
		}

		@Override
		public long getItemId(int position) {
			// Ids are position plus 3, so each row's id differs from its neighbours.
			return serialVersionUID + position;
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}

/*
 * Lets the user build a route from one start point and up to eight destinations, all held in the
 * shared RoutePlanDataHandle singleton, then passes them to the map kit for routing. The list
 * adapters read that shared state. The listener callbacks change the singleton and then notify the
 * adapters so the rows redraw. Setting or replacing a point launches AddRoutePointActivity, and
 * onActivityResult refreshes the lists when it returns. onFindPath copies the plan into MapKit's
 * mNavStart and mNavDest, clears the plan and finishes with 106. Backing out clears the plan after
 * confirmation and finishes with 105.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dordero.NavFrameSDK;
import com.dordero.adapters.MidDestAdapter;
import com.dordero.adapters.PlanDestAdapter;
import com.dordero.adapters.PlanHistoryAdapter;
import com.dordero.model.FavoriteFileHandle;
import com.dordero.model.HistoryData;
import com.dordero.model.HistoryFileHandle;
import com.dordero.model.RoutePlanDataHandle;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.bhc.mapper.R;

import java.util.ArrayList;

public class RoutePlanActivity extends Activity {
	ListView mListviewDests;
	ListView mListHistory;
	ListView mListViewMidDest;
	RadioButton mRadioCar, mRadioWalk;
	RadioGroup mGroupRouteMethod;
	PlanHistoryAdapter mHistoryAdapter;
	PlanDestAdapter mDestAdapter;
	MidDestAdapter mMidDestAdapter;
	/**
	 * Chooses which adapter updateList refreshes; onCreate sets it to true unconditionally, so the
	 * destination list is shown and the dests_controller frame is hidden.
	 */
	boolean multiMode = false;
	ImageView mMidMode;
	/**
	 * True while a placeholder intermediate point occupies index 0 of the shared destination list;
	 * onMidMode toggles it and the mid-list click handler reads it.
	 */
	boolean hasMid = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_routeplan);

		mListviewDests = (ListView) findViewById(R.id.listview_dests);
		mListviewDests.setVerticalScrollBarEnabled(false);
		FrameLayout mMode = (FrameLayout) findViewById(R.id.dests_controller);
		multiMode = true;
		if (multiMode) {
			mMode.setVisibility(View.GONE);
			mListviewDests.setVisibility(View.VISIBLE);
		} 
		mMidMode = (ImageView) findViewById(R.id.dests_mid_button);
		mListViewMidDest = (ListView) findViewById(R.id.listview_dests3);
		mListHistory = (ListView) findViewById(R.id.listview_history);
		mListHistory.setVerticalScrollBarEnabled(false);

		mGroupRouteMethod = (RadioGroup) findViewById(R.id.radioGroupRouteMethod);
		mRadioCar = (RadioButton) findViewById(R.id.radioCar);
		mRadioWalk = (RadioButton) findViewById(R.id.radioWalk);
		// Applies the car routing option at startup, so car is the default method; passing null is
		// fine because onCarRoute never reads the view.
		onCarRoute(null);

		mDestItemListener = new PlanDestAdapter.DestItemListener() {
			public void onSwitch() {
				// Without this guard, get(0) on an empty destination list would throw
				// IndexOutOfBoundsException.
				if(RoutePlanDataHandle.getInstance().getDests().size()==0){
					alert("请先设置目的地");
					return;
				}
				HistoryData dest0 = RoutePlanDataHandle.getInstance().getDests().get(0);
				HistoryData start = RoutePlanDataHandle.getInstance().getStart();
				// Swaps the start with the first destination only: start A with destinations [B,
				// C] becomes start B with destinations [A, C].
				RoutePlanDataHandle.getInstance().getDests().set(0, start);
				RoutePlanDataHandle.getInstance().setStart(dest0);
				mDestAdapter.notifyDataSetChanged();
			}

			public void onDel(int item) {
				int size = RoutePlanDataHandle.getInstance().getDests().size();
				// An out-of-range position is ignored instead of throwing.
				if (item < 0 || item >= size)
					return;
				RoutePlanDataHandle.getInstance().getDests().remove(item);
				mDestAdapter.notifyDataSetChanged();
			}

			public void onAdd() {
				com.dordero.activitys.AddRoutePointActivity.launch(
						RoutePlanActivity.this,
						com.dordero.activitys.AddRoutePointActivity.ADD_DEST);
			}

			public void onChangeStart() {
				com.dordero.activitys.AddRoutePointActivity.launch(
						RoutePlanActivity.this,
						com.dordero.activitys.AddRoutePointActivity.SET_START);
			}

			public void onChangeDest(int pos) {
				// pos goes to AddRoutePointActivity so it can replace that entry, and the current
				// name seeds its text.
				HistoryData his = RoutePlanDataHandle.getInstance().getDests()
						.get(pos);
				String text = his.name;
				com.dordero.activitys.AddRoutePointActivity
						.launchChangeDest(
								RoutePlanActivity.this,
								com.dordero.activitys.AddRoutePointActivity.SET_DEST,
								pos, text);
			}

			@Override
			public void onSoundInput() {
			}
		};

		// Init list
		mDestAdapter = new PlanDestAdapter(this);
		mDestAdapter.setListener(mDestItemListener);
		mListviewDests.setAdapter(mDestAdapter);

		mHistoryAdapter = new PlanHistoryAdapter(this);
		mHistoryAdapter.setListener(new PlanHistoryAdapter.HistoryItemListener() {
			public void onItem(HistoryData hist) {
				// Caps the plan at eight destinations; with eight already present, the tapped
				// history item is not added.
				if (RoutePlanDataHandle.getInstance().getDests().size() >= 8) {
					alert("最多只能添加8个目的地！");
					return;
				}
				// Appends the same HistoryData object the adapter supplied; updateList then
				// redraws both the destination and history lists.
				RoutePlanDataHandle.getInstance().getDests().add(hist);
				updateList();
			}

			public void onAddFav(HistoryData hist) {
				// After the favorite store changes, the history rows are redrawn so they reflect
				// the new favorite state.
				FavoriteFileHandle.getInstance().addByHist(hist);
				mHistoryAdapter.notifyDataSetChanged();
			}

			public void onDelFav(HistoryData hist) {
				FavoriteFileHandle.getInstance().deleteByHist(hist);
				mHistoryAdapter.notifyDataSetChanged();
			}

			public void onEmpty() {
				alertClearHistory();
			}
		});
		mListHistory.setAdapter(mHistoryAdapter);
		
		mMidDestAdapter = new MidDestAdapter(this);
		mMidDestAdapter.setListener(new MidDestAdapter.MidSwitchDestListener(){

			@Override
			public void onSwitch() {
				if(RoutePlanDataHandle.getInstance().getDests().size()==0){
					alert("请先设置目的地");
					return;
				}
				HistoryData dest0 = RoutePlanDataHandle.getInstance().getDests().get(0);
				HistoryData start = RoutePlanDataHandle.getInstance().getStart();
				RoutePlanDataHandle.getInstance().getDests().set(0, start);
				RoutePlanDataHandle.getInstance().setStart(dest0);
				mMidDestAdapter.notifyDataSetChanged();
			}
			
		});
		mListViewMidDest.setAdapter(mMidDestAdapter);
		mListViewMidDest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row 0 edits the start, row 1 edits destination index 0, and any later row edits
				// index 1. When hasMid is set, index 0 is the placeholder, so row 1 always
				// replaces it. Otherwise row 1 adds a destination if the list is empty and
				// replaces index 0 if it is not.
				if(position==0){
					com.dordero.activitys.AddRoutePointActivity.launch(
							RoutePlanActivity.this,
							com.dordero.activitys.AddRoutePointActivity.SET_START);
				} else if(position==1){
					if(hasMid){
						com.dordero.activitys.AddRoutePointActivity.launchChangeDest(
								RoutePlanActivity.this,
								com.dordero.activitys.AddRoutePointActivity.SET_DEST,
								0, "");
					} else {
						if(RoutePlanDataHandle.getInstance().getDests().size()==0)
							com.dordero.activitys.AddRoutePointActivity.launch(
									RoutePlanActivity.this,
									com.dordero.activitys.AddRoutePointActivity.ADD_DEST);
						else {						
							com.dordero.activitys.AddRoutePointActivity.launchChangeDest(
									RoutePlanActivity.this,
									com.dordero.activitys.AddRoutePointActivity.SET_DEST,
									0, "");
						} 
					}
				} else {
					// With exactly one destination the second slot is empty, so ADD_DEST appends;
					// otherwise index 1 is replaced.
					if(RoutePlanDataHandle.getInstance().getDests().size()==1)
						com.dordero.activitys.AddRoutePointActivity.launch(
								RoutePlanActivity.this,
								com.dordero.activitys.AddRoutePointActivity.ADD_DEST);
					else {						
						com.dordero.activitys.AddRoutePointActivity.launchChangeDest(
								RoutePlanActivity.this,
								com.dordero.activitys.AddRoutePointActivity.SET_DEST,
								1, "");
					} 
				}
			}
		});
	}

	/**
	 * Turning on inserts an empty HistoryData at index 0, which shifts the existing destinations
	 * down one place; turning off removes index 0 through delDest(0). The fast-double-click guard
	 * stops a quick double tap from inserting and then removing at once.
	 */
	public void onMidMode(View v){
		if(Utils.isFastDoubleClick())
			return;
		if(hasMid){
			hasMid = false;
			mMidDestAdapter.setHasMid(hasMid);
			RoutePlanDataHandle.getInstance().delDest(0);
			mMidMode.setBackgroundResource(R.drawable.route_point1);
			updateList();
		} else {
			hasMid = true;
			mMidDestAdapter.setHasMid(hasMid);
			RoutePlanDataHandle.getInstance().getDests().add(0, new HistoryData());
			mMidMode.setBackgroundResource(R.drawable.route_point2);
			updateList();
		}
	}
	
	protected void alertClearHistory() {
		// No dialog appears when there is no history to clear.
		if (HistoryFileHandle.getInstance().getNativeHistory().size() <= 0)
			return;
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dlg_title))
				.setMessage("您确认清空所有历史记录吗？")
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// History is cleared only on the positive button; the negative
								// button has a null listener and just dismisses the dialog.
								HistoryFileHandle.getInstance()
										.clearNativeHistory();
								mHistoryAdapter.notifyDataSetChanged();
							}
						})
				.setNegativeButton(getString(R.string.cancel), null).show();
	}

	protected void alert(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Started for a result so the caller receives the code set by onBack (105) or onFindPath
	 * (106).
	 */
	public static void launch(Activity parent, int request_code) {
		final Intent routePlan = new Intent(parent, RoutePlanActivity.class);
		parent.startActivityForResult(routePlan, request_code);
	}
	
	public void updateList(){
		// Because onCreate forces multiMode to true, the destination adapter is the one refreshed
		// here; the history list is refreshed in both cases.
		if(multiMode)
			mDestAdapter.notifyDataSetChanged();
		else
			mMidDestAdapter.notifyDataSetChanged();
		mHistoryAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 604 and 107 trigger a list refresh; any other result code leaves the lists
		// as they are.
		if (resultCode == 604)
			updateList();
		else if(resultCode==107)
			updateList();
		// Request code 3 resets the change-start flag in the shared handle whatever the result
		// code is.
		if (requestCode == 3) {
			RoutePlanDataHandle.getInstance().setChangeStart(false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onLoadRoute(View v) {
		if(Utils.isFastDoubleClick())
			return;
		startActivityForResult(new Intent(this, MyRoutePathActivity.class), 0);
	}

	private boolean hasModified() {
		// Counts as modified if there is any destination, or if the start's name is anything other
		// than 当前位置.
		if (RoutePlanDataHandle.getInstance().getDests().size() > 0)
			return true;

		if (RoutePlanDataHandle.getInstance().getStart().getName().compareTo("当前位置") != 0)
			return true;

		return false;
	}

	public void onCarRoute(View v) {
		Start.getInstance().MapKit().setCarRouteOption();
	}

	public void onWalkRoute(View v) {
		Start.getInstance().MapKit().setWalkRouteOption();
	}

	public void onBack(View v) {
		// The prompt appears only when there is something to lose. Confirming clears the
		// destinations and the start, then finishes with 105; cancelling keeps the user on this
		// screen.
		if (hasModified()) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dlg_title))
					.setMessage("返回操作会清空您已设置的起点和目的地，确认要返回吗？")
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									RoutePlanDataHandle.getInstance()
											.clearDests();
									RoutePlanDataHandle.getInstance()
											.clearStart();
									setResult(105);
									finish();
								}
							})
					.setNegativeButton(getString(R.string.cancel), null).show();
		} else {
			setResult(105);
			finish();
		}
	}

	public void onFindPath(View v) {
		ArrayList<HistoryData> dest = RoutePlanDataHandle.getInstance()
				.getDests();
		int numDest = dest.size();
		// At least one destination is required; otherwise the user is alerted and nothing changes.
		if (numDest <= 0) {
			alert(getString(R.string.routemanagement_requires_at_least_one_destination));
			return;
		}

		final HistoryData start = RoutePlanDataHandle.getInstance().getStart();
		// With no start set, the map kit's navigation start is cleared and the user is told; with
		// a start, its coordinates and name are copied into the shared mNavStart.
		if (start == null) {
			Start.getInstance().MapKit().clearNavStart();
			alert(getString(R.string.routemanagement_not_set_outset_start_navi_to_the_current_location));
		} else {
			Start.getInstance().MapKit().mNavStart.pos.lon = start.getLl()
					.GetLon();
			Start.getInstance().MapKit().mNavStart.pos.lat = start.getLl()
					.GetLat();
			Start.getInstance().MapKit().mNavStart.pname = 0;
			Start.getInstance().MapKit().mNavStart.name = start.getName();
		}
		// Replaces the array with one sized to the destination count, so index i matches list
		// position i.
		Start.getInstance().MapKit().mNavDest = new NavFrameSDK.NavDest[numDest];
		for (int i = 0; i < numDest; i++) {
			Start.getInstance().MapKit().mNavDest[i] = toNavDest(dest.get(i));
			final HistoryData hd = dest.get(i);
			// Null, empty or 当前位置 names get a replacement label. The nearest-POI list is stored in
			// mTipPoiList and the first POI's name is used. If there is none, the label is the
			// coordinates as floats, e.g. lon 116.3975, lat 39.9087 gives "116.3975 39.9087".
			if ((hd.name == null) || (hd.name.length() < 1)
					|| (hd.name.compareTo("当前位置") == 0)) {
				// Unnamed destination: use the nearest POI's name, else its coordinates
				Start.getInstance().MapKit().mTipPoiList = Start.getInstance()
						.MapKit().getNearPoi(hd.getLl(), false);
				if (Start.getInstance().MapKit().mTipPoiList.size() > 0) {
					NavFrameSDK.POIDescription pd = Start.getInstance()
							.MapKit().mTipPoiList.get(0);
					Start.getInstance().MapKit().mNavDest[i].name = pd.name;
				} else {
					Start.getInstance().MapKit().mNavDest[i].name = (float) hd
							.getLl().GetLon() + " " + (float) hd.getLl().GetLat();
				}
			}
		}
		
		// The plan is cleared only after everything has been copied into MapKit, so the next
		// planning session starts empty.
		RoutePlanDataHandle.getInstance().clearStart();
		RoutePlanDataHandle.getInstance().clearDests();
		
		
		setResult(106);
		finish();
	}

	private NavFrameSDK.NavDest toNavDest(HistoryData hist) {
		// NavDest is an inner class, so it is created through the NavFrameSDK instance; pname is
		// always 0, the same as for the start.
		NavFrameSDK.NavDest nd = NavFrameSDK.getInstance().new NavDest();
		nd.pos.lat = hist.getLl().GetLat();
		nd.pos.lon = hist.getLl().GetLon();
		nd.name = hist.getName();
		nd.pname = 0;
		return nd;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * Assigned in onCreate before it is handed to mDestAdapter.setListener.
	 */
	PlanDestAdapter.DestItemListener mDestItemListener;
	

	@Override
	public void onBackPressed(){
		onBack(null);
	}

}

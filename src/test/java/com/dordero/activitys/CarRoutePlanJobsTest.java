/*
 * Robolectric tests that drive the navigation screen and the screens it opens (keyword and nearby
 * search, place details, route planning, adding points, favourites, text editing, saved plans and
 * the route overview) by taps and typed text. They then check toasts, the search parameters and
 * destinations held by kit(), and the shared RoutePlanDataHandle, FavoriteFileHandle,
 * HistoryFileHandle and KeywordHandle instances. Every test begins from naviScreen, so data is
 * reset and the app restarted before each one. Searches here find nothing, so some tests put
 * results into the result list or adapter by hand and then check how rows show them. The static
 * helpers are package-visible so other tests in the package can reuse them.
 */
package com.dordero.activitys;

import static com.dordero.activitys.CarNaviJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bhc.mapper.App;
import com.bhc.mapper.R;
import com.dordero.NavFrameSDK;
import com.dordero.adapters.SearchAroundItemAdapter;
import com.dordero.model.FavoriteData;
import com.dordero.model.FavoriteFileHandle;
import com.dordero.model.HistoryData;
import com.dordero.model.HistoryFileHandle;
import com.dordero.model.KeywordHandle;
import com.dordero.model.RoutePlanDataHandle;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Searching, planning routes, favourites and saved plans of the car navigation screens. */
@RunWith(RobolectricTestRunner.class)
public class CarRoutePlanJobsTest {
	/**
	 * The navigation screen each test starts from; it is opened anew in naviScreen before every
	 * test.
	 */
	private NaviActivity navi;

	/**
	 * Data is reset before App.start so the app starts on empty history and favourites. The screen
	 * is then opened on a place at 121.4998, 31.2397, the longitude the nearby-search test later
	 * finds as its centre.
	 */
	@Before
	public void naviScreen() {
		new CarNaviJobsTest().freshData();
		App.start();
		navi = start(NaviActivity.class, place(121.4998, 31.2397, "东方明珠"));
	}

	/**
	 * Sets the text directly on the field, without key events.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * The adapter's count includes rows not laid out on screen. In the destinations list it is the
	 * start row plus one row per destination, plus an add row while fewer than 8 destinations are
	 * set.
	 */
	static int count(Activity a, int list) {
		return ((ListView) a.findViewById(list)).getAdapter().getCount();
	}

	/** Taps the row of the list that shows the text (its own button if it has one). */
	static void row(Activity a, int list, String text) {
		App.pass(100); // the rows are laid out
		// If the view holding the text has its own click listener, that button is clicked and no
		// item click happens.
		View v = withText(a.findViewById(list), text);
		if (v.hasOnClickListeners()) {
			click(v);
			return;
		}
		// Otherwise it climbs to the row itself, the direct child of the AdapterView, because
		// getPositionForView needs that row and not a view inside it.
		while (!(v.getParent() instanceof AdapterView))
			v = (View) v.getParent();
		AdapterView<?> av = (AdapterView<?>) v.getParent();
		int pos = av.getPositionForView(v);
		// performItemClick returns true only when an item click listener handled the tap, so a
		// list that ignores taps fails here.
		assertTrue(av.performItemClick(v, pos, pos));
		// Gives the work the tap starts, such as opening another screen, time to run.
		App.pass(1000);
	}

	/** The view with the id in row i of the list, scrolled into sight. */
	static View rowView(Activity a, int list, int i, int id) {
		ListView lv = a.findViewById(list);
		// The list is first scrolled to row i, because only laid-out rows exist as child views.
		lv.setSelection(i);
		App.pass(100);
		// Children are indexed from the first visible row. For example, with i = 8 and row 3 first
		// on screen, the child at index 5 is taken.
		return lv.getChildAt(i - lv.getFirstVisiblePosition()).findViewById(id);
	}

	/** The soft keyboard comes up: the window's content shrinks. */
	static void keyboard(Activity a) {
		// A bottom padding of 300 makes the content area shrink the way it does when a keyboard
		// opens.
		a.findViewById(android.R.id.content).setPadding(0, 0, 0, 300);
		App.pass(100);
	}

	/** A route to the place shown on the tip: it fails, the place goes to the history. */
	private void failedRoute() {
		// The car button on the place's tip asks for a route, which fails in these tests. Toasts
		// are reset afterwards so that later toast checks see only new toasts. Tests that need the
		// place in the history call this first.
		click(navi.findViewById(R.id.btnTipcar));
		assertTrue(toast(navi.getString(R.string.path_calculation_fails)));
		ShadowToast.reset();
	}

	@Test
	public void searchByKeywordFindsNothingAndKeepsTheKeyword() {
		click(navi, "搜索");
		SearchActivity search = opened(navi);
		type(search, R.id.search_input, "外滩");
		// The search finds nothing. The checks that follow show what a keyword search asks for:
		// all POI types within 50000 m of the city position, with the keyword kept first in the
		// keyword list.
		click(search, "搜索");
		assertTrue(toast("查询无结果"));
		assertEquals("All POI", kit().mSearchParm.poiType);
		assertEquals(50000, kit().mSearchParm.range, 0);
		assertEquals(kit().mCityPosition.lon, kit().mSearchParm.dLon, 0);
		assertEquals(0, count(search, R.id.listview));
		assertEquals("外滩", KeywordHandle.getInstance().mListKey.get(0));
		// a place found shows its own address; a road, the district it lies in
		String[][] found = { { "外滩美术馆", "虎丘路20号", "黄浦区" }, { "中山东一路", "", "黄浦区" } };
		// Results are added to the engine's result list and finishedSearch is called, so the rows
		// appear as if the engine had found them.
		for (String[] f : found) {
			NavFrameSDK.POIDescription poi = NavFrameSDK.getInstance().new POIDescription();
			poi.name = f[0];
			poi.address = f[1];
			poi.owner = f[2];
			kit().mPOIResult.add(poi);
		}
		search.finishedSearch();
		assertEquals("虎丘路20号", ((TextView) rowView(search, R.id.listview, 0, R.id.aroundsearch_addr)).getText().toString());
		// The second result has an empty address, so its row shows the owner district instead.
		assertEquals("黄浦区", ((TextView) rowView(search, R.id.listview, 1, R.id.aroundsearch_addr)).getText().toString());
		click(search, "返回");
		// Returning from the search gives the navigation screen result code 105.
		assertEquals(105, back(navi, search));
	}

	@Test
	public void searchByCategoryRadiusFollowsTheKeyword() {
		click(navi, "搜索");
		SearchActivity search = opened(navi);
		click(search, "搜索"); // no keyword: 3 km around the city
		assertTrue(toast("查询无结果"));
		assertEquals(3000, kit().mSearchParm.range, 0);
		ShadowToast.reset();
		// A category tap starts a search of that type at once, which is why another no-result
		// toast follows.
		row(search, R.id.ms_type_around, search.getString(R.string.nearsearch_text_3));
		assertTrue(toast("查询无结果"));
		assertEquals("03. 酒店", kit().mSearchParm.poiType);
		type(search, R.id.search_input, "机场");
		((ViewPager) search.findViewById(R.id.ml_vp_type)).setCurrentItem(2); // swiped to the third page
		row(search, R.id.ms_type_around, search.getString(R.string.nearsearch_text_14));
		assertEquals("16. Airport", kit().mSearchParm.poiType);
		// With a keyword typed, the category search covers 100000 m instead of the 3000 m used
		// without one.
		assertEquals(100000, kit().mSearchParm.range, 0);
		assertTrue(toast("查询无结果"));
	}

	@Test
	public void cityPickerIsRefusedAfterItsExpiryDate() {
		click(navi, "搜索");
		SearchActivity search = opened(navi);
		click(search, "搜索");
		assertTrue(toast("查询无结果")); // the results show the city in the title
		// The title becomes tappable once results show the city; the tap only shows a toast and
		// starts no activity.
		click(search.findViewById(R.id.title));
		assertEquals("已过使用期限", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void searchAroundTheCentreWidensToTenKilometres() {
		click(navi, "周边");
		SearchAroundActivity around = opened(navi);
		assertTrue(toast("查询无结果"));
		// The nearby search opens on its own and searches 10000 m around the place the screen was
		// opened on.
		assertEquals(10000, kit().mSearchParm.range, 0);
		assertEquals(121.4998, kit().mSearchParm.dLon, 1e-9);
		assertEquals("All POI", kit().mSearchParm.poiType);
		click(around, "返回");
		assertEquals(105, back(navi, around));
	}

	@Test
	public void poiDetailsFavouriteRouteAndNavigate() {
		touch(navi, 160, 300); // a tap fills the list of places near it
		// The details screen is started directly with the place name as the tipname extra.
		PoiInfoActivity poi = start(PoiInfoActivity.class, intent(PoiInfoActivity.class).putExtra("tipname", "人民广场"));
		assertEquals("人民广场", text(poi, R.id.poiinfo_item_name));
		click(poi, "收藏");
		assertEquals(poi.getString(R.string.fav_collectsuccess), ShadowToast.getTextOfLatestToast());
		FavoriteFileHandle.getInstance().load(); // saved to fav.dat
		assertEquals("人民广场", FavoriteFileHandle.getInstance().getListFavorite().get(0).name);
		// After saving, the screen swaps the save button for btn_add_fav2, and after removal it
		// swaps back.
		assertTrue(shown(poi, R.id.btn_add_fav2));
		click(poi, "取消收藏");
		assertEquals(poi.getString(R.string.fav_uncollect), ShadowToast.getTextOfLatestToast());
		// Removing the favourite empties the in-memory list without a reload from file.
		assertEquals(0, FavoriteFileHandle.getInstance().getListFavorite().size());
		assertTrue(shown(poi, R.id.btn_add_fav));
		click(poi, "加入路线");
		// Adding the place to a route opens the route planner with the place as the first
		// destination.
		RoutePlanActivity plan = opened(poi);
		assertEquals("人民广场", RoutePlanDataHandle.getInstance().getDests().get(0).name);
		click(poi, "导航");
		// Navigating ends the details screen with result code 106 and sets the place as the single
		// navigation destination with the car route option.
		assertEquals(106, shadowOf(poi).getResultCode());
		assertEquals("人民广场", kit().mNavDest[0].name);
		assertTrue(kit().isCarRouteOption());
	}

	@Test
	public void planUpToEightDestinationsFromHistoryThenRoute() {
		failedRoute();
		click(navi, "路线");
		RoutePlanActivity plan = opened(navi);
		// Planning with no destination is refused with a toast.
		click(plan, "开始规划");
		assertEquals(plan.getString(R.string.routemanagement_requires_at_least_one_destination),
				ShadowToast.getTextOfLatestToast());
		// The same history row can be added again and again; duplicates count as separate
		// destinations.
		for (int i = 0; i < 8; i++)
			row(plan, R.id.listview_history, "东方明珠");
		assertEquals(8, RoutePlanDataHandle.getInstance().getDests().size());
		assertEquals(9, count(plan, R.id.listview_dests)); // start and 8, no row to add another
		// A ninth destination is refused, and the list stays at 8.
		row(plan, R.id.listview_history, "东方明珠");
		assertEquals("最多只能添加8个目的地！", ShadowToast.getTextOfLatestToast());
		assertEquals(8, RoutePlanDataHandle.getInstance().getDests().size());
		// Planning copies the destinations into mNavDest and clears the planner's list.
		click(plan, "开始规划");
		assertEquals(8, kit().mNavDest.length);
		assertEquals(0, RoutePlanDataHandle.getInstance().getDests().size());
		assertEquals(106, back(navi, plan));
		assertTrue(toast(navi.getString(R.string.path_calculation_fails)));
		// After the failed route calculation, mNavDest is null again.
		assertNull(kit().mNavDest);
	}

	@Test
	public void chooseDestinationsFromPositionHistoryAndFavourites() {
		failedRoute();
		click(navi, "路线");
		RoutePlanActivity plan = opened(navi);
		// Row 0 of the history list holds the clear-all button (see
		// manageFavouritesAndClearTheHistory), so the first place is row 1.
		click(rowView(plan, R.id.listview_history, 1, R.id.history_fav)); // star the history entry
		assertEquals("东方明珠", FavoriteFileHandle.getInstance().getListFavorite().get(0).name);
		String[] picks = { "我的位置", "东方明珠", "收藏选点" };
		for (String pick : picks) {
			// The last row of the destinations list opens the add screen for a new destination.
			click(rowView(plan, R.id.listview_dests, count(plan, R.id.listview_dests) - 1, R.id.route_dest_text));
			AddRoutePointActivity add = opened(plan);
			assertEquals("添加目的地", text(add, R.id.title));
			// Each pick adds one destination in a different way: through the favourites screen,
			// from the history list, or with the own-position button.
			if (pick.equals("收藏选点")) {
				click(add, pick);
				NewFavActivity fav = opened(add);
				row(fav, R.id.listview, "东方明珠");
				assertEquals(107, back(add, fav));
			} else if (pick.equals("东方明珠")) {
				row(add, R.id.listview_history, pick);
			} else {
				click(add, pick);
			}
			assertEquals(107, back(plan, add));
		}
		ArrayList<HistoryData> dests = RoutePlanDataHandle.getInstance().getDests();
		assertEquals(3, dests.size());
		// A destination set from the own position is named with this prefix followed by more text.
		assertTrue(dests.get(0).name.startsWith("您的位置-"));
		assertEquals("东方明珠", dests.get(1).name);
		assertEquals("东方明珠", dests.get(2).name);
	}

	@Test
	public void chooseFromMapNearbyOrKeywordFindsNothingHereAndAnEmptyKeywordIsRefused() {
		click(navi, "路线");
		RoutePlanActivity plan = opened(navi);
		// Row 0 is the start, so the add screen opens with the title for setting the start point.
		click(rowView(plan, R.id.listview_dests, 0, R.id.route_dest_text));
		AddRoutePointActivity add = opened(plan);
		assertEquals("设置起点", text(add, R.id.title));
		click(add, "地图选点");
		NaviActivity pick = opened(add);
		assertTrue(shown(pick, R.id.onmap_back_ctrl));
		assertFalse(shown(pick, R.id.search_ctrl));
		touch(pick, 160, 300); // nothing named there: no tip to take
		assertFalse(shown(pick, R.id.id_tipinfoview));
		click(pick, "返回");
		back(add, pick);
		click(add, "周边选点");
		SearchAroundActivity around = opened(add);
		assertTrue(toast("查询无结果"));
		click(around, "返回");
		back(add, around);
		keyboard(add);
		click(add, "搜索");
		// Searching with an empty keyword is refused before any query is made.
		assertEquals("您未输入查询关键词!", ShadowToast.getTextOfLatestToast());
		type(add, R.id.search_input, "虹桥");
		click(add, "搜索");
		assertTrue(toast("查询无结果"));
		// A keyword search from the add screen covers 100000 m.
		assertEquals(100000, kit().mSearchParm.range, 0);
		SearchAroundItemAdapter.POIDesc found = new SearchAroundItemAdapter.POIDesc(); // as the engine would find it
		found.name = "虹桥火车站";
		found.addr = "申贵路1500号";
		// The result goes straight into the screen's adapter to check how a row shows its address.
		add.mSearchAdapter.setDataList(Arrays.asList(found));
		add.mSearchAdapter.notifyDataSetChanged();
		assertEquals("申贵路1500号", ((TextView) rowView(add, R.id.listview_searchresult, 0, R.id.aroundsearch_addr)).getText().toString());
		// Nothing was picked, so the start keeps its default name.
		assertEquals("当前位置", RoutePlanDataHandle.getInstance().getStart().name);
	}

	@Test
	public void manageFavouritesAndClearTheHistory() {
		failedRoute();
		click(navi, "路线");
		RoutePlanActivity plan = opened(navi);
		click(rowView(plan, R.id.listview_history, 1, R.id.history_fav));
		// With only the start set, row 1 of the destinations list is the add row.
		click(rowView(plan, R.id.listview_dests, 1, R.id.route_dest_text));
		AddRoutePointActivity add = opened(plan);
		click(add, "收藏选点");
		NewFavActivity fav = opened(add);
		String[] edits = { "修改名称", fav.getString(R.string.edit_exinfo_title_text) };
		for (int i = 0; i < 2; i++) {
			// On the first pass the icon opens the rename editor. On the second pass the button
			// opens the extra-info editor. Each edit is confirmed and saved.
			click(rowView(fav, R.id.listview, 0, i == 0 ? R.id.item_icon : R.id.item_btn));
			EditImeActivity edit = opened(fav);
			assertEquals(edits[i], text(edit, R.id.title));
			type(edit, R.id.edit_input, i == 0 ? "电视塔" : "夜景");
			click(edit, "确定");
			assertEquals(103, back(fav, edit));
		}
		// The list is reloaded from the file to check that both edits were stored.
		FavoriteFileHandle.getInstance().load();
		FavoriteData f = FavoriteFileHandle.getInstance().getListFavorite().get(0);
		assertEquals("电视塔", f.name);
		assertEquals("夜景", f.strExInfo);
		click(rowView(fav, R.id.listview, 0, R.id.itemdelete_btn));
		// The delete needs confirmation, which is answered with yes.
		answer("确定删除？", true);
		FavoriteFileHandle.getInstance().load();
		assertEquals(0, FavoriteFileHandle.getInstance().getListFavorite().size());
		click(fav, "返回");
		back(add, fav);
		click(add, "返回");
		back(plan, add);

		// The row 0 button of the history list clears the whole history after confirmation; one
		// row, the row holding that button, is left in the list.
		click(rowView(plan, R.id.listview_history, 0, R.id.history_fav));
		answer("您确认清空所有历史记录吗？", true);
		assertEquals(0, HistoryFileHandle.getInstance().getNativeHistory().size());
		assertEquals(1, count(plan, R.id.listview_history));
	}

	@Test
	public void reviewSaveLoadRenameAndDeleteRoutePlans() {
		failedRoute();
		click(navi, "路线");
		RoutePlanActivity plan = opened(navi);
		click(rowView(plan, R.id.listview_dests, 0, R.id.route_dest_text)); // from the place of the history
		AddRoutePointActivity add = opened(plan);
		row(add, R.id.listview_history, "东方明珠");
		back(plan, add);
		click(rowView(plan, R.id.listview_dests, 1, R.id.route_dest_text)); // to my position
		add = opened(plan);
		click(add, "我的位置");
		back(plan, add);
		click(plan, "开始规划");
		// the route overview, as the turn icon of a planned route opens it
		NewRouteInfoActivity info = start(NewRouteInfoActivity.class, intent(NewRouteInfoActivity.class).putExtra("noTurnLimit", false));
		assertEquals("东方明珠", text(info, R.id.id_routeinfo_start));
		assertTrue(text(info, R.id.id_routeinfo_dest).startsWith("您的位置-"));
		click(info, "列表");
		click(info, "保存");
		assertEquals(info.getString(R.string.routemanagement_has_been_saved), ShadowToast.getTextOfLatestToast());
		App.pass(1000);
		click(info, "保存"); // saved again under the same name: the plan keeps one table of points

		// A new planner screen is started to reach the saved plans.
		plan = start(RoutePlanActivity.class, intent(RoutePlanActivity.class));
		click(plan, "载入");
		MyRoutePathActivity saved = opened(plan);
		assertEquals(1, count(saved, R.id.listview));
		SQLiteDatabase db = ReflectionHelpers.getField(RoutePlanDataHandle.getInstance(), "mSQL");
		// The private database is read by reflection. The GLOB pattern counts tables whose names
		// are A followed by a digit, so the result 1 shows that the second save made no new table.
		assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT count(*) FROM sqlite_master WHERE name GLOB 'A[0-9]*'", null));
		click(saved, "编辑");
		EditImeActivity edit = opened(saved);
		type(edit, R.id.edit_input, "看夜景");
		click(edit, "确定");
		back(saved, edit);
		assertEquals("看夜景", text(saved, R.id.tv_item_name));
		// Tapping a saved plan loads it back into the planner: the screen returns with result code
		// 604, and the start and destination are restored.
		row(saved, R.id.listview, "看夜景");
		assertEquals(604, back(plan, saved));
		assertEquals("东方明珠", RoutePlanDataHandle.getInstance().getStart().name);
		assertTrue(RoutePlanDataHandle.getInstance().getDests().get(0).name.startsWith("您的位置-"));

		click(plan, "载入");
		saved = opened(plan);
		click(saved, "删除");
		answer(saved.getString(R.string.myroutepath_isclearone_text), true);
		// After the confirmed delete, no saved plans remain in the list.
		assertEquals(0, count(saved, R.id.listview));
	}
}

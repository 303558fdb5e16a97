/*
 * Drives the route screens under Robolectric the way a user would. Each test seeds routes and
 * waypoints straight into DBDataCenter, starts the main tab screen and walks from screen to
 * screen. No screen is launched by the framework. open() takes the next activity the caller
 * started for a result, builds it and records its caller and intent in callers. back() later hands
 * the finished child's result to that caller, so screens must be closed in the reverse order they
 * were opened. Top menus are answered by feeding a position straight to the screen, so the menu
 * window itself is never built.
 */
package com.zenletia.activity_fragment;

import static com.bhc.mapper.App.find;
import static com.bhc.mapper.App.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bhc.mapper.App;
import com.bhc.mapper.R;
import com.dordero.activitys.DMapActivity;
import com.dordero.activitys.FreshDb;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.zenletia.database.dbmodel.Route;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.manager.DBDataCenter;
import com.zenletia.database.manager.SystemCenter;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import zuo.biao.library.ui.EditTextInfoWindow;
import zuo.biao.library.ui.TopMenuWindow;

/** Routes: the route list, one route's points, and the map screens they open (More tab → 航线). */
@RunWith(RobolectricTestRunner.class)
public class RouteJobsTest {
	/**
	 * Corners {lon, lat}: B lies 0.01° east of A and C lies 0.01° north of B, so the route is two
	 * legs at a right angle.
	 */
	static final double[][] ABC = { { 116.40, 39.90 }, { 116.41, 39.90 }, { 116.41, 39.91 } };
	/**
	 * Set by App.start in every path that starts the app; back() compares callers with it by
	 * identity to decide whether the main screen's pause and resume must be run by hand.
	 */
	MainTabActivity main;
	/**
	 * Keyed by instance identity; each value is {the activity that started this one, the intent it
	 * used}, which back() needs to deliver the result.
	 */
	final Map<Activity, Object[]> callers = new IdentityHashMap<>();

	@Before
	public void freshProcess() {
		// The database is opened fresh first, then the same reset that runs after each test also
		// runs before it.
		FreshDb.open();
		noNavigation();
	}

	/** As a new process has it: no route, marker or path shown, edited or navigated (also for the tests after these). */
	@After
	public void noNavigation() {
		// A newly constructed instance replaces the singleton, dropping routeNavi, routeNaviIndex
		// and makerNavi left over from an earlier test.
		ReflectionHelpers.setStaticField(DBDataCenter.class, "instance", ReflectionHelpers.callConstructor(DBDataCenter.class));
		Start.getInstance().setHavePath(false);
		// MapKit is null when no map was created in this process, so the destination is cleared
		// only when one exists.
		if (Start.getInstance().MapKit() != null) {
			Start.getInstance().MapKit().mNavDest = null;
		}
	}

	@Test
	public void addButtonCreatesNumberedRoutes() {
		NaviLineActivity list = routes();
		click(list, "新建航线");
		click(list, "新建航线");
		// Each press names the route from a running counter, so two presses give 001 and 002.
		assertEquals(List.of("Route001", "Route002"), rows(list));
		// The counter is kept in system info as zero-padded text, so the next route would continue
		// from it.
		assertEquals("002", SystemCenter.getInstance().getSysInfo("RouteIndex").getContent());
	}

	@Test
	public void deleteSelectedRouteWithItsPointsThenClearAll() {
		Route a = seed("甲线", ABC), b = seed("乙线", ABC);
		NaviLineActivity list = routes();
		// Item 0 turns the list into selection mode; the tap that follows selects row 1, which is
		// 乙线.
		menu(list, 0, "删除航线");
		((ListView) list.findViewById(R.id.lvNaviline)).performItemClick(null, 1, 1);
		assertEquals("删除", text(list, R.id.bt_do));
		click(list, "删除");
		confirm("确定删除选中的航线？");
		settle(list);
		assertEquals(List.of("甲线"), rows(list));
		// Deleting a route also deletes its own waypoints, while the other route still keeps all 3
		// of its points.
		assertTrue(DBDataCenter.getInstance().getWaypointListByRouteId(b.getId()).isEmpty());
		assertEquals(3, DBDataCenter.getInstance().getWaypointListByRouteId(a.getId()).size());

		menu(list, 1, "清空航线");
		confirm("确定清空全部航线？");
		settle(list);
		assertEquals(List.of(), rows(list));
		// nothing left: both menu items say so
		menu(list, 0, "删除航线");
		assertEquals("没有可删除的记录", ShadowToast.getTextOfLatestToast());
		menu(list, 1, "清空航线");
		assertEquals("尚无记录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void waypointIsAddedToAPickedRoute() {
		Route r = seed("甲线", ABC);
		// Saved without a route id, so it is the only row the waypoint list shows.
		DBDataCenter.getInstance().saveWayPoint(new WayPoint("水塔", new LonLat(116.42, 39.92)));
		main = App.start();
		more(0);
		NaviPtActivity pts = open(main, NaviPtActivity.class);
		((ListView) pts.findViewById(R.id.lv_navipt)).performItemClick(null, 0, 0);
		MarkerPointActivity mp = open(pts, MarkerPointActivity.class);
		// On the marker screen item 1 opens the route list as a picker; tapping row 0 chooses 甲线.
		menu(mp, 1, "添加到航线");
		NaviLineActivity pick = open(mp, NaviLineActivity.class);
		((ListView) pick.findViewById(R.id.lvNaviline)).performItemClick(null, 0, 0);
		back(pick);
		assertEquals("航点已添加到航线[甲线]", ShadowToast.getTextOfLatestToast());
		List<WayPoint> on = DBDataCenter.getInstance().getWaypointListByRoute(DBDataCenter.getInstance().getRouteById(r.getId()));
		// The picked point is appended after A, B and C, at index 3.
		assertEquals(4, on.size());
		assertEquals("水塔", on.get(3).getName());
	}

	@Test
	public void detailShowsPointsLengthAndArea() {
		seed("甲线", ABC);
		NaviLineDetailActivity d = detail(routes(), 0);
		assertEquals("甲线", text(d, R.id.tvBaseTitle));
		assertEquals(List.of("A", "B", "C"), rows(d));
		// by hand: 0.01° east at 39.9° is 853 m, 0.01° north 1112 m (sphere of 6370693.5 m);
		// area (sphere of 6378137 m) = R² δ (sin 39.91° - sin 39.90°) / 2 = R² δ² cos 39.905° / 2
		assertEquals("距离: 1.96 km", text(d, R.id.tv_distance));
		assertEquals("面积: 475302 ㎡", text(d, R.id.tv_area));
		// The button shows the route's point count against the limit of 300.
		assertEquals("添加航点（3/300）", text(d, R.id.ctrl_navilinedetail_add));
		App.screen(d, "route-detail");
	}

	@Test
	public void renameRefusesBlankName() {
		Route r = seed("甲线", ABC);
		NaviLineDetailActivity d = detail(routes(), 0);
		menu(d, 0, "修改名称");
		// A name of spaces only is refused, and the title keeps the old name.
		rename(d, "   ");
		assertEquals("航线名称不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("甲线", text(d, R.id.tvBaseTitle));
		menu(d, 0, "修改名称");
		// Surrounding spaces are trimmed before the name is shown and stored.
		rename(d, " 环湖线 ");
		assertEquals("环湖线", text(d, R.id.tvBaseTitle));
		assertEquals("环湖线", DBDataCenter.getInstance().getRouteById(r.getId()).getName());
	}

	@Test
	public void pointIsAddedBySearchCategoryAndOnTheMap() {
		Route r = seed("甲线", ABC);
		DBDataCenter.getInstance().saveWayPoint(new WayPoint("水塔", new LonLat(116.42, 39.92)));
		NaviLineDetailActivity d = detail(routes(), 0);
		// The count is part of the label, so the exact text must match the current count.
		click(d, "添加航点（3/300）");
		SearchTypeActivity st = open(d, SearchTypeActivity.class);
		((ListView) st.findViewById(R.id.lv_searchtype)).performItemClick(null, 1, 1); // 航点
		HCSearchActivity hs = open(st, HCSearchActivity.class);
		((ListView) hs.findViewById(R.id.lv_poilist)).performItemClick(null, 0, 0);
		// The search screen closes first and then the type chooser, which is the reverse of the
		// order they were opened.
		back(hs);
		back(st);
		assertEquals(List.of("A", "B", "C", "水塔"), rows(d));

		// After the search added 水塔 the count reads 4.
		click(d, "添加航点（4/300）");
		st = open(d, SearchTypeActivity.class);
		((ListView) st.findViewById(R.id.lv_searchtype)).performItemClick(null, 0, 0); // 地图选点
		DMapActivity m = open(st, DMapActivity.class);
		click(m, "添加中心点");
		click(m, "返回");
		back(m);
		back(st);
		List<WayPoint> on = DBDataCenter.getInstance().getWaypointListByRoute(DBDataCenter.getInstance().getRouteById(r.getId()));
		assertEquals(5, on.size());
		assertEquals(5, rows(d).size());
		// the map opened on the centre of the route's four points
		assertEquals(116.41, on.get(4).getLL().GetLon(), 1e-6);
		assertEquals(39.91, on.get(4).getLL().GetLat(), 1e-6);
		// The searched point is copied into the route, so the standalone waypoint list still holds
		// exactly one entry.
		assertEquals(1, DBDataCenter.getInstance().getWaypointList().size()); // the searched point stays where it was
	}

	@Test
	public void deleteSelectedPointsThenClear() {
		Route r = seed("甲线", ABC);
		NaviLineDetailActivity d = detail(routes(), 0);
		// Item 1 enters point-selection mode; row 1 is B.
		menu(d, 1, "删除航点");
		((ListView) d.findViewById(R.id.lvNavilineWp)).performItemClick(null, 1, 1);
		click(d, "删除");
		confirm("确定删除选中的航点？");
		settle(d);
		assertEquals(List.of("A", "C"), rows(d));
		assertEquals(2, DBDataCenter.getInstance().getWaypointListByRouteId(r.getId()).size());
		menu(d, 3, "清空航点");
		confirm("确定清空全部航点？");
		settle(d);
		assertEquals(List.of(), rows(d));
		assertTrue(DBDataCenter.getInstance().getWaypointListByRouteId(r.getId()).isEmpty());
		// an empty route can be neither shown nor navigated
		menu(d, 4, "在地图上显示");
		assertEquals("航线上无航点，请添加航点", ShadowToast.getTextOfLatestToast());
		menu(d, 5, "航线导航");
		assertEquals("导航的航线中至少要有一个航点，请添加航点", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reorderPointsWithTheMoveDialog() {
		// D at (116.40, 39.91) closes the square, giving four rows to reorder.
		Route r = seed("甲线", new double[][] { ABC[0], ABC[1], ABC[2], { 116.40, 39.91 } });
		NaviLineDetailActivity d = detail(routes(), 0);
		menu(d, 2, "调整顺序");
		assertEquals("请点选航点调整顺序", ShadowToast.getTextOfLatestToast());
		// Row 3 is D; 移到顶部 makes it first, so the order becomes D, A, B, C.
		move(d, 3, 2, "移到顶部");
		assertEquals(List.of("D", "A", "B", "C"), rows(d));
		// Row 1 is now A; typing 3 below moves it to the 1-based third place, giving D, B, A, C.
		move(d, 1, 4, "输入顺序");
		EditNumberActivity n = open(d, EditNumberActivity.class);
		((EditText) n.findViewById(R.id.etEditTextInfo)).setText("3");
		click(n, "确定");
		back(n);
		assertEquals(List.of("D", "B", "A", "C"), rows(d));
		// harmless mistakes: the same place, a place out of range
		move(d, 0, 2, "移到顶部");
		assertEquals("相同顺序无需调整", ShadowToast.getTextOfLatestToast());
		move(d, 0, 4, "输入顺序");
		n = open(d, EditNumberActivity.class);
		((EditText) n.findViewById(R.id.etEditTextInfo)).setText("9");
		click(n, "确定");
		back(n);
		// A place of 9 is outside 1–4 for four points, so it is refused and the order is
		// unchanged.
		assertEquals("请输入有效的值(1~4)", ShadowToast.getTextOfLatestToast());
		// Reordering only changes the shown list; 确定 writes that order to the database, which the
		// stored list then confirms.
		click(d, "确定");
		settle(d);
		assertEquals(List.of("D", "B", "A", "C"), rows(d));
		List<WayPoint> stored = DBDataCenter.getInstance().getWaypointListByRoute(DBDataCenter.getInstance().getRouteById(r.getId()));
		assertEquals("D", stored.get(0).getName());
		assertEquals("A", stored.get(2).getName());
	}

	@Test
	public void listOrderChooserAnswersTheNewPlace() {
		// The intent carries 1 and 4, and the last button's label shows the range 1~4.
		Intent i = ListOrderCtrlActivity.createIntent(RuntimeEnvironment.getApplication(), 1, 4);
		ListOrderCtrlActivity c = Robolectric.buildActivity(ListOrderCtrlActivity.class, i).setup().get();
		assertEquals("输入顺序(1~4)", text(c, R.id.bt_orderitem_4));
		c.findViewById(R.id.bt_orderitem_1).performClick();
		// The chooser answers through its result code; item 1 is answered with 2.
		assertEquals(2, shadowOf(c).getResultCode());
		// A second chooser is built because the first one finished on the click.
		c = Robolectric.buildActivity(ListOrderCtrlActivity.class, i).setup().get();
		c.findViewById(R.id.bt_orderitem_4).performClick();
		EditNumberActivity n = open(c, EditNumberActivity.class);
		((EditText) n.findViewById(R.id.etEditTextInfo)).setText("5");
		click(n, "确定");
		back(n);
		assertEquals("请输入有效顺序(1~4)", ShadowToast.getTextOfLatestToast());
		// An out-of-range number leaves the chooser open so another value can be entered.
		assertTrue(!c.isFinishing());
	}

	@Test
	public void navigateForwardThenReversedOnTheMapTab() {
		seed("甲线", ABC);
		NaviLineActivity list = routes();
		NaviLineDetailActivity d = detail(list, 0);
		menu(d, 5, "航线导航");
		// The detail screen answers the navigation item with result code 124, which back() then
		// carries up through the list to the main tab.
		assertEquals(124, shadowOf(d).getResultCode());
		back(d);
		back(list);
		assertEquals(List.of("A", "B", "C"), names(DBDataCenter.getInstance().routeNavi.waypointList));
		// Forward navigation starts at index 0, so the map heads for A.
		assertEquals(0, DBDataCenter.getInstance().routeNaviIndex);
		onMapTabHeadingFor("A");

		more(1);
		list = open(main, NaviLineActivity.class);
		d = detail(list, 0);
		// Reversing while a route is already being navigated first asks to end that navigation.
		menu(d, 6, "反向导航");
		confirm("确定终止当前航线导航，然后按新航线导航？");
		back(d);
		back(list);
		assertEquals(List.of("C", "B", "A"), names(DBDataCenter.getInstance().routeNavi.waypointList));
		onMapTabHeadingFor("C");
	}

	@Test
	public void searchedPointOnTheMapReadsCentreAndDistance() {
		DMapActivity m = searchedPointOnMap();
		App.screen(m, "dmap-point");
		// 116.42° is 116°25’12” and 39.92° is 39°55’12”; the distance reads 0 m while the centre
		// sits on the shown point.
		assertEquals("39°55’12.0” N\n116°25’12.0” E", text(m, R.id.tv_center_lonlat));
		assertEquals("0 m", text(m, R.id.tv_centertolocal_distance));
		pan(m, KeyEvent.KEYCODE_DPAD_RIGHT, 3); // 15 px east: 0.5” of longitude, 12 m at 39.92°
		assertEquals("39°55’12.0” N\n116°25’12.5” E", text(m, R.id.tv_center_lonlat));
		assertEquals("12 m", text(m, R.id.tv_centertolocal_distance));
		// After 定位 the readings are back on the point's own coordinates.
		click(m, "定位");
		App.screen(m, "dmap-point");
		assertEquals("39°55’12.0” N\n116°25’12.0” E", text(m, R.id.tv_center_lonlat));
		assertEquals("0 m", text(m, R.id.tv_centertolocal_distance));
	}

	@Test
	public void shownPlaceIsSavedAsAWaypoint() {
		DMapActivity m = searchedPointOnMap();
		// Saving the shown place goes through the marker editor and adds a second 水塔 instead of
		// changing the first.
		click(m, "存为航点");
		MarkerPointActivity mp = open(m, MarkerPointActivity.class);
		mp.findViewById(R.id.bt_save).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		List<WayPoint> all = DBDataCenter.getInstance().getWaypointList();
		assertEquals(List.of("水塔", "水塔"), names(all));
		assertEquals(116.42, all.get(1).getLL().GetLon(), 1e-6);
		assertEquals(39.92, all.get(1).getLL().GetLat(), 1e-6);
	}

	@Test
	public void markerIsMovedToTheMapCentre() {
		DMapActivity m = waypointOnMap();
		pan(m, KeyEvent.KEYCODE_DPAD_RIGHT, 3);
		// The marker takes the panned centre, 0.5” east of 116.42°: 116.42 + 0.5/3600 ≈
		// 116.420139, which the later lon check accepts within 1e-5.
		click(m, "移到中心");
		App.screen(m, "dmap-edit");
		String centre = text(m, R.id.tv_center_lonlat);
		assertEquals("39°55’12.0” N\n116°25’12.5” E", centre);
		assertEquals("0 m", text(m, R.id.tv_centertolocal_distance));
		click(m, "返回");
		// The marker screen is taken from callers before back(m) delivers the map's result to it.
		MarkerPointActivity mp = (MarkerPointActivity) callers.get(m)[0];
		back(m);
		assertEquals(centre, text(mp, R.id.tv_lat));
		mp.findViewById(R.id.bt_save).performClick();
		WayPoint w = DBDataCenter.getInstance().getWaypointList().get(0);
		assertEquals(116.42015, w.getLL().GetLon(), 1e-5);
		assertEquals(39.92, w.getLL().GetLat(), 1e-6);
	}

	@Test
	public void navigateToAMarkerOnTheMapTab() {
		DMapActivity m = waypointOnMap();
		click(m, "导航");
		confirm("确定导航到水塔？");
		MarkerPointActivity mp = (MarkerPointActivity) callers.get(m)[0];
		NaviPtActivity pts = (NaviPtActivity) callers.get(mp)[0];
		back(m);
		back(mp);
		back(pts);
		onMapTabHeadingFor("水塔");
		assertNull(DBDataCenter.getInstance().makerNavi); // the map tab took it
	}

	@Test
	public void wholeRouteOnTheMapNavigatesFromTheNearestPoint() {
		// Written with commit() so the value is stored before the app is started below.
		RuntimeEnvironment.getApplication().getSharedPreferences("localinfo", 0).edit().putInt("navi_mode0", 1).commit();
		seed("甲线", ABC);
		NaviLineActivity list = routes();
		NaviLineDetailActivity d = detail(list, 0);
		menu(d, 4, "在地图上显示");
		DMapActivity m = open(d, DMapActivity.class);
		App.screen(m, "dmap-route");
		// On a whole-route view the centre label shows the route's name and the distance label
		// shows its length.
		assertEquals("甲线", text(m, R.id.tv_center_lonlat));
		assertEquals("1.97 km", text(m, R.id.tv_centertolocal_distance)); // 853 + 1112 m by the engine's geodesy
		click(m, "导航");
		confirm("确定按此航线导航？");
		// The fix (116.409, 39.901) is about 140 m from B, 776 m from A and 1005 m from C, so
		// navigation starts at index 1.
		assertEquals(1, DBDataCenter.getInstance().routeNaviIndex); // B is nearest to the fix
		back(m);
		back(d);
		back(list);
		onMapTabHeadingFor("B");
	}

	@Test
	public void mapCentreIsAddedToTheRoute() {
		Route r = seed("甲线", ABC);
		NaviLineDetailActivity d = detail(routes(), 0);
		menu(d, 4, "在地图上显示");
		DMapActivity m = open(d, DMapActivity.class);
		// Three up presses move the centre 15 px north of the route's centre.
		pan(m, KeyEvent.KEYCODE_DPAD_UP, 3);
		click(m, "加入航线");
		// The new leg from C at (116.41, 39.91) to about (116.405, 39.905) is roughly 0.66 km.
		assertEquals("2.62 km", text(m, R.id.tv_centertolocal_distance)); // 1.97 km and the leg from C
		click(m, "返回");
		back(m);
		assertEquals(4, rows(d).size());
		List<WayPoint> on = DBDataCenter.getInstance().getWaypointListByRoute(DBDataCenter.getInstance().getRouteById(r.getId()));
		assertEquals(4, on.size());
		// the route's centre (116.405, 39.905) moved 15 px north
		assertEquals(116.405, on.get(3).getLL().GetLon(), 1e-6);
		assertEquals(39.90546, on.get(3).getLL().GetLat(), 1e-5);
	}

	@Test
	public void aRouteOf301PointsTakesNoMore() {
		// 301 points, each 1e-4° further east; this is one more than the limit, so seeding
		// bypasses it.
		double[][] many = new double[301][];
		for (int i = 0; i < many.length; i++) {
			many[i] = new double[] { 116.40 + i * 1e-4, 39.90 };
		}
		Route r = seed("长线", many);
		NaviLineDetailActivity d = detail(routes(), 0);
		// The label shows the count even when it is over the limit.
		click(d, "添加航点（301/300）");
		assertEquals("航线最多可以保存300个航点", ShadowToast.getTextOfLatestToast());
		menu(d, 4, "在地图上显示");
		DMapActivity m = open(d, DMapActivity.class);
		// Clears earlier toasts so the check below can only see the toast raised by the map click.
		ShadowToast.reset();
		click(m, "加入航线");
		assertEquals("航线最多可以保存300个航点", ShadowToast.getTextOfLatestToast());
		// Neither the detail screen nor the map added a point.
		assertEquals(301, DBDataCenter.getInstance().getWaypointListByRouteId(r.getId()).size());
	}

	/** More → 搜索 → 航点 → the first result, shown on the map. */
	DMapActivity searchedPointOnMap() {
		// Tile 5 of More opens search; row 1 of the type list is the waypoint search, and its
		// first result opens on the map.
		DBDataCenter.getInstance().saveWayPoint(new WayPoint("水塔", new LonLat(116.42, 39.92)));
		main = App.start();
		App.gpsFix(116.409, 39.901, 50, 0, 0, 5);
		more(5);
		SearchTypeActivity st = open(main, SearchTypeActivity.class);
		((ListView) st.findViewById(R.id.lv_searchtype)).performItemClick(null, 1, 1);
		HCSearchActivity hs = open(st, HCSearchActivity.class);
		((ListView) hs.findViewById(R.id.lv_poilist)).performItemClick(null, 0, 0);
		return open(hs, DMapActivity.class);
	}

	/** More → 航点 → the first waypoint → 地图. */
	DMapActivity waypointOnMap() {
		// Tile 0 of More opens the waypoint list; the marker screen's map button then shows 水塔 for
		// editing.
		DBDataCenter.getInstance().saveWayPoint(new WayPoint("水塔", new LonLat(116.42, 39.92)));
		main = App.start();
		App.gpsFix(116.409, 39.901, 50, 0, 0, 5);
		more(0);
		NaviPtActivity pts = open(main, NaviPtActivity.class);
		((ListView) pts.findViewById(R.id.lv_navipt)).performItemClick(null, 0, 0);
		MarkerPointActivity mp = open(pts, MarkerPointActivity.class);
		mp.findViewById(R.id.bt_map).performClick();
		return open(mp, DMapActivity.class);
	}

	/** Presses an arrow key n times and lets the map draw. */
	static void pan(Activity m, int key, int n) {
		// Each press is a key-down followed by a key-up; the comment at its use gives 5 px per
		// press.
		for (int i = 0; i < n; i++) {
			m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		App.screen(m, "dmap-pan");
	}

	void onMapTabHeadingFor(String dest) {
		// Waits, then requires the map fragment, and no other fragment, to have its map view
		// shown, meaning the map tab is in front. It also requires the engine's first destination
		// to carry the given name.
		App.pass(1000);
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			assertEquals(f.toString(), f instanceof MainMapFragment, f.getView().findViewById(R.id.id_multimap) != null
					&& f.getView().findViewById(R.id.id_multimap).isShown());
		}
		assertEquals(dest, Start.getInstance().MapKit().mNavDest[0].name);
	}

	static List<String> names(List<WayPoint> wps) {
		List<String> n = new ArrayList<>();
		for (WayPoint w : wps) {
			n.add(w.getName());
		}
		return n;
	}

	/** In reorder mode: taps a row and picks an item of the move dialog. */
	static void move(Activity d, int row, int item, String label) {
		((ListView) d.findViewById(R.id.lvNavilineWp)).performItemClick(null, row, row);
		// The row tap should open the move dialog; its list item at the given index must carry the
		// expected label before it is tapped.
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		ListView items = find(dlg.getWindow().getDecorView(), ListView.class);
		assertEquals(label, items.getAdapter().getItem(item));
		items.performItemClick(null, item, item);
		App.idle();
	}

	/** Types a name into the edit window the menu opened and presses 确定. */
	void rename(Activity d, String name) {
		// The edit field is found by its prefilled text 甲线, so this helper only works while the
		// route still has that name.
		EditTextInfoWindow w = open(d, EditTextInfoWindow.class);
		ArrayList<View> found = new ArrayList<>();
		w.getWindow().getDecorView().findViewsWithText(found, "甲线", View.FIND_VIEWS_WITH_TEXT);
		EditText et = (EditText) found.get(0);
		et.setText(name);
		click(w, "确定");
		back(w);
	}

	// ---- helpers: the app as a user drives it ----

	/** A route with points named A, B, C ... at the given lon/lat, saved as the app saves them. */
	static Route seed(String name, double[][] pts) {
		// The route is saved once to get an id, each point is saved with that route id, and the
		// point ids joined by "-" are stored on the route by a second save. For example, ids 4, 5
		// and 6 give "4-5-6".
		Route r = new Route(name);
		r.setId(DBDataCenter.getInstance().saveRoute(r));
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < pts.length; i++) {
			// Names run from 'A' by position, so three points are A, B and C.
			WayPoint wp = new WayPoint(String.valueOf((char) ('A' + i)), new LonLat(pts[i][0], pts[i][1]));
			wp.setRouteid(r.getId());
			ids.append(i > 0 ? "-" : "").append(DBDataCenter.getInstance().saveWayPoint(wp));
		}
		r.setWaypoint(ids.toString());
		DBDataCenter.getInstance().saveRoute(r);
		return r;
	}

	/** Starts the app with a fix beside the routes and opens the More tab's 航线 tile. */
	NaviLineActivity routes() {
		main = App.start();
		// The fix at (116.409, 39.901) lies inside the ABC square.
		App.gpsFix(116.409, 39.901, 50, 0, 0, 5);
		more(1);
		return open(main, NaviLineActivity.class);
	}

	void more(int tile) {
		// The fourth bottom tab shows the More grid; the click passes the tile's child view the
		// way a touch would.
		main.findViewById(R.id.llBottomTabTab4).performClick();
		App.pass(1000);
		GridView g = main.findViewById(R.id.lvMoreGird);
		g.performItemClick(g.getChildAt(tile), tile, tile);
	}

	NaviLineDetailActivity detail(NaviLineActivity list, int row) {
		((ListView) list.findViewById(R.id.lvNaviline)).performItemClick(null, row, row);
		return open(list, NaviLineDetailActivity.class);
	}

	/** The names the list's rows show. */
	static List<String> rows(Activity a) {
		// The list and row text ids depend on whether this is the route list or a route's point
		// list.
		ListView lv = a.findViewById(a instanceof NaviLineActivity ? R.id.lvNaviline : R.id.lvNavilineWp);
		List<String> names = new ArrayList<>();
		int name = a instanceof NaviLineActivity ? R.id.tvNavilinename : R.id.tv_naviptname;
		// Each row view is built fresh from the adapter, so rows scrolled out of sight are counted
		// too. No adapter counts as no rows.
		for (int i = 0; i < (lv.getAdapter() == null ? 0 : lv.getAdapter().getCount()); i++) {
			names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(name)).getText().toString());
		}
		return names;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The screen the caller just started for a result, built as Android builds it. */
	<T extends Activity> T open(Activity caller, Class<T> cls) {
		// The screen must be the next one the caller started for a result, and of the expected
		// class.
		ShadowActivity.IntentForResult r = shadowOf(caller).getNextStartedActivityForResult();
		assertNotNull(cls.getSimpleName() + " not started", r);
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, r.intent).setup().get();
		// The caller and intent are recorded so back() can return this screen's result to its
		// caller.
		callers.put(a, new Object[] { caller, r.intent });
		settle(a);
		return a;
	}

	/** The screen has closed: its result reaches the screen that started it, which comes back to the front. */
	void back(Activity child) {
		// Gives the child time to finish before requiring that it is finishing.
		App.pass(600);
		assertTrue(child + " still open", child.isFinishing());
		Object[] c = callers.get(child);
		Activity caller = (Activity) c[0];
		// The main screen was built by App.start rather than by open(), so its pause before the
		// result and its resume after it are run by hand, as happens when a child closes.
		if (caller == main) {
			ReflectionHelpers.callInstanceMethod(Activity.class, main, "performPause");
		}
		shadowOf(caller).receiveResult((Intent) c[1], shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		if (caller == main) {
			ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
					ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
		}
		settle(caller);
	}

	/** Opens the screen's top menu and picks an item. */
	void menu(Activity a, int pos, String label) {
		App.pass(600);
		View m = a.findViewById(R.id.lv_topbarMenu);
		// Screens with a top-bar menu view use it; the others have a button labelled 菜单.
		if (m != null) {
			m.performClick();
		} else {
			click(a, "菜单");
		}
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(TopMenuWindow.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(label, r.intent.getStringArrayExtra("INTENT_ITEMS")[pos]);
		// The menu window is answered directly with the chosen position, which the screen receives
		// as if the user had picked it.
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_POSITION", pos));
		settle(a);
	}

	static void click(Activity a, String text) {
		App.pass(600);
		withText(a.getWindow().getDecorView(), text).performClick();
		settle(a);
	}

	/** The shown confirm dialog asks this; the user answers 确定. */
	static void confirm(String question) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// Only checks that the question text is shown; withText fails if it is not.
		withText(d.getWindow().getDecorView(), question);
		withText(d.getWindow().getDecorView(), "确定").performClick();
		App.idle();
	}

	static View withText(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// findViewsWithText also matches partial text, so only shown views whose whole text
		// matches are kept.
		found.removeIf(v -> !v.isShown() || !text.equals(((TextView) v).getText().toString()));
		// Exactly one match is required, so duplicate visible labels fail the test.
		assertEquals(text, 1, found.size());
		return found.get(0);
	}
}

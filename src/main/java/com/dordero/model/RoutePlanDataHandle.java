/*
 * Keeps the route being edited in memory: one start point and an ordered list of destinations. It
 * also stores named route plans in a SQLite file. Each saved plan has one row in the RoutePlanList
 * index table (name, country code, time) and keeps its points in its own table, named "A" followed
 * by that row's millisecond time. That time is therefore the link between an index row and its
 * points. load must run before any plan method, because it opens mSQL and fills mListRoutePlan,
 * the cached index, newest first, that the index-based methods address by position.
 */
package com.dordero.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dordero.naviframe.Start;

import java.util.ArrayList;

/**
 * RoutePlanDataHandle, 管理POI的数据链表，包括起点、终点、分路
 * 
 */
public class RoutePlanDataHandle {
	// 数据库相关
	private static String DATAPATH = Start.RUNDIR + "/RoutePlan.db"; // 数据文件路径
	// 数据表字段名
	private static final String ID = "id";
	/**
	 * Index table; the time stored in each row is also the suffix of that plan's point table name.
	 */
	private static final String TABLE_NAME = "RoutePlanList";
	private static final String TEXT = "name";
	private static final String COUNTRYID = "countryid";
	private static final String TIME = "time";

	// 数据库
	private SQLiteDatabase mSQL;

	// 路线POI数据链表
	private ArrayList<HistoryData> mDests = new ArrayList<HistoryData>();
	/**
	 * Null until set; getStart replaces a null start, or one with longitude 0, with the preview
	 * position from system settings.
	 */
	private HistoryData mStart = null;
	/**
	 * Created eagerly; every caller shares this one route and database handle through getInstance.
	 */
	private static RoutePlanDataHandle instance = new RoutePlanDataHandle();

	// 路线列表索引链表
	private ArrayList<RoutePlanIndex> mListRoutePlan = new ArrayList<RoutePlanIndex>();
	// 路线信息链表
	private ArrayList<HistoryData> mRoutePlan = new ArrayList<HistoryData>();
	// 表示下一次添加 的POI是否作为起点
	private boolean changeStart_ = false;

	public RoutePlanIndex detailOne = new RoutePlanIndex();

	/**
	 * private constructor, to prevent new object.
	 */
	private RoutePlanDataHandle() {
	}

	/**
	 * Returns the live list itself, so a caller's edits change the route directly.
	 */
	public ArrayList<HistoryData> getDests() {
		return mDests;
	}

	/**
	 * Rebuilds the destinations from the map kit's mNavDest array, one entry per element in array
	 * order, each tagged with country CN. A null or empty array leaves the list empty. Unlike
	 * addDest, nothing is recorded in HistoryFileHandle.
	 */
	public void setDestsfromNavDest() {
		mDests.clear();
		if(Start.getInstance().MapKit().mNavDest == null || Start.getInstance().MapKit().mNavDest.length < 1) {
			return;
		}
		for(int i=0;i<Start.getInstance().MapKit().mNavDest.length;i++) {
			HistoryData hdata = new HistoryData();
			hdata.lat = Start.getInstance().MapKit().mNavDest[i].pos.lat;
			hdata.lon = Start.getInstance().MapKit().mNavDest[i].pos.lon;
			hdata.name = Start.getInstance().MapKit().mNavDest[i].name;
			hdata.countryID = "CN";
			mDests.add(hdata);
		}
	}
	/**
	 * addDest, 添加一个POI，如果changeStart_为True，则添加到起点 ，否则 添加到终点
	 * 
	 * @param data
	 *            : POI
	 * @see #changeStart_
	 */
	public void addDest(HistoryData data) {
		// The flag is one-shot and is cleared before use, so only the next POI becomes the start
		// and later ones are appended as destinations.
		if (changeStart_) {
			changeStart_ = false;
			setStart(data);
		} else {
			mDests.add(data);
			HistoryFileHandle.getInstance().add(data);
		}
	}

	/**
	 * changeUp, 换点上移
	 * 
	 * @param index
	 *            : 换点的索引值
	 */
	public void changeUp(int index) {
		if (index == 0)
			return;
		// Positions count the start as 0 and destination i as i+1, so index2 is this point's place
		// in mDests. For example, index 3 gives index2 2 and swaps mDests[1] with mDests[2].
		int index2 = index - 1;
		if (index2 < 0 || index2 >= mDests.size()) {
			return;
		}
		HistoryData data2 = mDests.get(index2);
		// The first destination moves up into the start, and the old start becomes mDests[0]. The
		// old start comes from getStart, so it may be the preview-position fallback, and setStart
		// also records the new start in history.
		if (index2 == 0) {
			HistoryData data1 = getStart();
			setStart(data2);
			mDests.set(0, data1);
		} else {
			HistoryData data1 = mDests.get(index2 - 1);
			mDests.set(index2 - 1, data2);
			mDests.set(index2, data1);

		}
	}

	/**
	 * changeDest, 改变一个终点数据
	 * 
	 * @param index
	 *            : POI索引
	 * @param data
	 *            : POI对象
	 * @return true 成功
	 */
	public boolean changeDest(HistoryData data, int index) {
		// An out-of-range index returns false without touching the list or history.
		if ((index < 0) || (index >= mDests.size())) {
			return false;
		}
		mDests.set(index, data);
		HistoryFileHandle.getInstance().add(data);
		return true;
	}

	/**
	 * delDest, 删除一个终点
	 * 
	 * @param index
	 *            : POI索引
	 */
	public void delDest(int index) {
		if ((index < 0) || (index >= mDests.size())) {
			return;
		}
		mDests.remove(index);
	}

	/**
	 * logDatas, 输出log
	 */
	public void logDatas() {
		// Reads mStart directly rather than through getStart, so a start must already be set.
		Log.d("THZ", "start:" + mStart.name);
		Log.d("THZ", "dests size: " + mDests.size());
		for (int i = 0; i < mDests.size(); i++) {
			Log.d("THZ", "dest[" + i + "] :" + mDests.get(i).name);
		}
	}

	/**
	 * moveUp, 终点向上移动
	 * 
	 * @param index
	 */
	public void moveUp(int index) {
		// Index 0 is already first and is left alone. The caller must pass an index below
		// mDests.size(). For example, moveUp(2) on [a,b,c] gives [a,c,b].
		if (index <= 0) {
			return;
		}
		HistoryData data = mDests.get(index);
		mDests.remove(index);
		mDests.add(index - 1, data);
	}

	/**
	 * moveDown, 终点向下移动
	 * 
	 * @param index
	 */
	public void moveDown(int index) {
		// The last element cannot move down, and an empty list also returns here because size-1 is
		// -1. For example, moveDown(0) on [a,b,c] gives [b,a,c].
		if (index < 0 || index >= mDests.size() - 1) {
			return;
		}
		HistoryData data = mDests.get(index);
		mDests.remove(index);
		mDests.add(index + 1, data);
	}

	/**
	 * clearDests, 清空终点列表
	 */
	public void clearDests() {
		mDests.clear();
	}

	/**
	 * setStart, 设置起点
	 * 
	 * @param adata
	 *            要设置的起点
	 */
	public void setStart(HistoryData adata) {
		// Null is accepted, as clearStart passes it; the next getStart then builds the preview
		// fallback.
		mStart = adata;
		HistoryFileHandle.getInstance().add(mStart);
	}

	/**
	 * getStart, 获取起点，注意如果未设置起点，返回的是当前位置
	 * 
	 * @return 起点 POI
	 */
	public HistoryData getStart() {
		// A longitude of exactly 0 also counts as unset, so a start on the prime meridian is
		// replaced too. The fallback is stored in mStart, so later calls return that same object.
		if (mStart == null || mStart.lon == 0) {
			mStart = new HistoryData();
			double longitude = (double) SystemSetFileHandle.getInstance().getSystemSet().previewLon;
			double latitude = (double) SystemSetFileHandle.getInstance().getSystemSet().previewLat;
			mStart.lon = longitude;
			mStart.lat = latitude;
			mStart.name = "当前位置";
			mStart.countryID = "CN";
		}

		return mStart;
	}

	/**
	 * clearStart清空起点
	 */
	public void clearStart() {
		setStart(null);
	}

	/**
	 * getInstance, 单例 模式，获取实体对象
	 * 
	 * @return
	 */
	public static RoutePlanDataHandle getInstance() {
		return instance;
	}

	/**
	 * Arms the one-shot flag that addDest reads.
	 */
	public void setChangeStart(boolean flag) {
		changeStart_ = flag;
	}

	public boolean load(Context context) {
		try {
			// Returns false only if the database file cannot be opened or created.
			mSQL = SQLiteDatabase.openOrCreateDatabase(DATAPATH, null);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// 创建route plan索引表
		try {
			// Creating the index table fails when it already exists, and only that failure
			// triggers reading the cached index. On a new file the table is empty, so
			// mListRoutePlan stays empty.
			String createTable = "CREATE TABLE " + TABLE_NAME + " (" + ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT," + TEXT + " TEXT,"
					+ COUNTRYID + " TEXT," + TIME + " INTEGER);";
			mSQL.execSQL(createTable);
		} catch (Exception e) {
			readRPIndexDB();
		}

		return true;
	}
	/*
	 * 关闭数据库
	 */
	public void close(){
		// mSQL must have been opened by load first.
		mSQL.close();
	}
	
	/*
	 * 读index数据库到链表
	 */
	private void readRPIndexDB() {
		mListRoutePlan.clear();
		// Newest first. Positions in mListRoutePlan follow this order and are what the nIndex
		// parameters of the methods below refer to.
		String orderBy = TIME + " DESC";
		Cursor cursor = mSQL.query(TABLE_NAME, null, null, null, null, null,
				orderBy);
		while (cursor.moveToNext()) {
			RoutePlanIndex rp = new RoutePlanIndex();
			// Columns are read by position in the CREATE TABLE order from load: 1 name, 2
			// countryid, 3 time.
			rp.setName(cursor.getString(1));
			rp.setTimeStamp(cursor.getLong(3));
			rp.countryID = cursor.getString(2);
			mListRoutePlan.add(rp);
		}
		cursor.close();
	}

	// 获取路线列表索引链表
	public ArrayList<RoutePlanIndex> getRoutePlanIndexList() {
		// Builds a new list holding only entries whose country code equals CN, ignoring case. Its
		// positions can differ from mListRoutePlan's, so pass the entry itself to the
		// RoutePlanIndex overloads, not its position.
		ArrayList<RoutePlanIndex> list = new ArrayList<RoutePlanIndex>();
		RoutePlanIndex temp;
		for (int i = 0; i < mListRoutePlan.size(); i++) {
			temp = mListRoutePlan.get(i);
			if(temp.countryID.compareToIgnoreCase("CN") == 0) {
				list.add(temp);
			}
		}
		return list;
	}

	public ArrayList<HistoryData> loadRoutePlan(int nIndex) {
		// mRoutePlan is cleared even when the index is bad, in which case null is returned.
		// Otherwise the shared mRoutePlan list is returned, and the next load overwrites it.
		mRoutePlan.clear();
		if ((nIndex < 0) || (nIndex >= mListRoutePlan.size())) {
			return null;
		}
		RoutePlanIndex rp = mListRoutePlan.get(nIndex);

		// The point table name comes from the index timestamp; for example, timestamp 12345 gives
		// A12345.
		String tableName = "A" + rp.getTimeStamp();
		// Any query or read error stops reading and returns whatever points were read so far,
		// possibly none.
		Cursor cursor = null;
		try {
			cursor = mSQL.query(tableName, null, null, null, null, null,
					null, null);
			while (cursor.moveToNext()) {

				HistoryData data = new HistoryData();

				LonLat ll = new LonLat();
				// Column order matches the table made in addRoutePlan: 1 lon, 2 lat, 3 name, 4
				// address, 5 phoneNum, 6 timestamp, 7 countryid.
				ll.SetLonLat(cursor.getDouble(1), cursor.getDouble(2));
				data.setLl(ll);
				data.setName(cursor.getString(3));
				data.setAddress(cursor.getString(4));
				data.setPhoneNum(cursor.getString(5));
				data.setCurrentTimeMillis(cursor.getLong(6));
				data.countryID = cursor.getString(7);

				mRoutePlan.add(data);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mRoutePlan;
	}

	/**
	 * Same as the index version, but drops any point that lies within 100 of the previous row,
	 * measured by the map kit's getDistance.
	 */
	public ArrayList<HistoryData> loadRoutePlan(RoutePlanIndex plan) {
		mRoutePlan.clear();
		RoutePlanIndex rp = plan;

		String tableName = "A" + rp.getTimeStamp();
		Cursor cursor = null;
		try {
			cursor = mSQL.query(tableName, null, null, null, null, null,
					null, null);
			int i = 0;
			// distance starts above the threshold, so the first row is always kept; it is only
			// recomputed from the second row on.
			int distance = 10000;
			LonLat llOld = new LonLat();
			while (cursor.moveToNext()) {

				HistoryData data = new HistoryData();

				LonLat llNew = new LonLat();
				llNew.SetLonLat(cursor.getDouble(1), cursor.getDouble(2));
				data.setLl(llNew);
				data.setName(cursor.getString(3));
				data.setAddress(cursor.getString(4));
				data.setPhoneNum(cursor.getString(5));
				data.setCurrentTimeMillis(cursor.getLong(6));
				data.countryID = cursor.getString(7);
				
				// 与上一个点距离不超过100的点不加入
				if(i > 0)
				distance = (int) Start.getInstance().MapKit().getDistance(llOld, llNew);
				i++;
				
				if(distance > 100)
				mRoutePlan.add(data);
				
				// llOld advances on every row, kept or not, so each point is compared with the row
				// just before it, not with the last kept point. For example, with points 60 apart,
				// the second and third are both dropped.
				llOld = llNew;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mRoutePlan;
	}

	// 根据一个routeplan value增加一个route plan
	public boolean addRoutePlan(ArrayList<HistoryData> list, String name) {
		// An empty list saves nothing and returns false.
		int count = list.size();
		if(count <= 0) {
			return false;
		}
		String rpName = null;
		// Without a name, the plan is named by joining its point names with "-"; for example,
		// Home, Park and Office give Home-Park-Office.
		if (name == null || name.length() == 0) {
			rpName = list.get(0).getName();
			for (int i = 1; i < count; i++) {
				rpName += "-";
				rpName += list.get(i).getName();
			}
		} else {
			rpName = name;
		}

		// The current time becomes both the plan's key in the index and the suffix of its new
		// point table.
		long timestamp = System.currentTimeMillis();
		// 插入或者替换到索引表
		String where = TEXT + " = ?";
		String[] whereArgs = { String.valueOf(rpName) };
		String[] column = { TEXT, TIME };
		Cursor cursor = mSQL.query(TABLE_NAME, column, where, whereArgs, null, null,
				null);
		boolean exists = cursor.moveToNext();
		long oldTimestamp = exists ? cursor.getLong(1) : 0;
		cursor.close();
		// If a plan with this name already exists, its index row gets the new time and its cached
		// entry moves to the front with that time. Otherwise a new row is inserted and a new entry
		// is placed at the front.
		if (exists) {
			ContentValues value = new ContentValues();
			value.put(TIME, timestamp);
			mSQL.update(TABLE_NAME, value, where, whereArgs);
			String tableNameOld = "A" + oldTimestamp;
			try {
				String deleteTable = "DROP TABLE " + tableNameOld;
				mSQL.execSQL(deleteTable);
			} catch (Exception e) {
			}

			// If no cached name matches, nIndex stays 0 and the front entry is the one removed.
			int nCount = mListRoutePlan.size();
			int nIndex = 0;
			for (int i = 0; i < nCount; i++) {
				if (mListRoutePlan.get(i).getName().compareTo(rpName) == 0) {
					nIndex = i;
					break;
				}
			}
			mListRoutePlan.remove(nIndex);

			RoutePlanIndex rp = new RoutePlanIndex();
			rp.setName(rpName);
			rp.setTimeStamp(timestamp);
			rp.countryID = "CN";
			mListRoutePlan.add(0, rp);
		} else {

			ContentValues value = new ContentValues();
			value.put(TEXT, rpName);
			value.put(TIME, timestamp);
			value.put(COUNTRYID, "CN");
			mSQL.insert(TABLE_NAME, null, value);

			RoutePlanIndex rp = new RoutePlanIndex();
			rp.setName(rpName);
			rp.setTimeStamp(timestamp);
			rp.countryID = "CN";
			mListRoutePlan.add(0, rp);

		}
		// 创建路线信息表
		String tableNewName = "A" + timestamp;
		// This column order is the one both loadRoutePlan methods read by position.
		String createTableRoute = "CREATE TABLE "
				+ tableNewName
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT,lon REAL,lat REAL,name TEXT,address TEXT,phoneNum TEXT,timestamp INTEGER,countryid TEXT);";
		try {
			mSQL.execSQL(createTableRoute);
			// Every point is stored with country CN, whatever its own countryID. If the create or
			// any insert throws, false is returned, but the index row and cached entry written
			// above remain.
			for (int i = 0; i < count; i++) {
				HistoryData data = list.get(i);
				ContentValues value = new ContentValues();
				value.put("lon", data.getLl().GetLon());
				value.put("lat", data.getLl().GetLat());
				value.put("name", data.getName());
				value.put("address", data.getAddress());
				value.put("phoneNum", data.getPhoneNum());
				value.put("timestamp", data.currentTimeMillis());
				value.put("countryid", "CN");

				mSQL.insert(tableNewName, null, value);
			}

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	public void deleteRoutePlan(int nIndex) {
		// nIndex must be a valid cache position, otherwise get throws. SQL errors are only
		// printed, and the cached entry is removed anyway.
		RoutePlanIndex data = mListRoutePlan.get(nIndex);
		try {
			String routeplanInfo = "A" + data.getTimeStamp();
			// The index row is matched by its time value, which is also the suffix of the point
			// table name.
			String deleteInfo = "DELETE FROM " + TABLE_NAME + " WHERE " + TIME
					+ " = " + data.getTimeStamp();
			mSQL.execSQL(deleteInfo);
			String deleteTable = "DROP TABLE " + routeplanInfo;
			mSQL.execSQL(deleteTable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mListRoutePlan.remove(nIndex);
	}

	/**
	 * Same steps as the index version, but the cached entry is removed with remove(Object).
	 * RoutePlanIndex does not override equals, so only that exact cached object matches.
	 */
	public void deleteRoutePlan(RoutePlanIndex data) {
		try {
			String routeplanInfo = "A" + data.getTimeStamp();
			String deleteInfo = "DELETE FROM " + TABLE_NAME + " WHERE " + TIME
					+ " = " + data.getTimeStamp();
			mSQL.execSQL(deleteInfo);
			String deleteTable = "DROP TABLE " + routeplanInfo;
			mSQL.execSQL(deleteTable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mListRoutePlan.remove(data);
	}

	public void removeAllRoutePlan() {
		if (mListRoutePlan == null) {
			readRPIndexDB();
		}
		if (mListRoutePlan == null) {
			return;
		}
		// Deletes from the front until the cache is empty, removing each plan's index row and
		// point table. Plans absent from the cache are not touched.
		while (!mListRoutePlan.isEmpty()) {
			deleteRoutePlan(0);
		}
	}

	public String getRoutePlanName(int nIndex) {
		if ((nIndex < 0) || (nIndex >= mListRoutePlan.size())) {
			return null;
		}
		return mListRoutePlan.get(nIndex).getName();
	}

	/**
	 * Renames the entry in both the cache and the database while keeping its position and
	 * timestamp. The same name returns early, and an invalid nIndex throws from get.
	 */
	public void editRoutePlanName(int nIndex, String name) {
		RoutePlanIndex rp = mListRoutePlan.get(nIndex);
		if (rp.getName().equals(name))
			return;
		// Removing and re-adding at nIndex leaves the order unchanged, and the entry is retagged
		// CN on the way.
		mListRoutePlan.remove(nIndex);
		rp.setName(name);
		rp.countryID = "CN";
		mListRoutePlan.add(nIndex, rp);

		try {

			ContentValues value = new ContentValues();
			value.put(TEXT, name);

			// The database row is found by its time value. Update failures are ignored, and by
			// then the cache already holds the new name.
			String where = TIME + " = \"" + rp.getTimeStamp() + "\"";
			mSQL.update(TABLE_NAME, value, where, null);
		} catch (Exception e) {

		}
	}

	public void editRoutePlanName(RoutePlanIndex data, String name) {
		if (data.getName().equals(name))
			return;
		// indexOf matches by identity here, so an entry not taken from the cache is not found and
		// the method returns.
		int nIndex = mListRoutePlan.indexOf(data);
		if ((nIndex < 0) || (nIndex >= mListRoutePlan.size())) {
			return;
		}
		mListRoutePlan.remove(nIndex);
		data.setName(name);
		data.countryID = "CN";
		mListRoutePlan.add(nIndex, data);

		try {

			ContentValues value = new ContentValues();
			value.put(TEXT, name);

			String where = TIME + " = \"" + data.getTimeStamp() + "\"";
			mSQL.update(TABLE_NAME, value, where, null);
		} catch (Exception e) {

		}
	}
}

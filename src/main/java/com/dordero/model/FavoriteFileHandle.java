/*
 * Keeps the favourite places in one in-memory list, read from RUNDIR/fav.dat when the handle is
 * built. save() rewrites the whole file from that list. Removed entries whose action is not 1 are
 * not dropped: they are re-appended with action 3, forming a tail of deleted entries that add()
 * inserts in front of. Duplicate checks rely on FavoriteData.equals. addFromPhote and both delete
 * methods do not save, so their callers must call save() afterwards.
 */
package com.dordero.model;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.dordero.naviframe.Start;
import com.bhc.mapper.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 常去（收藏）地点数据处理类
 * 
 */
public class FavoriteFileHandle {
	private static String FAVPATH =
			Start.RUNDIR + "/fav.dat";
	/**
	 * Built eagerly when the class loads, so the file is read at that moment. The constructor is
	 * public, and any other instance holds its own separate list.
	 */
	private static FavoriteFileHandle instance = new FavoriteFileHandle();
	private ArrayList<FavoriteData> mListFavorite;
	private boolean mhasBind;
	public FavoriteData editFav;

	public FavoriteFileHandle() {
		mListFavorite = new ArrayList<FavoriteData>();
		mhasBind = false;
		load();
	}

	public static FavoriteFileHandle getInstance() {
		return instance;
	}

	/**
	 * Returns the live list itself, so changes made by the caller show up here and get written on
	 * the next save().
	 */
	public ArrayList<FavoriteData> getListFavorite() {
		return mListFavorite;
	}

	public void setHasBind(boolean hasbind) {
		mhasBind = hasbind;
	}

	public boolean hasBind() {
		return mhasBind;
	}

	/**
	 * Resolves the path as a ringtone URI and returns its title. If no ringtone is found, it
	 * returns an empty string.
	 */
	public String getFavSoundID(Context context, String strRingPath) {
		final Uri uri;
		uri = Uri.parse(strRingPath);
		final Ringtone ringtone = RingtoneManager.getRingtone(context, uri);

		if (null == ringtone) {
			return "";
		} else {
			return ringtone.getTitle(context);
		}
	}

	/**
	 * 加载常去点数据
	 * 
	 */
	public void load() {
		// Clearing first stops a reload from appending a second copy of every stored entry.
		mListFavorite.clear();
		new ReadObjectsFromFile<FavoriteData>().onReadObjectsList(FAVPATH, mListFavorite);
	}

	/**
	 * 保存常去点数据
	 */
	public void save() {
		new WriteObjectsToFile<FavoriteData>().onWriteObjects(FAVPATH, mListFavorite);
	}
	
	/*
	 历史记录转换成收藏点
	 */
	private FavoriteData Hist2Fav(HistoryData hismodel)
	{
		FavoriteData favData = new FavoriteData();
		favData.revert();
		favData.eid = hismodel.eid;
		favData.setLl(hismodel.getLl());
		favData.setName(hismodel.getName());
		favData.setAddress(hismodel.getAddress());
		favData.setPhoneNum(hismodel.getPhoneNum());
		favData.countryID = hismodel.countryID;
		favData.pcode = hismodel.pcode;
		
		favData.setCurrentTimeMillis(System.currentTimeMillis());
		
		return favData;
	}

	/**
	 * 历史记录中添加为收藏
	 * @param hismodel  历史记录信息
	 * @return true添加成功或已经存在
	 */
	public boolean addByHist(HistoryData hismodel)
	{
		FavoriteData favData = Hist2Fav(hismodel);

		// An existing match that is not deleted reports success without adding or saving anything.
		if (haveSameFav(favData)) {
			int pos = mListFavorite.indexOf(favData);
			if (mListFavorite.get(pos).action != 3)
				return true;
			favData = mListFavorite.remove(pos);
			favData.action = 2;
		}

		mListFavorite.add(favData);
		save();

		return true;
	}

	/**
	 * 历史记录中删除收藏
	 * @param hismodel  历史记录信息
	 * @return true成功删除收藏
	 */
	public boolean deleteByHist(HistoryData hismodel)
	{
		FavoriteData favData = Hist2Fav(hismodel);
		if (haveSameFav(favData))
		{
			// Removal goes through equals, so it takes out the stored entry that matches, not this
			// temporary copy.
			delete(favData);
			save();
			return true;
		}
		
		return false;
	}
	
	/**
	 * 遍历收藏中是否有对应的历史记录
	 * @param hismodel  历史记录信息
	 * @return true已经在收藏夹中存在
	 */
	public boolean isHistInFav(HistoryData hismodel)
	{
		FavoriteData favData = Hist2Fav(hismodel);
		if (haveSameFav(favData))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * 从图片中创建的收藏点
	 * @param newFav
	 * @return true 添加成功
	 */
	public boolean addFromPhote(FavoriteData newFav)
	{
		if (newFav != null && !haveSameFav(newFav)) {			
			return mListFavorite.add(newFav);
		}
		return false;
	}

	/**
	 * 添加收藏点（同一收藏点不能添加两次）
	 * FavoriteData 收藏点
	 * @return true 添加成功
	 */
	public boolean add(FavoriteData newFav) {
	    // newFav must not be null, since it is written to before the null test runs. Every entry
	    // added here is tagged "CN", which is what removeAll() later filters on.
	    newFav.countryID = "CN";
		if (newFav != null && !haveSameFav(newFav)) { // 没有同一个点时添加
			int size = mListFavorite.size();
			// 把dele类型的从最前边的位置过滤，从最后边倒着加
			int i = size - 1;
			//前两个不参与过滤
			for (; i >= 2; --i) { 
				if (mListFavorite.get(i).isEclipse()) {
					continue;
				}
				break;
			}
			i += 1;
			newFav.setCurrentTimeMillis(System.currentTimeMillis());
			// i等于size时加到末尾
			if (i == size) {
				mListFavorite.add(newFav);
				save();
			} else { // i小于size
				mListFavorite.add(i, newFav);
				save();
			}

			return true;
		} else {
			// 修改同一收藏点：已删除(3)的改为2
			int i2 = mListFavorite.indexOf(newFav);
			if (mListFavorite.get(i2).action == 3) {
				FavoriteData oldFav = mListFavorite.remove(i2);
				oldFav.action = 2;
				return add(oldFav);
			}
		}
		return false;
	}

	/**
	 * 删除指定位置的收藏点
	 * 
	 * @param favIndex
	 *            index
	 */
	public void delete(int favIndex) {
		if (favIndex >= 0 && favIndex < mListFavorite.size()) {
			FavoriteData delFav = mListFavorite.get(favIndex);
			mListFavorite.remove(favIndex);
			// Entries with action 1 are removed outright. All others move to the end with action
			// 3.
			if (delFav.action != 1) {
				delFav.action = 3;
				mListFavorite.add(delFav);
			}
		}
	}

	/**
	 * 从收藏点列表中删除该点 <br>
	 * 
	 * @param favoriteData
	 */
	public void delete(FavoriteData favoriteData) {
		int pos = mListFavorite.indexOf(favoriteData);
		if (pos < 0 || pos >= mListFavorite.size()) {
			return;
		}
		FavoriteData delFav = mListFavorite.get(pos);
		mListFavorite.remove(pos);
		if (delFav.action != 1) {
			delFav.action = 3;
			mListFavorite.add(delFav);
		}
	}

	/**
	 * 判断新添加的收藏点是否已存在相同的收藏点
	 * 
	 * @param newFav
	 * @return true 已存在
	 */
	public boolean haveSameFav(FavoriteData newFav) {
		if (newFav == null || mListFavorite.size() < 1) {
			return false;
		}
		return mListFavorite.contains(newFav);
	}

	/**
	 * 是否是有效的收藏点
	 * 
	 * @param fav
	 *            收藏点
	 * @return
	 */
	public boolean isFavPosValid(FavoriteData fav) {
		// Only a longitude strictly between 0 and 180 and a latitude strictly between 0 and 90
		// pass, so the reverted 180/90 fails.
		LonLat lonlat = fav.getLl();
		return (lonlat.GetLon() > 0 && lonlat.GetLon() < 180 && lonlat.GetLat() > 0 && lonlat
				.GetLat() < 90);
	}
	
	/**
	 * 删除所有中国国家的收藏点 <br>
	 */
	public void removeAll() {
		// Iterates over a copy so that removing from mListFavorite cannot disturb the loop.
		// remove(Object) takes out the first entry equal to delFav.
		ArrayList<FavoriteData> listFavorite = new ArrayList<FavoriteData>();
		Iterator<FavoriteData> iterator = mListFavorite.iterator();
		while (iterator.hasNext()) {
			FavoriteData tempFav = iterator.next();
			listFavorite.add(tempFav);
		}
	    for(int i = 0; i < listFavorite.size(); i++) {
		    FavoriteData delFav = listFavorite.get(i);
		    if(delFav.countryID.compareToIgnoreCase("CN") == 0) {
		    	mListFavorite.remove(delFav);
		    }
	    } 
	    save();
	}

	public int getFavIconID(int icon) {
		return R.drawable.poitonmapicon05;
	}
}

/*
 * Lists the saved favorites, each with an icon, name, optional address and time, plus icon, info
 * and delete buttons. The constructor copies the entries from FavoriteFileHandle into a private
 * list. updataDatas repeats that copy after the stored favorites change. Button taps are passed to
 * a PoiItemListener as row positions, so the caller maps each position back through getData.
 */
package com.dordero.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.model.FavoriteData;
import com.dordero.model.FavoriteFileHandle;
import com.dordero.util.Utils;
import com.bhc.mapper.R;

import java.util.ArrayList;

public class FavwenluAdapter extends BaseAdapter{

	/**
	 * A favorite's icon value is used as an index into this table, so values 0 to 8 pick a
	 * drawable. Any other value leaves the icon view without a new background.
	 */
	private static  int[]	  mSpotResId = {R.drawable.tourism_type01,R.drawable.tourism_type02,R.drawable.tourism_type03,R.drawable.tourism_type04,R.drawable.tourism_type05,
		 R.drawable.tourism_type06,R.drawable.tourism_type07,R.drawable.tourism_type08,R.drawable.icon_note};
	private ArrayList<FavoriteData> mItemDatas = new ArrayList<FavoriteData>();
	private Context context = null;
	public FavwenluAdapter(Context _context){
		context = _context;
		// Runs the load once at construction, so the list is filled before the view first asks for
		// a count.
		updataDatas(true);
	}
	private PoiItemListener listener = null;
	public void setListener(PoiItemListener _listener){
		listener = _listener;
	}
	
	/**
	 * 更新数据列表（从收藏文件重新载入）
	 */
	public void updataDatas(boolean _bUpdate) {
		// Copies the entries one by one into the adapter's own list, so later changes to the list
		// returned by getListFavorite do not reach the adapter until the next reload. The
		// parameter is not read.
		int i = 0;
		mItemDatas.clear();
		ArrayList<FavoriteData> arrayList = FavoriteFileHandle.getInstance().getListFavorite();
		for (i = 0; i < arrayList.size(); i++) {
			FavoriteData item = arrayList.get(i);
			mItemDatas.add(item);
		}
	}
	
	@Override
	public int getCount() {
		if(mItemDatas!=null)
			return mItemDatas.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(mItemDatas!=null)
			return mItemDatas.get(position);
		return null;
	}
	
	/**
	 * Never returns null. For example, position -1 or a position equal to the size gives a new
	 * empty FavoriteData, not a stored entry.
	 */
	public FavoriteData getData(int position){
		FavoriteData data = new FavoriteData();
		if(mItemDatas!=null &&position>=0 && position<mItemDatas.size()){
			data = mItemDatas.get(position);
		}
		return data;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView=View.inflate(context, R.layout.adapter_favwenlu_item, null);
			holder=new ViewHolder();
			holder.ivIcon=(ImageView) convertView.findViewById(R.id.item_icon);	
			holder.tvName=(TextView) convertView.findViewById(R.id.item_name);
			holder.tvAddr=(TextView) convertView.findViewById(R.id.item_addpend1);
			holder.tvTime=(TextView) convertView.findViewById(R.id.item_addpend2);
			holder.ibDelete=(ImageButton) convertView.findViewById(R.id.itemdelete_btn);
			holder.ibInfo = (ImageButton) convertView.findViewById(R.id.item_btn);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		// An out-of-range position returns null in place of a row view.
		if (position >= 0 && mItemDatas.size() > 0 && position < mItemDatas.size()) {
			int id = mItemDatas.get(position).getIcon();
			if(id>=0&&id<mSpotResId.length){
				holder.ivIcon.setBackgroundResource(mSpotResId[id]);
			}
			holder.tvName.setText(mItemDatas.get(position).getName());
			
			// An address that is null or shorter than two characters hides the address line, so
			// the row shrinks instead of showing a stray character.
			if (mItemDatas.get(position).getAddress()==null || mItemDatas.get(position).getAddress().length() < 2){
				holder.tvAddr.setVisibility(View.GONE);
			} else {
				holder.tvAddr.setVisibility(View.VISIBLE);
				holder.tvAddr.setText(mItemDatas.get(position).getAddress());
			}
			holder.tvTime.setText(mItemDatas.get(position).getDataTime());
		} else {
			return null;
		}
		// Listeners are set again on every call because recycled views hold the final position of
		// an earlier row. A fast double tap is dropped before the listener is reached.
		holder.ivIcon.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				if (Utils.isFastDoubleClick()) {
					return;
				}
				if(listener!=null) listener.onShowFavPic(position);
			}
		});
		holder.ibInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.isFastDoubleClick()) {
					return;
				}
				if(listener!=null) listener.onEditinfo(position);
			}
		});
		
		holder.ibDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.isFastDoubleClick()) {
					return;
				}
				if(listener!=null) listener.onDelete(position);				
			}
		});
		return convertView;	
	}

	static class ViewHolder{
		ImageView ivIcon;
		TextView tvName;
		TextView tvAddr;
		TextView tvTime;
		ImageButton ibDelete;
		ImageButton ibInfo;
	}
	
	public interface PoiItemListener{
		public void onDelete(int pos);
		public void onEditinfo(int pos);
		public void onShowFavPic(int pos);
	}
	
	/**
	 * Takes a raw position with no range check, so callers must pass an index that exists in the
	 * current list.
	 */
	public void showFavInfo(int pos) {
		Toast.makeText(context, mItemDatas.get(pos).strExInfo, Toast.LENGTH_SHORT)
				.show();
	}
}

/*
 * Shows a header row followed by the stored history entries. The entries are read live from the
 * HistoryFileHandle singleton on every call rather than copied into the adapter. Position 0 is
 * always the header, so each later position maps to history index pos - 1. The header's button
 * asks the listener to empty the history. Each entry's button adds or removes a favourite
 * according to FavoriteFileHandle, and tapping its text selects the entry. The listener makes the
 * changes, and rows reflect them only after the list is refreshed.
 */
package com.dordero.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.model.FavoriteFileHandle;
import com.dordero.model.HistoryData;
import com.dordero.model.HistoryFileHandle;
import com.bhc.mapper.R;

/**
 * 发起方案历史列表
 */
public class PlanHistoryAdapter extends BaseAdapter {
	Context mContext = null;
	HistoryItemListener mListener = null;

	public interface HistoryItemListener{
		public void onItem(HistoryData data);
		public void onDelFav(HistoryData data);
		public void onAddFav(HistoryData data);
		public void onEmpty();
	}
	static class ViewHolder {
		TextView text;			// 文本
		ImageButton addFav;
		ColorStateList textColors;
	}

	public PlanHistoryAdapter(Context context){
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// One extra row for the header: with 3 history entries the list shows 4 rows.
		return HistoryFileHandle.getInstance().getNativeHistory().size() + 1;
	}

	@Override
	public Object getItem(int arg0) {
		// Position 0 has no history entry, so a fresh HistoryData stands in for the header.
		if (arg0 == 0){
			return new HistoryData();
		} else {
			return HistoryFileHandle.getInstance().getNativeHistory().get(arg0 - 1);
		}
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public void setListener(HistoryItemListener listener){
		this.mListener = listener;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			// 建立行布局
			convertView = LinearLayout.inflate(mContext, R.layout.adapter_routeplan_history, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.history_text);
			holder.textColors = holder.text.getTextColors();
			holder.addFav = (ImageButton) convertView.findViewById(R.id.history_fav);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if(pos == 0){
			holder.text.setTextColor(0xff3b90df);
			holder.text.setText("历史记录");
			holder.text.setOnClickListener(null);
			holder.addFav.setBackgroundResource(R.drawable.selector_btn_route_empty);
			holder.addFav.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(mListener != null){
						mListener.onEmpty();
					}
				}
			});

			// The clear button is hidden but keeps its space when there is nothing to clear.
			if(HistoryFileHandle.getInstance().getNativeHistory().size() == 0){
				holder.addFav.setVisibility(View.INVISIBLE);
			} else {
				holder.addFav.setVisibility(View.VISIBLE);
			}
		} else {
			// Apply the header offset, so row 3 reads history entry 2.
			final HistoryData data = (HistoryData) HistoryFileHandle.getInstance().getNativeHistory().get(pos - 1);
			holder.text.setText(data.name);
			holder.text.setTextColor(holder.textColors);
			holder.addFav.setVisibility(View.VISIBLE);
			// Favourite state is read once at bind time and captured, so the click chooses add or
			// remove from that snapshot until the row is bound again.
			final boolean isFav = FavoriteFileHandle.getInstance().isHistInFav(data);
			if(isFav){
				holder.addFav.setBackgroundResource(R.drawable.route_fav_d);
			} else {
				holder.addFav.setBackgroundResource(R.drawable.route_fav_u);
			}
			holder.addFav.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(mListener != null){
						if(isFav){
							mListener.onDelFav(data);
						} else {
							mListener.onAddFav(data);
						}
					}
				}
			});

			holder.text.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(mListener != null){
						mListener.onItem(data);
					}
				}
			});
		}

		return convertView;
	}
}

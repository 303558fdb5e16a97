/*
 * Shows rows of one main text with an optional second line, taken from two parallel string lists
 * by the same position. The row count follows only the first list, so the second list must be at
 * least as long whenever it is non-null.
 */
package com.dordero.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bhc.mapper.R;

import java.util.List;

public class ListA2VAdapter extends BaseAdapter {

	protected List<String> mListText, mListText2;
	protected Context mContext;
	
	public ListA2VAdapter(Context _context, List<String> _listText, List<String> _listText2){
		mContext = _context;
		mListText = _listText;
		mListText2 = _listText2;
	}
	
	@Override
	public int getCount() {
		if(mListText!=null) return mListText.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(mListText!=null) return mListText.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Rounds to the nearest pixel. For example, 60dp at density 1.5 is 90, plus 0.5 gives 90.5,
	 * which truncates to 90.
	 */
	private int dip2px( float dpValue){   
	     final float scale = mContext.getResources().getDisplayMetrics().density;   
	     return (int)(dpValue * scale + 0.5f);   
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = LinearLayout.inflate(mContext, R.layout.lista2v, null);
			
			// Fixes every row at 60dp high over the full width. Without this, the row would take
			// its height from the inflated layout, because it was inflated without a parent.
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(60)));
			
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.listAText1);
			holder.text2 = (TextView) convertView.findViewById(R.id.listAText2);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// A null or empty second string hides the second line. When the whole second list is null,
		// visibility is left as the layout or the recycled view had it.
		if(mListText2!=null){
			String szt2 = mListText2.get(position);
			if(szt2!=null && szt2.length()!=0){
				holder.text2.setVisibility(View.VISIBLE);
				holder.text2.setText(szt2);
			}else{
				holder.text2.setVisibility(View.GONE);
			}			
		}
		if(mListText!=null) holder.text.setText(mListText.get(position));
		return convertView;
	}

	static class ViewHolder{
		TextView text;
		TextView text2;
	}
	
}

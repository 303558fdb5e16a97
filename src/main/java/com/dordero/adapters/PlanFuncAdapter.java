/*
 * Binds a caller-supplied list of PlanFuncItem entries, each an icon resource and a label, to rows
 * inflated from one layout. Each row's ViewHolder is cached on the view so recycled rows skip the
 * findViewById lookups. Tapping either the label or the extend button reports the row position to
 * the single PlanFuncListener, if one is set. The adapter keeps the caller's list reference, so
 * edits to it appear once the list is refreshed.
 */
package com.dordero.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bhc.mapper.R;

import java.util.ArrayList;

/**
 * 发起方案功能列表adapter
 */
public class PlanFuncAdapter extends BaseAdapter{
	/**
	 * Must not be null, because getCount and getView read it directly; its size and order define
	 * the rows.
	 */
	ArrayList<PlanFuncItem> mItems = null;
	Context mContext = null;
	PlanFuncListener mListener = null;

	/**
	 * 单个功能项
	 */
	public static class PlanFuncItem{
		public int imgId;
		public String text;
	}
	static class ViewHolder {
		ImageView img;		// 标示图片
		TextView text;			// 文本
		ImageButton extend;
	}
	/**
	 * 功能监听器
	 */
	public interface PlanFuncListener{
		public void onFunc(int id);
	}

	public PlanFuncAdapter(Context context,ArrayList<PlanFuncItem> items){
		this.mContext = context;
		this.mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mItems.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Can be set or replaced at any time, because the click handlers read mListener when clicked
	 * rather than when bound.
	 */
	public void setListener(PlanFuncListener listener){
		this.mListener = listener;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			// 建立行布局
			convertView = LinearLayout.inflate(mContext, R.layout.adapter_addroutepoint_func, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.addroutepoint_img);
			holder.text = (TextView) convertView.findViewById(R.id.addroutepoint_text);
			holder.extend = (ImageButton) convertView.findViewById(R.id.addroutepoint_extend);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PlanFuncItem item = mItems.get(pos);
		holder.img.setBackgroundResource(item.imgId);
		holder.text.setText(item.text);

		// Handlers are reattached on every bind because a recycled row may have shown another
		// position; both report the list index, not the imgId.
		holder.extend.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onFunc(pos);
				}
			}
		});

		holder.text.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onFunc(pos);
				}
			}
		});

		return convertView;
	}
}

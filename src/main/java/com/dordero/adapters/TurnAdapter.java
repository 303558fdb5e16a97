/*
 * Lists the turns of a route from TurnItem objects set through setDataList. Each row shows the
 * turn name, its distance text and a direction icon. The icon's drawable resource id comes
 * straight from TurnItem.getType(). A distance string of "change" marks a transfer point: its
 * distance is blanked and its name is drawn in red. All other rows use the normal list text color.
 */
package com.dordero.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.model.TurnItem;
import com.bhc.mapper.R;

import java.util.List;

/**
 * 拐点列表适配器
 */

public class TurnAdapter extends BaseAdapter {
	private final String TAG = "TurnAdapter";
	/**
	 * 内容标识句柄
	 */
	static class ViewHolder {
		TextView turnDis;			// 距离
		TextView turnName;			// 拐点名
		ImageView turnType;			// 转向图标
	}

	private Context context = null;
	/**
	 * 拐点列表
	 */
	private List<TurnItem> dataList = null;


	/**
	 * 构造函数
	 * @param c 上下文
	 */
	public TurnAdapter(Context c) {
		this.context = c;
	}
	public void setDataList(List<TurnItem> data){
		this.dataList = data;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows, so getItem and getView are never
		// asked for a position without data.
		if(dataList == null || dataList.isEmpty()){
			return 0;
		}
		return dataList.size();
	}

	@Override
	public Object getItem(int pos) {
		return dataList.get(pos);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// 重新创建布局
		if (convertView == null) {
			// 建立行布局
			convertView = LinearLayout.inflate(context, R.layout.adapter_routeinfolist, null);
			// 创建标识句柄
			holder = new ViewHolder();
			holder.turnName = (TextView) convertView.findViewById(R.id.turn_item_name);
			holder.turnDis = (TextView) convertView.findViewById(R.id.turn_item_dis);
			holder.turnType = (ImageView) convertView.findViewById(R.id.turn_item_type);
			// 保存句柄
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TurnItem item = (TurnItem) getItem(pos);
		// 设置数据
		holder.turnName.setText(item.getName());

		// The comparison ignores case, so "Change" also counts. Both branches set the color
		// because a recycled row may still carry the other one.
		if(item.getDistanceStr().compareToIgnoreCase("change") == 0){ // 换乘
			holder.turnDis.setText("");
			holder.turnName.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			holder.turnDis.setText(item.getDistanceStr());
			holder.turnName.setTextColor(context.getResources().getColor(R.color.listview_text_color));
		}

		// 显示内容设置到图片上
		holder.turnType.setBackgroundResource(item.getType());

		return convertView;
	}
}

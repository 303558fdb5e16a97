/*
 * Supplies one page of a paged grid of SpecialTypeBean buttons shown in a ViewPager. The
 * four-argument constructor copies the items from index * pageItemCount to the end of the source
 * list. getCount then trims that to one page, so only the first positions of the copy are bound.
 * Each button is a TextView with the bean's icon above its text and an underline drawable below. A
 * selected bean gets a colored underline and is disabled.
 */
package com.dordero.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.model.SpecialTypeBean;
import com.bhc.mapper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ViewPager_Specail_ItemAdapter 
 * @Description:    职责是加载ViewPager中的每一页
 */
public class ViewPager_Specail_ItemAdapter extends BaseAdapter{
	private List<SpecialTypeBean> list_info;
	private Context context;
	
	private int index;
	private int pageItemCount;
	private int totalSize;
	
	
	
	class ViewHolder{
		TextView img;	// 设置textview的compoundDrawables属性，连同文字和下方横线一起设置
	}
	
	
	public ViewPager_Specail_ItemAdapter(Context context, List<?> list_info) {
		this.context = context;
		this.list_info = (List<SpecialTypeBean>) list_info;

	}
	
	/**
	 * @Title: ViewPager_Specail_ItemAdapter.java
	 * @Description:    在构造函数中设置成员变量的值，完成item分页的初始化
	 * @param context
	 * @param list
	 * @param index 要加载的是第几页
	 * @param pageItemCount 每页加载的目标个数
	 */
	public ViewPager_Specail_ItemAdapter(Context context, List<?> list,int index, int pageItemCount) {
		this.context=context;
		this.index=index;
		this.pageItemCount=pageItemCount;
		this.list_info=new ArrayList<SpecialTypeBean>();
		this.totalSize=list.size();
		// Copies through to the end of the source, not just one page: with 10 items, 4 per page
		// and index 1, list_info holds items 4 to 9.
		for(int i=index*pageItemCount;i<list.size();i++){
			list_info.add((SpecialTypeBean) list.get(i));//从第index*cnt个元素开始将原列表放入新列表
		}
	}
	
	@Override
	public int getCount() {
		// For example, totalSize 10 and pageItemCount 4 give pageCount 2: pages 0 and 1 show 4
		// items, and page 2 shows 10 - 8 = 2.
		int pageCount = totalSize / pageItemCount;
		if(index==pageCount){
			return totalSize-pageItemCount*index;//最后一页 如果只剩2个元素，那就只显示2个元素
		}else
		return pageItemCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		// 重新创建布局
		if (view == null) {
			// 建立行布局
			view = LinearLayout.inflate(context, R.layout.btn_specialtype, null);
			// 创建标识句柄
			viewHolder = new ViewHolder();
			viewHolder.img = (TextView) view.findViewById(R.id.radio_mstype);
			// 保存句柄
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		boolean state = list_info.get(position).isSelected();
		/*
		 * API<=8无法直接添加下方横线 故分开进行 
		 * 通过改变TextView的text颜色来实现API<=8上的选中效果
		 */
		Drawable drawable = context.getResources().getDrawable(list_info.get(position).getResId());
		// A throwaway View, used only to turn a solid color into a Drawable for the underline.
		View view2=new View(context);
		if(state){
			view2.setBackgroundColor(list_info.get(position).getSelectedClr());// 选中颜色下划线
		}else
			view2.setBackgroundColor(0xffffffff);// 白色下划线 看做无线条显示 
		Drawable drawable2 = view2.getBackground();
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
		// The underline is 1.5 times the icon's width and 3 dp high; a 40 px wide icon gives a 60
		// px line.
		drawable2.setBounds(0, 0, (int)(drawable.getMinimumWidth()*1.5),dip2px(context, 3));
		// On API 8 and below the bottom drawable is left out, and selection is shown through the
		// text color instead.
		if(Build.VERSION.SDK_INT>8){
			viewHolder.img.setCompoundDrawables(null, drawable, null, drawable2);
		}else{
			viewHolder.img.setCompoundDrawables(null, drawable, null, null);//API<=8无法直接添加下方横线
			if(state){
				viewHolder.img.setTextColor(list_info.get(position).getSelectedClr());
			}else{
				viewHolder.img.setTextColor(0xff9c9c9c);
			}
		}
		viewHolder.img.setText(list_info.get(position).getStrText());
		// Enabled state is set in both branches because a recycled view keeps the previous
		// button's state.
		if(state){//选中时不可操作
			viewHolder.img.setEnabled(false);
		}else{
			viewHolder.img.setEnabled(true);
		}
		return view;
	}
	
	/**
	 * Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	

}

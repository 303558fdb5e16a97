/*
 * Describes one selectable grid item: its icon resource, label, selection colour, selected flag
 * and id. The default click listener, built in the constructor, forwards each click to the
 * onQTItemClickListener together with this item's id.
 */
package com.dordero.model;

import android.view.View;

public class SpecialTypeBean {
	private int resId;
	private String strText;
	private onGridViewItemClickListener onClickListener;
	private int id;
	private int selectedClr;
	private boolean selected = false;
	private onQTItemClickListener onQTClick;

	public void setOnQTClick(onQTItemClickListener onQTClick) {
		this.onQTClick = onQTClick;
	}

	public SpecialTypeBean(int id, int resId, String strText, int selectedClr,onQTItemClickListener onQTClick) 
	{
		this.id = id;
		this.resId = resId;
		this.strText = strText;
		this.onQTClick = onQTClick;
		this.selectedClr = selectedClr;
		onClickListener = new onGridViewItemClickListener() 
		{

			@Override
			public void ongvItemClickListener(View v) 
			{
				
					// The onQTClick field is read at click time, so a later setOnQTClick applies
					// to this listener. It must be non-null when a click arrives.
					SpecialTypeBean.this.onQTClick.onClick(v,
						SpecialTypeBean.this.id);
			}
		};
	}
	
	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public String getStrText() {
		return strText;
	}

	public void setStrText(String strText) {
		this.strText = strText;
	}

	public onGridViewItemClickListener getOnClickListener() {
		return onClickListener;
	}

	/**
	 * Replacing this listener drops the forwarding to onQTClick.
	 */
	public void setOnClickListener(onGridViewItemClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public int getSelectedClr() {
		return selectedClr;
	}
	
	/**
	 * 点击子项监听
	 */
	public interface onQTItemClickListener {
		public void onClick(View v, int id);
	}
	
	/**
	 * 接口
	 * 
	 */
	public interface onGridViewItemClickListener {
		public void ongvItemClickListener(View v);
	}

}

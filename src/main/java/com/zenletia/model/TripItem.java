/*
 * Serializable item holding a title, content and unit, which the three-argument constructor turns
 * from null into empty strings. It counts as correct only when its inherited id is positive.
 */
package com.zenletia.model;

import zuo.biao.library.base.BaseModel;

/**
 * 旅行数据的一项：标题、内容和单位
 */
public class TripItem extends BaseModel {
	private static final long serialVersionUID = 1L;
	private String title = "";
	private String content = "";
	private String unit = "";

	public TripItem() {
	}

	public TripItem(String title, String content, String unit) {
		this.title = title == null ? "" : title;
		this.content = content == null ? "" : content;
		this.unit = unit == null ? "" : unit;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUnit() {
		return unit;
	}

	@Override
	protected boolean isCorrect() {
		return id > 0;
	}
}

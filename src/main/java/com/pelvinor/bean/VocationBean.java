/*
 * An industry with id and title; child holds sub-industries of the same type, so the data can nest
 * to any depth.
 */
package com.pelvinor.bean;

import java.util.List;

/**
 * 行业分类，child 为其下的子行业
 */
public class VocationBean {

	private String v_id;
	private String v_title;
	private List<VocationBean> child;

	public String getV_title() {
		return v_title;
	}

	public String getV_id() {
		return v_id;
	}

	public List<VocationBean> getChild() {
		return child;
	}
}

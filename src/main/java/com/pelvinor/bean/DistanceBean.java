/*
 * A filter option: name is shown, val is what gets submitted.
 */
package com.pelvinor.bean;

/**
 * 筛选项（距离、排序、筛选）：显示名和提交值
 */
public class DistanceBean {

	private String name;
	private String val;

	public String getName() {
		return name;
	}

	public String getVal() {
		return val;
	}
}

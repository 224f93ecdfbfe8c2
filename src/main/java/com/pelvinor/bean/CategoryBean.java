/*
 * One shop in a shop-circle list: location, phone, avatar, name, distance, address, title and
 * link. lat, lng and distance stay strings as received and must be parsed before any calculation
 * or map use.
 */
package com.pelvinor.bean;

/**
 * 商圈列表中的一个店铺（shop_circle 返回）
 */
public class CategoryBean {

	private String lat;
	private String lng;
	private String tel;
	private String avatar;
	private String sname;
	private String distance;
	private String address;
	private String title;
	private String url;

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getTel() {
		return tel;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSname() {
		return sname;
	}

	public String getDistance() {
		return distance;
	}

	public String getAddress() {
		return address;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}

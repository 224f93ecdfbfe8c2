/*
 * One city of the city list with aname and city; zimu holds its initial letter. All three have
 * setters, so entries can be built in code.
 */
package com.pelvinor.bean;

/**
 * 城市列表中的一个城市及其首字母
 */
public class CityEntity {

	private String aname;
	private String city;
	private String zimu;

	public String getAname() {
		return aname;
	}

	public void setAname(String aname) {
		this.aname = aname;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getZimu() {
		return zimu;
	}

	public void setZimu(String zimu) {
		this.zimu = zimu;
	}
}

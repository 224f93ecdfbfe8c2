package com.mining.app.zxing.view;

/** A city entry of the city picker, known by its name. */
public class CityName {
	private String name;

	public CityName(String name) {
		this.name = name;
	}
}

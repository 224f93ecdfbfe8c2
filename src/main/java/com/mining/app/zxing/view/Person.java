package com.mining.app.zxing.view;

/** A city entry of the city picker, known by its name. */
public class Person {
	private String name;

	public Person(String name) {
		this.name = name;
	}
}

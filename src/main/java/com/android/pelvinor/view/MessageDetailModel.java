/*
 * Holds message detail data: a status plus a list of entries, each pairing a time string with its
 * list of message values (ids, title, content, image, link and type fields).
 */
package com.android.pelvinor.view;

import java.util.List;

public class MessageDetailModel {

	int status;
	public List<Detail> data;
	
	public static class Detail{
		public String time;
		public List<Value> value;
	}
	
	public static class Value{
		public String pid;
		public String mid;
		public String ptitle;
		public String pcontent;
		public String set_time;
		public String imgUrl;
		public String purl;
		public String putype;
	}
	
	
}

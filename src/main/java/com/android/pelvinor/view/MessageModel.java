/*
 * Holds the message screen's data: two Message summaries (mer and msg), each with a status, a
 * title and content, plus a list of Merch chat entries whose fields fill MessageMerchAdapter rows.
 */
package com.android.pelvinor.view;

import java.util.List;

public class MessageModel {

	
	public Data data;
	
	public static class Data{
		public Message mer;
		public Message msg;
		public  List<Merch> merch;
	}

	public static class Message{
		public int status;
		public String title;
		public String content;
	}
	
	public static class Merch{
		public String applogo;
		public String mnickname;
		public String content_last;
		public int status;
		public String to_openim_uid;
		public String to_mobile;
		public String mid;
	}
	
}

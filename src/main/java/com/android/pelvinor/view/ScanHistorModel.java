/*
 * Gson target for the scan history reply: a status and a list of entries holding nickname, url,
 * set_time and logo.
 */
package com.android.pelvinor.view;

import java.util.List;

public class ScanHistorModel {

	public int status;

	public List<History> data;

	public static class History {
		public String mnickname;
		public String url;
		public String set_time;
		public String applogo;
	}
}

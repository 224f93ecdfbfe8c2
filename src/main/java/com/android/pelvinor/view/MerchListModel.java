/*
 * Gson target for the /MerchantList reply: a status plus a list of Merch entries, whose public
 * fields are filled from JSON keys of the same names.
 */
package com.android.pelvinor.view;

import java.util.List;

public class MerchListModel {
    public int status;
    public List<Merch> data;

    public static class Merch {

        public String mid;
        public String ptitle;
        public String applogo;
        public String mnickname;
        public int status;
        public String pid;
        public String sid;
        public String to_sid;

    }
}

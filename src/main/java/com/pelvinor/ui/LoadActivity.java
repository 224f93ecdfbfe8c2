package com.pelvinor.ui;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class LoadActivity extends Activity {

    protected String[] mProvinceDatas;
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
    protected String mCurrentProviceName;
    protected String mCurrentCityName;

    protected void initProvinceDatas() {
    }
}

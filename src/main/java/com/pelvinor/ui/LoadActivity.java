/*
 * Builds province, city and district lookup tables from a space-separated text asset bundled with
 * the app. initProvinceDatas reads the asset line by line. It records provinces in the order they
 * first appear, each province's cities in line order, and each city's districts keyed by the city
 * name. The three protected tables stay empty or null until it has run, and the two current-name
 * fields are not set here.
 */
package com.pelvinor.ui;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadActivity extends Activity {

    protected String[] mProvinceDatas;
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
    protected String mCurrentProviceName;
    protected String mCurrentCityName;

    /**
     * 读取 assets/province_data.txt：每行 "省 市 区 区 ..."，同一省的市按行序排列。
     */
    protected void initProvinceDatas() {
        List<String> provinces = new ArrayList<String>();
        Map<String, List<String>> cities = new HashMap<String, List<String>>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    getAssets().open("province_data.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] names = line.split(" ");
                // The first line naming a province registers it, which keeps provinces in file
                // order; later lines for that province only append a city.
                if (!cities.containsKey(names[0])) {
                    provinces.add(names[0]);
                    cities.put(names[0], new ArrayList<String>());
                }
                cities.get(names[0]).add(names[1]);
                // Districts are keyed by the city name alone, so a city name repeated under two
                // provinces keeps the districts of the last such line. A line with only a province
                // and a city gives an empty array.
                mDistrictDatasMap.put(names[1], Arrays.copyOfRange(names, 2, names.length));
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This runs even after a read error, so the tables hold whatever lines were read before
        // the failure.
        mProvinceDatas = provinces.toArray(new String[provinces.size()]);
        for (String province : provinces) {
            mCitisDatasMap.put(province, cities.get(province).toArray(new String[0]));
        }
    }
}

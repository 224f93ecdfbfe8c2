// Stand-in for the Baidu map SDK's MapView: a plain View; there is no map engine to draw a map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;

public class MapView extends View {

    public MapView(Context context) {
        super(context);
    }
}

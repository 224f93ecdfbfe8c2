// Stand-in for the Baidu map SDK's BaiduMap: keeps the map's status (its centre); there is no map
// engine to draw it.
package com.baidu.mapapi.map;

public class BaiduMap {
    private MapStatus mapStatus;

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }
}

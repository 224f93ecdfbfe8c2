// Stand-in for the Baidu navigation SDK's BNaviPoint: a route end point. There is no navigation
// engine here to read it.
package com.baidu.navisdk;

public class BNaviPoint {

    public BNaviPoint(double longitude, double latitude, String name, CoordinateType coordinateType) {
    }

    public enum CoordinateType {
        BD09_MC
    }
}

// Stand-in for the Baidu map SDK's BaiduMap: only a type here; there is no map engine.
package com.baidu.mapapi.map;

public class BaiduMap {
}

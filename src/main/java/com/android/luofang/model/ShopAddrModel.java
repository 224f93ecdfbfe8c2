package com.android.luofang.model;

/**
 * 网页传来的店铺位置（mapgps）
 */
public class ShopAddrModel {
}

/*
 * Builds image-loader display options, a fresh object on each call, with every other setting left
 * at the builder's defaults.
 */
package com.pelvinor.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Options {

	/**
	 * 图片显示参数：内存和磁盘缓存
	 */
	public static DisplayImageOptions getWelcomOptions() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}

/*
 * Holds constants only: three coordinate-system type strings and a five-value weight array, with
 * no methods beyond an empty constructor.
 */
package com.calnoren.saas.service.location;

public class Utils {

	public Utils() {
	}

	/**
	 * 腾讯地图、google地图、soso地图等使用的是国测局加密后的坐标系：gcj02坐标系
	 */
	public static final String CoorType_GCJ02 = "gcj02";

	/**
	 * 公制米地图坐标系，类似于谷歌坐标系，但是又不是同一个，称为：mc or bd09
	 */
	public static final String CoorType_BD09MC = "bd09";

	/**
	 * 经纬度地图坐标系，类似于谷歌坐标系：ll or bd09ll
	 */
	public static final String CoorType_BD09LL = "bd09ll";


	public static float[] EARTH_WEIGHT = { 0.1f, 0.2f, 0.4f, 0.6f, 0.8f }; // 推算计算权重

}

// Stand-in for Baidu Map SDK com.baidu.mapapi.map.MapPoi (not served): a point of interest on the map.
package com.baidu.mapapi.map;

public class MapPoi {
}

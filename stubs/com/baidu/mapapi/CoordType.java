// Stand-in for Baidu Map SDK com.baidu.mapapi.CoordType (not served).
package com.baidu.mapapi;

public enum CoordType {
    BD09LL
}

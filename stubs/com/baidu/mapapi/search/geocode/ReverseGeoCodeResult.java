// Stand-in for Baidu Map SDK com.baidu.mapapi.search.geocode.ReverseGeoCodeResult (not served).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Address and description stay null until the geocoder sets them.
 */
public class ReverseGeoCodeResult extends SearchResult {

    private String mAddress;
    private String mSematicDescription;

    public String getAddress() {
        return mAddress;
    }

    public String getSematicDescription() {
        return mSematicDescription;
    }

    void set(String address, String sematicDescription) {
        mAddress = address;
        mSematicDescription = sematicDescription;
    }
}

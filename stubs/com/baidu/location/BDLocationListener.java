// Stand-in for Baidu Location SDK com.baidu.location.BDLocationListener (not served).
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}

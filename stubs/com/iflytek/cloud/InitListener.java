// Stand-in for iFlytek MSC com.iflytek.cloud.InitListener (vendor jar, not served).
package com.iflytek.cloud;

public interface InitListener {

    /** code 0: success. */
    void onInit(int code);
}

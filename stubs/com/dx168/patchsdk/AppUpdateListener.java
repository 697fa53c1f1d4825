// Stand-in for dx168 patchsdk com.dx168.patchsdk.AppUpdateListener (not served).
package com.dx168.patchsdk;

public interface AppUpdateListener {

    /** isUpdate: the server has a newer app. */
    void onQueryResult(boolean isUpdate, String upgradeRetInfo);

    void onVersionError(String upgradeRetInfo);

    void onPatchSuccess(boolean isSuccess);
}

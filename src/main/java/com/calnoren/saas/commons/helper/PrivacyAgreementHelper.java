/*
 * Tracks whether the user has accepted the privacy agreement, keeping the agreement version shown
 * and the agree flag in SPUtils preferences. A lazily created singleton reads both values when it
 * is built. checkProtocolShow returns at once when the stored version equals PRIVATE_VERSION.
 * Otherwise it opens a PrivacyShowView dialog, saves the answer together with the current version,
 * and then passes the answer on to the caller's observer.
 */
package com.calnoren.saas.commons.helper;

import android.app.Activity;
import android.util.Log;

import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.SPUtils;

public class PrivacyAgreementHelper {
    private String protocolVersion;
    private boolean protocolHasAgree;
    private static final String PRIVATE_VERSION="2";
    private static final String TAG="PrivacyAgreementHelper";
    private static PrivacyAgreementHelper instance =null;

    private PrivacyAgreementHelper(){
        protocolVersion = SPUtils.getInstance().getString("app_protocol_version");
        // A stored agree flag counts only for the current version: if "1" is stored and
        // PRIVATE_VERSION is "2", the flag is ignored and the user counts as not agreed.
        if (PRIVATE_VERSION.equals(protocolVersion)) {
            protocolHasAgree = SPUtils.getInstance().getBoolean("app_protocol_agree", false);
        } else {
            protocolHasAgree = false;
        }
    }

    public static PrivacyAgreementHelper getInstance(){
        // Not synchronized, so concurrent first calls could each build an instance.
        if(instance ==null){
            instance = new PrivacyAgreementHelper();
        }
        return instance;
    }

    private void saveHasShowProtocol(boolean justAgree) {
        // The version is stored for a decline as well as an accept, so the dialog stays hidden
        // until PRIVATE_VERSION changes, whatever the answer.
        protocolVersion = PRIVATE_VERSION;
        SPUtils.getInstance().put("app_protocol_version", PRIVATE_VERSION);
        setAgreeProtocol(justAgree);
    }

    public boolean hasAgreeProtocol(){
        return protocolHasAgree;
    }

    public void setAgreeProtocol(boolean agreeProtocol){
        this.protocolHasAgree = agreeProtocol;
        SPUtils.getInstance().put("app_protocol_agree",protocolHasAgree);
    }

    public void checkProtocolShow(Activity activity,boolean forceShow,Observer<Boolean> observer){
        android.util.Log.i(TAG, "checkPrivacy: show->" + protocolVersion+",new->"+PRIVATE_VERSION);
        // When the check returns early here, the observer is not called, so callers get no
        // callback for an agreement already shown.
        if (PRIVATE_VERSION.equals(protocolVersion)) {
            return;
        }
        android.util.Log.i(TAG, "弹框显示协议信息: show:" + protocolVersion+",new:"+PRIVATE_VERSION);
        new PrivacyShowView()
                .setObserver(new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean agree) {
                        saveHasShowProtocol(agree);
                        if(observer!=null){
                            observer.onChanged(agree);
                        }
                    }
                }).setUpdate(forceShow).showFast(activity);
    }
}

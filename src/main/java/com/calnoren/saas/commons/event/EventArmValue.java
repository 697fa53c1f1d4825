/*
 * Builds statistics parameters that describe the device's supported ABIs, brand, model and Android
 * version. The constructor reads the ABI list once and derives two things from it: a key suffix
 * and a display string. packageScenesValue reuses both on each call. It adds the screen size and
 * the cached user's identity only when the ABI list is just armeabi.
 */
package com.calnoren.saas.commons.event;

import android.os.Build;
import android.text.TextUtils;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.pojo.User;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class EventArmValue extends BaseValue {

    private final String apisKey;
    private final String apis;

    public EventArmValue(){
        String[] abIs = DeviceUtils.getABIs();
        StringBuilder sb = new StringBuilder();
        for (String abi : abIs){
            // Example: ABIs [arm64-v8a, armeabi-v7a] give the suffix _arm64v8a_armeabiv7a, because
            // hyphens are dropped so the suffix can form part of one parameter name.
            sb.append("_").append(abi.replaceAll("-",""));
        }
        apisKey = sb.toString();
        // Arrays.toString gives the bracketed list, for example [arm64-v8a, armeabi-v7a], which is
        // logged and reported as arm_all_info.
        apis = Arrays.toString(abIs);
        Log.e("Device ABI->"+apis);
    }

    @Override
    Map<String, String> packageScenesValue() {
        String device = Build.BRAND + ";" + Build.MODEL;

        Map<String,String> params = new HashMap<>();
        if(! TextUtils.isEmpty(apis)){
            params.put("arm_all_info",apis);
            // The parameter name encodes the ABI set, for example abi_arm64v8a_armeabiv7a, so each
            // ABI combination becomes its own key with brand;model as the value.
            params.put("abi"+apisKey,device);
            params.put("versionSdk","SDK_" + Build.VERSION.SDK_INT);
            params.put("versionRelease","SDK_"+Build.VERSION.RELEASE);
            // Matches only when the device reports a single ABI whose hyphen-free form is armeabi.
            if("_armeabi".equals(apisKey)){
                params.put("armeabi_sdk","SDK_" + Build.VERSION.SDK_INT);
                String info = "SDK:" + Build.VERSION.SDK_INT;
                info += "," + device + "," + ScreenUtils.getAppScreenWidth() + "x" + ScreenUtils.getAppScreenHeight();
                params.put("armeabi_info","info->"+info);
                User u = AppCache.getInstance().getUser();
                Long cid = u.getCid();
                Long cuid = u.getId();
                // Both ids are checked for null, and the two user entries are skipped unless both
                // are set.
                if(cid != null && cuid != null){
                    params.put("armeabi_user","user_" + cid+"_"+cuid);
                    params.put("armeabi_user_phone","user_" + u.getRealname() +"_"+u.getPhone());
                }
            }
            params.put("arm_device",device);
        }else{
            params.put("arm_error",device);
        }
        return params;
    }

}

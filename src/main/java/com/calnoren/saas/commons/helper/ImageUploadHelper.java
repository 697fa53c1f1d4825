/*
 * Uploads a chosen avatar file to the server, keeps the returned avatar path in shared preferences
 * and notifies listeners of the change. The local file is deleted once the request finishes,
 * whether it succeeded or failed.
 */
package com.calnoren.saas.commons.helper;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.calnoren.common.utils.LiveDataEventHelper;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.MainCallBack;

import java.io.File;

import okhttp3.Call;

public class ImageUploadHelper {
    /**
     * 上传头像图片
     */
    public static void uploadAvatarImage(final String localFile) {
        final File file = new File(localFile);
        boolean isUploadFileExits = file.exists();

        // A missing file gets a toast and no request is sent.
        if (!isUploadFileExits) {
            ToastUtils.showShort("图片错误,请重新选择");
            return;
        }

        HttpUtils.uploadFile(Api.ACTION.UPLOADHEAD, file,
                new MainCallBack() {

                    @Override
                    public void onResponseBack(ResultRsp backResult) {
                        if (backResult.isResult()) {
                            String headPath = null;
                            try {
                                // A retData that is not a String is logged, and null is then saved
                                // as the path.
                                headPath = (String) backResult.getRetData();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The path is saved before listeners are notified, so they can read it
                            // through getLocalAvatarImage.
                            ImageUploadHelper.saveLocalAvatarImage(headPath);

                            //通知头像变更
                            LiveDataEventHelper.notifyAvatarChange();
                        } else {
                            ToastUtils.showShort(R.string.msg_upload_faid);
                        }

                        // The picked file is deleted whatever the reply, and onError deletes it
                        // too.
                        FileUtils.delete(localFile);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        FileUtils.delete(localFile);
                    }
                }, null);
    }

    /**
     * 获取本地保存的人员头像图片
     */
    public static String getLocalAvatarImage() {
        // Returns an empty string when no avatar path has been saved.
        String path = SharedPreferenceUtil.getString(Utils.getApp(), "person_head", "");
        return path;
    }

    /**
     * 本地保存人员头像图片
     */
    public static void saveLocalAvatarImage(String filePath) {
        // Written with commit, so the value is stored before the method returns.
        SharedPreferenceUtil.putStringByCommit(Utils.getApp(), "person_head", filePath);
    }
}

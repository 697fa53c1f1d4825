/*
 * Opens one of four attendance screens, chosen by the right id passed to the constructor. For
 * check-in, it first asks the server for the user's attendance group. The target activity starts
 * only after a successful result and after location-permission handling, and it carries the
 * returned data. A loading flag blocks repeat requests while that call is pending. The other three
 * cases start the target screen at once with a right id and a title.
 */
package com.calnoren.saas.right.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.PermissionManager;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.right.AllRights;

import java.util.Map;

import okhttp3.Call;

public class AttendanceManageIntentProxy extends IntentProxy {
    private AllRights.RightId rightId;


    /**
     * True while the check-in request is pending. The error callback and the response callback
     * both clear it, so a second tap before either one runs is ignored.
     */
    private boolean mIsLoading = false;

    public AttendanceManageIntentProxy(AllRights.RightId rightId) {
        this.rightId = rightId;
    }

    @Override
    public void goStart(final Context context, final Class targetActivity, final Activity sourceActivity) {
        // Built up front but used only by the three cases without a network call; the check-in
        // case builds its own intent inside the callback.
        Intent intent = new Intent(context, targetActivity);

        // There is no default branch, so a right id other than these four opens nothing.
        switch (rightId) {
            case ATTENDANCE_CHECK://打卡
                if (mIsLoading) return;
                mIsLoading = true;
                // Sent with no parameters. On a transport error the user sees the
                // empty-attendance-group toast and no screen opens.
                HttpUtils.post(Api.ACTION.GETUSERATTENDANCEGROUPINFO, (Map) null, new MainCallBack(context) {
                    @Override
                    public void onError(Call call, Exception e) {
                        mIsLoading = false;
                        ToastUtils.showShort(R.string.attendance_group_empty);
                    }

                    @Override
                    public void onResponseBack(final ResultRsp rsp) {
                        mIsLoading = false;
                        // A false result shows the server's message instead of opening the screen.
                        if (rsp.isResult()){
                            // The screen starts only inside the permission handler, and the server
                            // data travels as the string form of getRetData.
                            PermissionManager.checkAccessLocationAndHandler(context, permissions -> {
                                Intent checkIntent = new Intent(context, targetActivity);
                                checkIntent.putExtra("intentType", Constants.IntentType.BillDeliver.getValue());
                                checkIntent.putExtra("data", rsp.getRetData().toString());
                                checkIntent.putExtra("rightId", AllRights.RightId.ATTENDANCE_CHECK);
                                checkIntent.putExtra("title", "考勤打卡");
                                PermissionManager.checkAccessLocation(context);
                                context.startActivity(checkIntent);
                                sourceActivity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                            });
                        }else ToastUtils.showShort(rsp.getInfo());
                    }
                });

                break;
            case ATTENDANCE_MY://我的考勤
                // Each of these cases differs only in the right id and title placed on the shared
                // intent.
                intent.putExtra("rightId", AllRights.RightId.ATTENDANCE_MY);
                intent.putExtra("title", "我的考勤");
                context.startActivity(intent);
                    sourceActivity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                break;
            case ATTENDANCE_STAT://考勤统计
                intent.putExtra("rightId", AllRights.RightId.ATTENDANCE_STAT);
                intent.putExtra("title", "考勤统计");
                context.startActivity(intent);    sourceActivity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                break;
            case ATTENDANCE_LEAVE://考勤请假
                intent.putExtra("rightId", AllRights.RightId.ATTENDANCE_LEAVE);
                intent.putExtra("title", "考勤请假");
                context.startActivity(intent);    sourceActivity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                break;
        }
    }
}

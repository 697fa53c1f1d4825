/*
 * Keeps the schedule for the daily inspection in shared preferences. It stores a random check time
 * inside the 08:30 to 17:30 window of the current day, the date of the last check with a checked
 * flag, and the date the schedule was last set. DataCheckThread reads getCheckTimestamp and
 * isTodayChecked before it runs and calls setTodayChecked once the script request has answered.
 */
package com.calnoren.saas.dataCheck;

import android.content.Context;

import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.Utils;

import java.util.Calendar;
import java.util.Date;

public class DataCheckUtil {

    private  static final  String TAG = "DataCheckUtil";

    /**
     * These four constants bound the daily window, from 08:30 to 17:30, in which the random check
     * time is picked.
     */
    public static final int START_TIME_HOUR = 8;
    public static final int START_TIME_MIN = 30;
    public static final int END_TIME_HOUR = 17;
    public static final int END_TIME_MIN = 30;


    public static final String CHECK_TIMESTAMP = "data_check_check_timestamp";

    public static final String IS_CHECKED = "data_check_is_checked";

    public static final String CHECK_DATE_LAST_SET = "data_check_last_set_date";

    public static final String CHECK_DATE_UPLOAD = "data_check_last_upload_date";

    Context mContext;

    public DataCheckUtil(Context context) {
        mContext = context;
    }

    /**
     * 设置上次设置日期是今天
     */
    public  void setCheckDateLastSetToday() {
        SharedPreferenceUtil.putString(mContext, CHECK_DATE_LAST_SET, Utils.getTodayDate2());
    }

    /**
     * 判断上次设置日期是否是今天
     */
    public  boolean isCheckDateLastSetToday() {
        // The default "1970-01-01" makes an unset key read as not today; Date.equals compares
        // milliseconds, so both dates must fall at the same time of day to match.
        String todayStr = SharedPreferenceUtil.getString(mContext, CHECK_DATE_LAST_SET, "1970-01-01");
        Date lastSetDate = Utils.parseDateFormat(todayStr, "yyyy-MM-dd");
        Date today = Utils.getTodayDateJustDay();
        if (today.equals(lastSetDate)) {
            return true;
        }
        return false;
    }

    /**
     * 初始化当天随机时间
     */
    public void setTodayCheckTimestamp() {
        Calendar startTime = Calendar.getInstance();
        startTime.setTime(Utils.getTodayDate());
        startTime.set(Calendar.HOUR_OF_DAY, START_TIME_HOUR);
        startTime.set(Calendar.MINUTE, START_TIME_MIN);
        Calendar endTime = Calendar.getInstance();
        endTime.setTime(Utils.getTodayDate());
        endTime.set(Calendar.HOUR_OF_DAY, END_TIME_HOUR);
        endTime.set(Calendar.MINUTE, END_TIME_MIN);

        long checkTimestamp;
        long deadTime;
        checkTimestamp = Calendar.getInstance().getTimeInMillis();

        // Worked cases: at 07:00 the spread is the whole 9-hour window, giving 08:30 plus up to 9
        // hours; at 12:00 it is 5.5 hours, giving a time from 12:00 up to 17:30; after 17:30 the
        // spread is 0, so the stored time is now and the check becomes due at once.
        if (checkTimestamp < startTime.getTimeInMillis()) {
            deadTime = endTime.getTimeInMillis() - startTime.getTimeInMillis();
        } else if (checkTimestamp < endTime.getTimeInMillis()) {
            deadTime = endTime.getTimeInMillis() - checkTimestamp;
        } else {
            deadTime = 0;
        }
        checkTimestamp = (checkTimestamp > startTime.getTimeInMillis() ? checkTimestamp : startTime.getTimeInMillis()) + (long) (Math.random() * deadTime);
        SharedPreferenceUtil.putLong(mContext, CHECK_TIMESTAMP, checkTimestamp);
    }

    /**
     * 获取巡检随机时间
     */
    public Long getCheckTimestamp() {
        // Long.MAX_VALUE as the default keeps the thread idle until setTodayCheckTimestamp has
        // run.
        return SharedPreferenceUtil.getLong(mContext, CHECK_TIMESTAMP, Long.MAX_VALUE);
    }

    /**
     * 判断今天是否已经巡检
     */
    public boolean isTodayChecked() {
        try {
            // A stored date before today means not checked, whatever the flag says; otherwise the
            // flag decides. On an exception the method marks today checked but returns false, so
            // that call proceeds and later calls on the same day return true.
            String todayStr = SharedPreferenceUtil.getString(mContext, CHECK_DATE_UPLOAD, "1970-01-01");
            Date lastSetDate = Utils.parseDateFormat(todayStr, "yyyy-MM-dd");
            Date today = Utils.getTodayDateJustDay();
            if (today.after(lastSetDate)) {
                return false;
            }
            return SharedPreferenceUtil.getBoolean(mContext, IS_CHECKED, false);
        } catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
            setTodayChecked();
            return false;
        }
    }

    /**
     * 设置今天已巡检
     */
    public void setTodayChecked() {
        // The date and the flag are written together because isTodayChecked needs both of them.
        String today = Utils.parseDate(Utils.getTodayDate(), "yyyy-MM-dd");
        SharedPreferenceUtil.putString(mContext, CHECK_DATE_UPLOAD, today);
        SharedPreferenceUtil.putBoolean(mContext, IS_CHECKED, true);
    }

    /**
     * 设置今天未巡检
     */
    public void setTodayNotChecked() {
        // Only the flag is cleared and the stored date is kept, so isTodayChecked returns false
        // whatever that date is.
        SharedPreferenceUtil.putBoolean(mContext, IS_CHECKED, false);
    }


}

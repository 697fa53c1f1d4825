/*
 * Starts and stops trajectory recording through TrackManager for the cached user. The user's
 * entity name is cid and id joined by an underscore. TrackManager is initialised on the first
 * start and again whenever that name changes, and the two static fields remember what it was last
 * initialised with.
 */
package com.calnoren.saas.bgservice;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.calnoren.lib_track.TrackManager;
import com.calnoren.lib_track.TrackOption;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.pojo.User;
import com.calnoren.saas.ui.MainActivity;

/**
 * 鹰眼轨迹: 用户开启轨迹时代替定位服务
 */
public class TrackHelper {

    private static boolean isInit = false;
    private static String initEntityName = null;

    public static void start() {
        User user = AppCache.getInstance().getUser();
        // For example, cid 5 and id 12 give "5_12". The cached user must not be null.
        String entityName = user.getCid() + "_" + user.getId();
        // Re-initialising when the name differs keeps a newly logged-in user from recording under
        // the previous user's entity.
        if (!isInit || !entityName.equals(initEntityName)) {
            TrackOption option = new TrackOption();
            option.entityName = entityName;
            option.notifyTitle = AppUtils.getAppName();
            option.notifyContent = "正在记录外勤轨迹";
            option.notifyJumpClass = MainActivity.class;
            TrackManager.instance().init(Utils.getApp(), option);
            isInit = true;
            initEntityName = entityName;
        }
        TrackManager.instance().start();
    }

    public static void stop() {
        // Before the first start this does nothing.
        if (isInit) {
            TrackManager.instance().stop();
        }
    }
}

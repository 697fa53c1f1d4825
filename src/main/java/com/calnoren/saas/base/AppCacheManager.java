/*
 * Lazily loads and holds the logged-in user, the company config and the global config in one
 * process-wide instance, backed by ACache files and the CacheManager store. getUser tries three
 * stored sources in turn and falls back to an empty User, while saveUser writes all three of those
 * entries. getCompanyConfig and getGlobalConfig read ACache on first access and fall back to
 * default objects that are kept in memory only. Per-user, per-bill-type choices for goods source
 * and move type live in SharedPreferences, keyed by the user id from AppCache. User and company
 * loading, saveUser and instance creation share the class lock, and logout deletes the files
 * before clearing memory.
 */
package com.calnoren.saas.base;

import cn.memedai.cache.CacheManager;
import cn.memedai.cache.CacheOption;

import com.blankj.utilcode.util.Utils;
import com.sum.library.utils.ACache;
import com.calnoren.common.app.bean.LoginUser;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.pojo.CompanyConfig;
import com.calnoren.saas.pojo.GlobalConfig;
import com.calnoren.saas.pojo.User;

public class AppCacheManager {
    private static final String TAG = "AppCacheManager";

    /**
     * Volatile so the double-checked creation in getInstance cannot publish a partly constructed
     * object to another thread.
     */
    private volatile static AppCacheManager appCacheManager;

    private volatile CompanyConfig companyConfig;

    private volatile User user;

    private volatile GlobalConfig globalConfig;

    private AppCacheManager() {
    }

    /**
     * The monitor taken here is the same class lock that getUser, saveUser and getCompanyConfig
     * use.
     */
    public static AppCacheManager getInstance() {
        if (appCacheManager == null) {
            synchronized (AppCacheManager.class) {
                if (appCacheManager == null) {
                    appCacheManager = new AppCacheManager();
                }
            }
        }
        return appCacheManager;
    }

    /**
     * The fast path reads the volatile field without locking; the slow path re-checks under the
     * class lock so only one thread reads the stores. The result is whatever the field holds after
     * loading.
     */
    public User getUser() {

        if (this.user != null) {
            // 已加载，直接返回
        } else {
            // Start time is used only for the elapsed-time log lines.
            long time = System.currentTimeMillis();
            synchronized (AppCacheManager.class) {
                if (this.user == null) {
                    // 0.0 先从缓存文件中读
                    User user = (User) ACache.get(Utils.getApp()).getAsObject("login_new_cache_user");
                    if (user != null) {
                        this.user = user;
                        Log.e(TAG, "read user from ACache:" + (System.currentTimeMillis() - time));
                    } else {
                        // 0.1 先从缓存中加载，缓存加载不到时再从文件中读取
                        this.user = (User) CacheManager.getInstance().load("cache_user");
                        if (this.user == null) {
                            Log.e(TAG, "local user is null ,time:" + (System.currentTimeMillis() - time));
                            // Assigned before login_user is read, so with no stored data at all
                            // the caller still gets an empty User.
                            this.user = new User();
                            // 0.2构建本地用户
                            LoginUser loginUser = (LoginUser) ACache.get(Utils.getApp()).getAsObject("login_user");
                            if (loginUser != null) {
                                this.user.readFromLoginUser(loginUser);
                                Log.e(TAG, "login user info ->" + loginUser.toString() + " ,time:" + (System.currentTimeMillis() - time));
                            } else {
                                Log.e(TAG, "login user info is null ,time:" + (System.currentTimeMillis() - time));
                            }
                        } else {
                            Log.i(TAG, "read cache user ,time:" + (System.currentTimeMillis() - time));
                        }
                    }
                }


            }
        }

        return user;

    }

    /**
     * Writes the same user to cache_user and login_new_cache_user, and the separate LoginUser to
     * login_user, so any of getUser's three sources can rebuild it.
     */
    public void saveUser(User user, LoginUser loginUser) {
        // Under getUser's lock, so a getUser still loading the old disk copy cannot overwrite it.
        synchronized (AppCacheManager.class) {
            this.user = user;
        }
        CacheOption.Builder b = new CacheOption.Builder();
        // The save below is handed an option built with isSyncRun(true).
        b.isSyncRun(true);
        // cache 文件
        CacheManager.getInstance().save("cache_user", this.user, new CacheOption(b));
        // acache
        ACache.get(Utils.getApp()).put("login_user", loginUser);
        // acache
        ACache.get(Utils.getApp()).put("login_new_cache_user", this.user);
    }

    /**
     * A null argument is ignored, so the config already in memory and on disk stays in place.
     */
    public void saveCompanyConfig(CompanyConfig companyConfig) {
        if (companyConfig == null) {
            return;
        }
        this.companyConfig = companyConfig;
        ACache.get(Utils.getApp()).put("cache_company", companyConfig);
    }

    /**
     * If ACache holds nothing, the default CompanyConfig stays in memory but is not written back,
     * so the next process start reads the file again.
     */
    public CompanyConfig getCompanyConfig() {

        if (this.companyConfig == null) {
            synchronized (AppCacheManager.class) {
                if (this.companyConfig == null) {
                    this.companyConfig = (CompanyConfig) ACache.get(Utils.getApp()).getAsObject("cache_company");
                }

                if (this.companyConfig == null) {
                    Log.e(TAG, "company config error,use default");
                    this.companyConfig = new CompanyConfig();
                }
            }
        }
        return this.companyConfig;
    }

    /**
     * Loads without the class lock; a default GlobalConfig is held in memory only and never saved.
     */
    public GlobalConfig getGlobalConfig() {
        if (this.globalConfig == null) {
            this.globalConfig = (GlobalConfig) ACache.get(Utils.getApp()).getAsObject("global_config");
            if (this.globalConfig == null) {
                this.globalConfig = new GlobalConfig();
            }
        }
        return this.globalConfig;
    }

    /**
     * Passing null clears only the memory copy, so the next getGlobalConfig reloads the previously
     * saved config from ACache.
     */
    public void setGlobalConfig(GlobalConfig globalConfig) {
        this.globalConfig = globalConfig;
        if (globalConfig != null) {
            ACache.get(Utils.getApp()).put("global_config", globalConfig);
        }
    }

    /**
     * Example: type 1, user 42 reads key get_goods_from_service_1_42. An unsaved key yields -1;
     * for the NORMAL bill type this becomes 1 or 0 from the company's vehicle-warehouse flag,
     * while any other type stays at -1 and returns false.
     */
    public boolean getGoodsFromService(int type) {
        Long userId = AppCache.getInstance().getUser().getId();
        int state = SharedPreferenceUtil.getInt(Utils.getApp(), "get_goods_from_service_" + type + "_" + userId, -1);
        if (state == -1) {
            // 未保存过时，普通单据默认根据是否车销仓库决定
            if (type == Constants.BillType.NORMAL.getValue()) {
                if (AppCache.getInstance().getCompanyConfig().isSaleByWarehouseVehicle()) {
                    state = 1;
                } else {
                    state = 0;
                }

            }
        }
        boolean isFromService = (state == 1);
        Log.i("get goods from service:" + isFromService);
        return isFromService;
    }

    /**
     * Writes to the same key getGoodsFromService reads, so once saved, the company-config default
     * no longer applies for that type and user.
     */
    public void saveGoodsFromService(int type, boolean isFromService) {
        int state;
        Long userId = AppCache.getInstance().getUser().getId();
        String key = "get_goods_from_service_" + type + "_" + userId;
        Log.i("save goods from service:" + isFromService);
        if (isFromService) {
            state = 1;
            SharedPreferenceUtil.putInt(Utils.getApp(), key, state);
        } else {
            state = 0;
            SharedPreferenceUtil.putInt(Utils.getApp(), key, state);
        }
    }

    /**
     * 调入调出移位类型
     */
    public int getMoveBillType(int type) {
        // Returns 1 when nothing has been saved for this bill type and user.
        Long userId = AppCache.getInstance().getUser().getId();
        int state = SharedPreferenceUtil.getInt(Utils.getApp(), "get_move_type_" + type + "_" + userId, 1);
        return state;
    }

    public void saveMoveBillType(int billType, int moveType) {
        Long userId = AppCache.getInstance().getUser().getId();
        // Key format matches getMoveBillType, so a save here is what it reads back.
        String key = "get_move_type_" + billType + "_" + userId;
        SharedPreferenceUtil.putInt(Utils.getApp(), key, moveType);
    }

    /**
     * Clears only user and company config; the global config stays, and the next getters reload
     * the other two from disk.
     */
    public static void clearMemoryCache() {
        AppCacheManager.getInstance().companyConfig = null;
        AppCacheManager.getInstance().user = null;
    }

    /**
     * Memory is cleared after the files are deleted, so a getUser on another thread cannot reload
     * the old user. Afterwards getUser falls through every source and returns an empty User. The
     * global config is left in place.
     */
    public static void logout() {
        // The deletions run while the log string is built, and their results are what gets logged.
        Log.e(TAG, "delete local user:" + CacheManager.getInstance().delete("cache_user")
                + "," + ACache.get(Utils.getApp()).remove("login_user")
        );
        Log.e(TAG, "delete local company:" + ACache.get(Utils.getApp()).remove("cache_company"));
        // This entry must go too, because it is the first source getUser reads and would otherwise
        // restore the old user.
        ACache.get(Utils.getApp()).remove("login_new_cache_user");

        AppCacheManager.clearMemoryCache();
    }
}

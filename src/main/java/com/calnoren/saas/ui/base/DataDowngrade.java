/*
 * Saves and restores each user's custom menu as a JSON list of display names, and maps those names
 * back to RightBean entries. Saving writes the same JSON to two stores: CacheManager (memory and
 * disk) and ACache. Both use a key built from the current user's username. Loading reads
 * CacheManager first and falls back to ACache, copying any hit back into CacheManager. Names come
 * from each RightBean's string resource, so stored menus match beans by their text as resolved
 * through the application context.
 */
package com.calnoren.saas.ui.base;

import android.text.TextUtils;

import cn.memedai.cache.CacheManager;
import cn.memedai.cache.CacheOption;

import com.google.gson.reflect.TypeToken;
import com.sum.library.utils.ACache;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.right.RightBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据降级
 */

public class DataDowngrade {


    /**
     * Walks the names in order and adds, for each, the first non-null bean whose resource text
     * equals it; names with no match are dropped. The result therefore follows customMenu's order:
     * ["B","A"] against beans A and B yields [B-bean, A-bean]. Null or empty inputs give an empty
     * list, not null.
     */
    public static List<RightBean> getRightByStringMenu(List<String> customMenu, List<RightBean> rightBeanList) {

        List<RightBean> mCustomMenu = new ArrayList<>();
        if (rightBeanList == null || rightBeanList.isEmpty()) {
            return mCustomMenu;
        }
        if (customMenu == null || customMenu.isEmpty()) {
            return mCustomMenu;
        }
        for (String menuName : customMenu) {
            for (RightBean rightBean : rightBeanList) {
                if (rightBean == null) {
                    continue;
                }
                if (menuName.equals(MainApplication.getContext().getString(rightBean.getNameId()))) {
                    mCustomMenu.add(rightBean);
                    break;
                }
            }

        }

        return mCustomMenu;

    }


    /**
     * Returns null when neither store holds non-empty text; otherwise it returns the JSON parsed
     * as a list of strings.
     */
    public static List<String> getCustomMenu() {
        String menuJson = (String) CacheManager.getInstance().load(getMenuId(), true);

        if (TextUtils.isEmpty(menuJson)) {
            menuJson = ACache.get(MainApplication.getContext()).getAsString(getMenuId());
            if (!TextUtils.isEmpty(menuJson)) {
                // Copies the fallback hit into CacheManager so the next load is served from it.
                saveMenuInfo(menuJson);
            }
        }
        if (TextUtils.isEmpty(menuJson)) {
            return null;
        }

        return (List<String>) Utils.jsonToObj(menuJson, new TypeToken<List<String>>() {
        }.getType());
    }

    private static String getMenuId() {
        // One key per username keeps users' menus apart; getUser() must be non-null here or this
        // throws.
        return "local_cache_menu_" + AppCache.getInstance().getUser().getUsername();
    }

    public static void saveCustomMenu(List<RightBean> customMenu) {

        // A null or empty menu is still written, as an empty list, which replaces any earlier menu
        // for this user.
        if (customMenu == null || customMenu.isEmpty()) {
            saveCustomMenuByString(null);
        } else {
            List<String> stringList = new ArrayList<>();
            for (RightBean rightBean : customMenu) {
                stringList.add(MainApplication.getContext().getString(rightBean.getNameId()));
            }
            saveCustomMenuByString(stringList);
        }
    }

    public static void saveCustomMenuByString(List<String> stringList) {
        if (stringList == null || stringList.isEmpty()) {
            stringList = new ArrayList<>();
        }
        String menuJson = Utils.objToJson(stringList);

        Log.i("save menu info:" + menuJson + ",size:" + stringList.size() + "," + getMenuId());
        saveMenuInfo(menuJson);
        ACache.get(MainApplication.getContext()).put(getMenuId(), menuJson);
    }

    private static void saveMenuInfo(String menuJson) {
        CacheOption.Builder builder = new CacheOption.Builder();
        // The CacheManager write is queued asynchronously, while the ACache write in the caller
        // happens in the same call.
        builder.isSyncRun(false);
        builder.cacheMemory(true);
        builder.cacheDisk(true);
        CacheManager.getInstance().save(getMenuId(), menuJson, new CacheOption(builder));
    }
}

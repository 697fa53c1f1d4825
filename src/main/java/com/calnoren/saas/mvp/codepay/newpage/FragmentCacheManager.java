/*
 * Switches fragments inside one container of an activity. Keyed pages registered with
 * addFragmentToCache are hidden and shown rather than replaced, so their state survives switching.
 * showFragmentToStack layers a temporary page over the current one on the back stack.
 * setCurrentFragment first pops all such layered pages, so cached switching and stacked pages do
 * not mix.
 */
package com.calnoren.saas.mvp.codepay.newpage;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

/**
 * 在同一个容器中切换缓存的Fragment(按key), 也可把新页面压入回退栈
 */
public class FragmentCacheManager {

    private final FragmentManager mFragmentManager;
    private final int mContainerId;
    /**
     * Cached pages by key; registering a key again overwrites the earlier fragment.
     */
    private final Map<String, Fragment> mCache = new HashMap<>();
    /**
     * Page last shown by setCurrentFragment; pages pushed with showFragmentToStack never become
     * current.
     */
    private Fragment mCurrentFragment;

    public FragmentCacheManager(FragmentActivity activity, int containerId) {
        mFragmentManager = activity.getSupportFragmentManager();
        mContainerId = containerId;
    }

    public void addFragmentToCache(String key, Fragment fragment) {
        mCache.put(key, fragment);
    }

    public Fragment getCacheFragment(String key) {
        return mCache.get(key);
    }

    /**
     * 显示缓存中的页面, 先清空压入的页面
     */
    public void setCurrentFragment(String key) {
        Fragment fragment = mCache.get(key);
        // An unknown key is ignored and the visible page stays as it is.
        if (fragment == null) {
            return;
        }
        if (mFragmentManager.getBackStackEntryCount() > 0) {
            // Pops every stacked entry synchronously, so pages pushed over the current one are
            // gone before the new transaction starts.
            mFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Skips hiding when the same key is selected again, so reselecting just shows the page
        // once more.
        if (mCurrentFragment != null && mCurrentFragment != fragment) {
            transaction.hide(mCurrentFragment);
        }
        // A cached page is added with its key as tag on first use and only shown afterwards.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(mContainerId, fragment, key);
        }
        // commitAllowingStateLoss lets the switch go through even after state is saved, at the
        // risk that the change is not restored.
        transaction.commitAllowingStateLoss();
        mCurrentFragment = fragment;
    }

    /**
     * 压入新页面, 返回时(popTopBackStack)回到当前页面
     */
    public void showFragmentToStack(Fragment fragment, String tag) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
        }
        transaction.add(mContainerId, fragment, tag);
        // Recording the add under the tag lets popTopBackStack undo both the add of the new page
        // and the hide of the current one.
        transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();
    }

    public void popTopBackStack() {
        mFragmentManager.popBackStack();
    }
}

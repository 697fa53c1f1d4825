/*
 * Caches a goods list in memory under a key, paired with a verification string, so that a load
 * returns the list only when the caller's verification string matches the stored one. Both save
 * and load fetch the BillHotGoods wrapper from the shared CacheManager singleton. save updates or
 * replaces the wrapper and writes it back with a one-hour, memory-only option. load deletes an
 * entry whose verification string does not match. The manager itself is a lazily created singleton
 * reached through getInstance.
 */
package com.calnoren.saas.service;

import cn.memedai.cache.CacheManager;
import cn.memedai.cache.CacheOption;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.pojo.server.Goods;

import java.io.Serializable;
import java.util.List;

public class TopGoodsCacheManager {
    private CacheOption cacheOption;
    private static TopGoodsCacheManager instance;

    private TopGoodsCacheManager(){
        cacheOption = null;
        initCacheOption();
    }

    private void initCacheOption(){
        cacheOption = new CacheOption.Builder()
                .cacheDisk(false)
                .cacheMemory(true)
                .cacheMemoryTime(3600000L)//设置缓存有效期1小时
                .build();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building their own instance.
     */
    public static TopGoodsCacheManager getInstance(){
        if(instance == null){
            synchronized (TopGoodsCacheManager.class){
                if(instance == null){
                    instance = new TopGoodsCacheManager();
                }
            }
        }
        return instance;
    }

    public void save(String key, String keyVerify, List<Goods> goodsList){
        if(StringUtils.isEmpty(key) || StringUtils.isEmpty(keyVerify)){
            return;
        }

        // The option is rebuilt here if it is null before being handed to the cache, so the
        // one-hour expiry always applies.
        if(cacheOption == null){
            initCacheOption();
        }

        BillHotGoods hotGoods = (BillHotGoods)CacheManager.getInstance().load(key);
        // A first entry and an existing entry are both saved with cacheOption.
        if(hotGoods == null || StringUtils.isEmpty(hotGoods.key)){
            hotGoods = new BillHotGoods(keyVerify, goodsList);
            CacheManager.getInstance().save(key, hotGoods, cacheOption);
        }else{
            // With the same verification string, only the list inside the existing wrapper is
            // swapped. With a different one, a fresh wrapper is saved, so the old string no longer
            // unlocks the entry.
            if(keyVerify.equals(hotGoods.key)){
                hotGoods.goodsList = goodsList;
            }else{
                hotGoods = new BillHotGoods(keyVerify, goodsList);
            }
            CacheManager.getInstance().save(key, hotGoods, cacheOption);
        }
    }

    public List<Goods> load(String key, String keyVerify){
        if(StringUtils.isEmpty(key) || StringUtils.isEmpty(keyVerify)){
            return null;
        }

        BillHotGoods hotGoods = (BillHotGoods)CacheManager.getInstance().load(key);
        if(hotGoods == null){
            return null;
        }else{
            if(keyVerify.equals(hotGoods.key)){
                return hotGoods.goodsList;
            }else{
                // A mismatch evicts the entry, so a later load even with the previously stored
                // string gets null until save is called again.
                remove(key);
            }
        }
        return null;
    }

    public void remove(String key){
        if(StringUtils.isEmpty(key)){
            return;
        }
        CacheManager.getInstance().delete(key);
    }

    /**
     * Serializable wrapper holding the verification string in its field named key, alongside the
     * cached list.
     */
    private static class BillHotGoods implements Serializable{
        public String key;
        public List<Goods> goodsList;

        public BillHotGoods(String key, List<Goods> goodsList) {
            this.key = key;
            this.goodsList = goodsList;
        }
    }
}

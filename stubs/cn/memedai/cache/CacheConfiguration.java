// Stand-in for the cn.memedai cache library (not served by any registry): only the members this app calls.
package cn.memedai.cache;

import android.content.Context;

/**
 * CacheManager 的全局配置。时间单位为毫秒；maxDiskTime 为 Integer.MAX_VALUE 时磁盘缓存不过期。
 */
public class CacheConfiguration {

    final Context context;
    final long maxDiskTime;
    final long maxMemoryTime;
    final int maxMemoryCount;
    final int diskCacheFileCount;
    final long diskCacheSize;

    private CacheConfiguration(Builder builder) {
        context = builder.context.getApplicationContext();
        maxDiskTime = builder.maxDiskTime;
        maxMemoryTime = builder.maxMemoryTime;
        maxMemoryCount = builder.maxMemoryCount;
        diskCacheFileCount = builder.diskCacheFileCount;
        diskCacheSize = builder.diskCacheSize;
    }

    public static class Builder {
        private final Context context;
        private long maxDiskTime = Integer.MAX_VALUE;
        private long maxMemoryTime = 60 * 60 * 1000L;
        private int maxMemoryCount = 50;
        private int diskCacheFileCount = 200;
        private long diskCacheSize = 50 * 1024 * 1024L;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder maxDiskTime(long maxDiskTime) {
            this.maxDiskTime = maxDiskTime;
            return this;
        }

        public Builder maxMemoryTime(long maxMemoryTime) {
            this.maxMemoryTime = maxMemoryTime;
            return this;
        }

        public Builder maxMemoryCount(int maxMemoryCount) {
            this.maxMemoryCount = maxMemoryCount;
            return this;
        }

        public Builder diskCacheFileCount(int diskCacheFileCount) {
            this.diskCacheFileCount = diskCacheFileCount;
            return this;
        }

        public Builder diskCacheSize(long diskCacheSize) {
            this.diskCacheSize = diskCacheSize;
            return this;
        }

        public CacheConfiguration build() {
            return new CacheConfiguration(this);
        }
    }
}

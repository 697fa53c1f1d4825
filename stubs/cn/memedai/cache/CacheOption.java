// Stand-in for the cn.memedai cache library (not served by any registry): only the members this app calls.
package cn.memedai.cache;

/**
 * 单次保存的选项：是否存内存、是否存磁盘、内存有效期（毫秒，0 为使用全局配置）、
 * 是否在调用线程上同步写磁盘（默认在后台线程写）。
 */
public class CacheOption {

    final boolean cacheDisk;
    final boolean cacheMemory;
    final long cacheMemoryTime;
    final boolean syncRun;

    public CacheOption(Builder builder) {
        cacheDisk = builder.cacheDisk;
        cacheMemory = builder.cacheMemory;
        cacheMemoryTime = builder.cacheMemoryTime;
        syncRun = builder.syncRun;
    }

    public static class Builder {
        private boolean cacheDisk = true;
        private boolean cacheMemory = true;
        private long cacheMemoryTime = 0;
        private boolean syncRun = false;

        public Builder cacheDisk(boolean cacheDisk) {
            this.cacheDisk = cacheDisk;
            return this;
        }

        public Builder cacheMemory(boolean cacheMemory) {
            this.cacheMemory = cacheMemory;
            return this;
        }

        public Builder cacheMemoryTime(long cacheMemoryTime) {
            this.cacheMemoryTime = cacheMemoryTime;
            return this;
        }

        public Builder isSyncRun(boolean syncRun) {
            this.syncRun = syncRun;
            return this;
        }

        public CacheOption build() {
            return new CacheOption(this);
        }
    }
}

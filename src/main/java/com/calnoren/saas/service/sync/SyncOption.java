/*
 * Immutable sync settings that tasks read during a run; instances come only from Builder because
 * the constructor is private.
 */
package com.calnoren.saas.service.sync;

public class SyncOption {

    public enum Strategy {
        /**
         * 队列执行所有任务
         */
        Queue,
        /**
         * 并发执行全部任务
         */
        Concurrent,

        QueueOldApi
    }

    private SyncOption() {

    }


    /**
     * 是否是快速同步
     */
    private boolean isFastSync;



    private Strategy syncStrategy;

    public boolean isFastSync() {
        return isFastSync;
    }

    public Strategy getSyncStrategy() {
        return syncStrategy;
    }

    /**
     * Defaults to fast sync with the Concurrent strategy; build copies the current values into a
     * new option, so later setter calls don't change options already built.
     */
    public static class Builder {
        private boolean isFastSync = true;
        private Strategy syncStrategy = Strategy.Concurrent;


        public Builder setFastSync(boolean fastSync) {
            isFastSync = fastSync;
            return this;
        }

        public Builder setSyncStrategy(Strategy strategy) {
            this.syncStrategy = strategy;
            return this;
        }

        public SyncOption build() {
            SyncOption option = new SyncOption();
            option.isFastSync = isFastSync;
            option.syncStrategy = syncStrategy;
            return option;
        }
    }

}

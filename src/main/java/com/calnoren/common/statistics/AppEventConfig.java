/*
 * Holds settings for the statistics layer: a map of public parameters that UmTrackEvent merges
 * into every click event, and a page adapter. Instances come only from Builder, and
 * AppEventManager.initConfig installs one for the trackers to read.
 */
package com.calnoren.common.statistics;

import java.util.HashMap;
import java.util.Map;

public class AppEventConfig {
    private HashMap<String, String> pubEventParams;
    private IPageConvert pageAdapter;

    private AppEventConfig() {
    }


    public HashMap<String, String> getPubEventParams() {
        return pubEventParams;
    }

    public IPageConvert getPageAdapter() {
        return pageAdapter;
    }

    public static class Builder {
        private HashMap<String, String> pubParams;
        private IPageConvert pageAdapter;

        /**
         * The map is created only on the first non-empty input, so a builder given only null or
         * empty maps yields null public params. Repeated calls merge, and later keys overwrite
         * earlier ones.
         */
        public Builder addPubEvent(Map<String, String> pubEventParams) {
            if (pubEventParams != null && !pubEventParams.isEmpty()) {
                if (pubParams == null) {
                    pubParams = new HashMap<>();
                }
                pubParams.putAll(pubEventParams);
            }
            return this;
        }

        public Builder setPageAdapter(IPageConvert pageAdapter) {
            this.pageAdapter = pageAdapter;
            return this;
        }

        public AppEventConfig build() {
            AppEventConfig config = new AppEventConfig();
            config.pubEventParams = this.pubParams;
            config.pageAdapter = this.pageAdapter;
            return config;
        }
    }


}

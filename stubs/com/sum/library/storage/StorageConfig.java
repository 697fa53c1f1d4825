// Stand-in for the com.sum.library storage classes (not served by any registry): only the members this app calls.
package com.sum.library.storage;

import android.content.Context;

/**
 * AppFileStorage 的配置：appDataDir 为 true 时使用应用内部存储，否则使用应用专属的外部存储。
 */
public class StorageConfig {

    final Context context;
    final boolean appDataDir;

    private StorageConfig(Builder builder) {
        context = builder.context.getApplicationContext();
        appDataDir = builder.appDataDir;
    }

    public static class Builder {
        private final Context context;
        private boolean appDataDir;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAppDataDir(boolean appDataDir) {
            this.appDataDir = appDataDir;
            return this;
        }

        public StorageConfig build() {
            return new StorageConfig(this);
        }
    }
}

/*
 * Describes a web page share: the common title, description and thumbnail plus the page URL. It is
 * made either through the constructor or by setting values on Build in any order and then calling
 * builder().
 */
package com.calnoren.common.wxshare.entity;

import android.graphics.Bitmap;

public class WebPageEntity extends BaseShareEntity {

    //网页地址
    private String pageUrl;

    public WebPageEntity(String title, String description, Bitmap thumbBmp, String pageUrl) {
        super(title, description, thumbBmp);
        this.pageUrl = pageUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }


    public static class Build {

        private String title;
        private String description;
        private Bitmap thumb;
        private String pageUrl;

        public Build() {
        }

        public Build pageUrl(String pageUrl) {
            this.pageUrl = pageUrl;
            return this;
        }

        public Build title(String title) {
            this.title = title;
            return this;
        }

        public Build description(String description) {
            this.description = description;
            return this;
        }

        public Build thumb(Bitmap thumb) {
            this.thumb = thumb;
            return this;
        }

        /**
         * Creates a new entity from the current values on each call; any value that was never set,
         * including pageUrl, is passed on as null.
         */
        public WebPageEntity builder() {
            return new WebPageEntity(title, description, thumb, pageUrl);
        }
    }
}

/*
 * Describes a mini-program share: the common title, description and thumbnail plus a fallback web
 * page URL, a build type and the mini-program's id and page path. Callers can call the constructor
 * directly or fill a Build step by step and call builder(). The build type is a plain int meant to
 * hold one of the TYPE_* constants, and no check limits it to them.
 */
package com.calnoren.common.wxshare.entity;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public class MiniProEntity extends BaseShareEntity {

    //正式版本
    public static final int TYPE_RELEASE = 0;
    //测试版本
    public static final int TYPE_TEST = 1;
    //预览版
    public static final int TYPE_PREVIEW = 2;

    // 网页链接
    private String webPageUrl = "";
    //0-正式版，1-测试版，2-预览版
    private int minProgramType = 0;
    // 小程序id
    private String userName;
    // 小程序页面路径
    private String path;

    public MiniProEntity(String title, String description, Bitmap thumbBmp, String webPageUrl,
                         int minProgramType, String userName, String path) {
        super(title, description, thumbBmp);
        // The field's "" default is always overwritten here, so passing null, as Build does when
        // webPageUrl was never set, leaves the URL null.
        this.webPageUrl = webPageUrl;
        this.minProgramType = minProgramType;
        this.userName = userName;
        this.path = path;
    }

    public String getWebPageUrl() {
        return webPageUrl;
    }

    public int getMinProgramType() {
        return minProgramType;
    }

    public String getUserName() {
        return userName;
    }

    public String getPath() {
        return path;
    }

    @NonNull
    @Override
    public String toString() {
        // Lists only the mini-program fields; the title, description and thumbnail are left out.
        return "userName: " + userName + " path:" + path
                + " webPageUrl:" + webPageUrl + " minProgrameType->" + minProgramType;
    }

    public static class Build {

        private String title;
        private String description;
        private Bitmap thumb;
        private String webPageUrl;
        /**
         * Left unset, the built entity gets 0, which equals TYPE_RELEASE.
         */
        private int miniProgramType = 0;

        private String userName;
        private String path;

        public Build() {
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

        public Build webPageUrl(String webPageUrl) {
            this.webPageUrl = webPageUrl;
            return this;
        }

        public Build miniProgramType(int miniProgramType) {
            this.miniProgramType = miniProgramType;
            return this;
        }

        public Build userName(String userName) {
            this.userName = userName;
            return this;
        }

        public Build path(String path) {
            this.path = path;
            return this;
        }

        /**
         * Each call makes a new entity from the values held at that moment, so one Build can be
         * changed and reused. Nothing is validated, so unset strings and the thumbnail reach the
         * entity as null.
         */
        public MiniProEntity builder() {
            return new MiniProEntity(title, description, thumb, webPageUrl, miniProgramType, userName, path);
        }

    }
}

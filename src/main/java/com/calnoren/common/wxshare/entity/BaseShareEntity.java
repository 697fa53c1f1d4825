/*
 * Holds the title, description and thumbnail bitmap common to every share payload; the constructor
 * sets them once and there are no setters, so they are only read afterwards.
 */
package com.calnoren.common.wxshare.entity;

import android.graphics.Bitmap;

public class BaseShareEntity {

    //分享标题
    private String title;
    //分享描述
    private String description;
    //分享缩略图Bitmap格式
    private Bitmap thumbBmp;

    public BaseShareEntity(String title, String description, Bitmap thumbBmp) {
        this.title = title;
        this.description = description;
        this.thumbBmp = thumbBmp;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Bitmap getThumbBmp() {
        return thumbBmp;
    }

}

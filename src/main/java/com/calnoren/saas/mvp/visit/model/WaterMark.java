/*
 * Holds one watermarked visit photo: the record it belongs to, a key naming its photo slot, local
 * and server paths, and the caption fields (customer, address, date, content, group) stamped on
 * it. isHeadEntry picks out the storefront photo by comparing the key with "head".
 * getWaterMarkListPack turns a list of these into the JSON that accompanies an upload, naming each
 * file as its key plus ".jpg". The selected flag is transient, so it exists only in memory for UI
 * checkboxes and is not serialized.
 */
package com.calnoren.saas.mvp.visit.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拜访水印照片（门头照 key 为 "head"），存于水印表
 */
public class WaterMark implements Serializable {

    /**
     * Key value that marks the storefront photo, compared in isHeadEntry.
     */
    private static final String HEAD_KEY = "head";

    private Long id;
    private Long recordId;
    private String key;
    private String imgId;
    private String localPath;
    private String serverPath;
    private String serverPathThumb;
    private String customerName;
    private String address;
    private String date;
    private String content;
    private String groupId;
    private String groupName;

    // 仅界面勾选用，不入库
    private transient boolean selected;

    public WaterMark() {
    }

    public WaterMark(Long id) {
        this.id = id;
    }

    public WaterMark(String key) {
        this.key = key;
    }

    /**
     * The constant is the receiver of equals, so a null key returns false instead of throwing.
     */
    public boolean isHeadEntry() {
        return HEAD_KEY.equals(key);
    }

    /**
     * 上传图片时附带的水印信息：文件名(key.jpg)对应地址、时间、客户等
     */
    public static String getWaterMarkListPack(String category, List<WaterMark> list) {
        // Builds {"category": category, "images": [...]}. For example, category "visit" with one
        // mark whose key is "head" yields one image entry whose fileName is "head.jpg", along with
        // that mark's caption fields.
        List<Map<String, String>> images = new ArrayList<>();
        // A null list, or null elements inside it, still produce a valid object with an empty or
        // shorter images array rather than failing.
        if (list != null) {
            for (WaterMark mark : list) {
                if (mark == null) {
                    continue;
                }
                Map<String, String> image = new HashMap<>();
                // String concatenation turns a null key into the text "null", so the fileName
                // becomes "null.jpg".
                image.put("fileName", mark.getKey() + ".jpg");
                image.put("customerName", mark.getCustomerName());
                image.put("address", mark.getAddress());
                image.put("date", mark.getDate());
                image.put("content", mark.getContent());
                image.put("groupId", mark.getGroupId());
                image.put("groupName", mark.getGroupName());
                images.add(image);
            }
        }
        // Both maps are HashMaps, so the key order in the JSON output is not fixed.
        Map<String, Object> pack = new HashMap<>();
        pack.put("category", category);
        pack.put("images", images);
        // A new Gson instance is created on every call.
        return new Gson().toJson(pack);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public String getServerPathThumb() {
        return serverPathThumb;
    }

    public void setServerPathThumb(String serverPathThumb) {
        this.serverPathThumb = serverPathThumb;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        // Only ids, key and the two paths are printed; the caption fields and thumbnail path are
        // left out.
        return "WaterMark{id=" + id + ", recordId=" + recordId + ", key='" + key + "', localPath='" + localPath
                + "', serverPath='" + serverPath + "'}";
    }
}

/*
 * Serializable tree node with a text label, an id, string extras, child nodes and brand and parent
 * details. Some of the brand and parent fields have setters but no getters here.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

public class TreeNode implements Serializable {
    private String text;
    private Long id;
    /**
     * Starts as an empty HashMap and has no setter; getExtra returns the live map, so callers add
     * entries to it directly.
     */
    private Map<String,String> extra = new HashMap<>();
    /**
     * Null until setChildren is called, so a leaf check must treat null as well as an empty list.
     */
    private List<TreeNode> children;
    private String ancestorName;
    private Long brandId;
    private String brandName;
    private Byte brandState;
    private String parentName;
    private Long parentId;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Map<String,String> getExtra() {
        return extra;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public String getAncestorName() {
        return ancestorName;
    }

    public void setAncestorName(String ancestorName) {
        this.ancestorName = ancestorName;
    }

    public void setBrandId(Long brandId) {
        this.brandId = brandId;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setBrandState(Byte brandState) {
        this.brandState = brandState;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public TreeNode() {
    }

    /**
     * parentId arrives as text and goes through Long.valueOf, so it must be a decimal number
     * string; null or non-numeric text throws NumberFormatException. The primitive id is boxed
     * into the Long field.
     */
    public TreeNode(long id, String text, String parentId) {
        this.id = id;
        this.text = text;
        this.parentId = Long.valueOf(parentId);
    }
}

/*
 * Read-only holder of an id and its list of MessageSettingItem categories; getCategoryList returns
 * the stored list itself, which may be null.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;
import java.util.List;

public class MessageAllSettingItem implements Serializable {
    private Long id;
    private List<MessageSettingItem> categoryList;

    public Long getId() {
        return id;
    }

    public List<MessageSettingItem> getCategoryList() {
        return categoryList;
    }
}

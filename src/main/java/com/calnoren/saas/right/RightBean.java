/*
 * Menu permission entry built from two kinds of field. The plain fields (id, name, parentId, uid,
 * pid, used, buttons) carry the permission data through getters and setters. The transient display
 * fields are set only by the long constructor or by the chainable setters. getButtonsUsed looks up
 * one button's flag in the list. equals and hashCode use id alone, so a stored bean and a
 * display-defined bean with the same id are equal and can replace each other in sets and maps.
 */
package com.calnoren.saas.right;

import com.calnoren.saas.right.proxy.IntentProxy;

import java.util.List;

/**
 * 菜单权限: 服务器下发的部分(id, 名称, 上级, 是否可用, 按钮)存于本地;
 * 本地定义的部分(图标, 名称资源, 目标界面, 进入方式, 分类)用于显示菜单
 * 两个权限id相同即相等
 */
public class RightBean {

    private Integer id;
    private String name;
    private Integer parentId;
    private Long uid;
    private Long pid;
    private Boolean used;
    private List<Button> buttons;

    /**
     * Transient, so Java serialization and Gson with its default settings leave these fields out.
     */
    private transient int icon;
    private transient int bigIcon;
    private transient int nameId;
    private transient Class targetActivity;
    private transient IntentProxy proxy;
    /**
     * 1 单据, 2 报表, 3 档案, 4 管理, 5 考勤
     */
    private transient int type;
    /**
     * Defaults to true; setHotFun returns this, so it can be chained after the constructor.
     */
    private transient boolean hotFun = true;
    /**
     * 没有权限时也显示
     */
    transient boolean alwaysShow;

    public RightBean() {
    }

    /**
     * Id-only form, which is enough for lookups in lists or sets because equals compares id alone.
     */
    public RightBean(int id) {
        this.id = id;
    }

    /**
     * Display constructor: sets the id plus the local display fields, while name, parentId and the
     * other plain fields stay null.
     */
    public RightBean(int id, int icon, int bigIcon, int nameId, Class targetActivity, IntentProxy proxy, int type) {
        this.id = id;
        this.icon = icon;
        this.bigIcon = bigIcon;
        this.nameId = nameId;
        this.targetActivity = targetActivity;
        this.proxy = proxy;
        this.type = type;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getPid() {
        return pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    public Boolean getUsed() {
        return used;
    }

    public void setUsed(Boolean used) {
        this.used = used;
    }

    public List<Button> getButtons() {
        return buttons;
    }

    public void setButtons(List<Button> buttons) {
        this.buttons = buttons;
    }

    /**
     * 该权限下某个按钮是否可用
     */
    public boolean getButtonsUsed(long buttonId) {
        // A null list, or no button with a matching id, gives false.
        if (buttons != null) {
            for (Button button : buttons) {
                // The null check guards the unboxing of the Long id in the == comparison with the
                // long argument. If ids repeat, the first match wins.
                if (button.getId() != null && button.getId() == buttonId) {
                    return button.isUsed();
                }
            }
        }
        return false;
    }

    public int getIcon() {
        return icon;
    }

    public int getNameId() {
        return nameId;
    }

    public Class getTargetActivity() {
        return targetActivity;
    }

    public IntentProxy getProxy() {
        return proxy;
    }

    public boolean isHotFun() {
        return hotFun;
    }

    public RightBean setHotFun(boolean hotFun) {
        this.hotFun = hotFun;
        return this;
    }

    /**
     * Chainable like setHotFun; the package-private flag has no getter here.
     */
    public RightBean setAlwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RightBean)) {
            return false;
        }
        RightBean other = (RightBean) o;
        // A null id equals nothing but the same instance, so two distinct beans without ids are
        // never equal.
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which stays consistent with equals.
        return id == null ? 0 : id.hashCode();
    }
}

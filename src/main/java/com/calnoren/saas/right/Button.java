/*
 * Bean for one button permission: a Long id, an Integer rightId that links it to a menu right, a
 * name, a code and a used flag, all with plain getters and setters.
 */
package com.calnoren.saas.right;

/**
 * 按钮权限(服务器下发, 存于本地)
 */
public class Button {

    private Long id;
    private Integer rightId;
    private String name;
    private String code;
    /**
     * Primitive, so it reads false until setUsed(true) is called; RightBean.getButtonsUsed returns
     * this value.
     */
    private boolean used;

    public Button() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getRightId() {
        return rightId;
    }

    public void setRightId(Integer rightId) {
        this.rightId = rightId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }
}

/*
 * Selectable customer group such as a channel or route, a plain bean whose checked flag holds the
 * picker's selection and defaults to false; id is a boxed Long and may be null.
 */
package com.calnoren.saas.mvp.push.model;

/**
 * 可选择的客户分组(渠道、线路)
 */
public class ChooseGroup {
    private Long id;
    private String name;
    private String description;
    private boolean checked;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

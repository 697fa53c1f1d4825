/*
 * Base for analytics parameter sets: getValue returns whatever map the subclass assembles in
 * packageScenesValue, and getBillType gives subclasses a shared bill-type label.
 */
package com.calnoren.saas.commons.event;

import com.calnoren.saas.commons.Constants;

import java.util.Locale;
import java.util.Map;

/**
 * 统计事件参数的基类: 子类按场景组装参数
 */
public abstract class BaseValue implements IValueAdapter {

    abstract Map<String, String> packageScenesValue();

    @Override
    public Map<String, String> getValue() {
        return packageScenesValue();
    }

    /**
     * 单据类型的统计名称(如 normal, order), 不是单据类型时为空
     */
    String getBillType(int billType) {
        if (!Constants.BillType.isBillType(billType)) {
            return "";
        }
        // Locale.US keeps the lower-casing independent of the device language.
        return Constants.getBillEnum(billType).name().toLowerCase(Locale.US);
    }
}

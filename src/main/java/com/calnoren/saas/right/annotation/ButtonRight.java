package com.calnoren.saas.right.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 按钮权限: 标在返回按钮控件的无参方法上, RightManger 按 id(按钮id) 与 rightId(菜单权限id) 查权限
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ButtonRight {

    String id();

    String rightId();

    /**
     * 按钮文字的字符串资源id, Integer.MIN_VALUE 表示没有
     */
    int title() default Integer.MIN_VALUE;
}

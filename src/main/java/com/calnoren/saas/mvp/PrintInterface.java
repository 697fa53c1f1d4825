/*
 * Supplies the content to print as a list of strings.
 */
package com.calnoren.saas.mvp;

import java.util.List;

/**
 * 打印数据
 */
public interface PrintInterface {

    List<String> getPrintData();
}

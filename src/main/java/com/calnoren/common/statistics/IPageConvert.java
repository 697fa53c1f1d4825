package com.calnoren.common.statistics;

/**
 * 页面名称转换
 */
public interface IPageConvert {
}

package com.calnoren.saas.commons;

import android.util.LongSparseArray;

/**
 * 以 long 为键的稀疏数组: 列表勾选状态(位置 -> 是否选中), 口味数量(口味id -> 数量)等
 */
public class BaseSparseArray extends LongSparseArray<Object> {
}

/*
 * Generic holder with two public fields, a list of T and an ordToken string, which are read and
 * written directly with no getters.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;
import java.util.List;

public class DataWrapper<T> implements Serializable {
    public List<T> dataList;
    public String ordToken;
}

// Stand-in for the com.sum.library base classes (not served by any registry): only the members this app calls.
package com.sum.library.domain;

/**
 * 数据层基类；所属 BasePresenter 被清理时调用 onCleared，子类在此取消未完成的请求。
 */
public class BaseModel {

    public void onCleared() {
    }
}

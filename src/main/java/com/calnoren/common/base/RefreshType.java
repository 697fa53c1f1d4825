package com.calnoren.common.base;

/**
 * Modes passed to initSwipeRefreshLayout to enable pull-to-refresh, load-more, both or neither.
 */
public enum RefreshType {

	/**
	 * 顶部刷新
	 */
	TOP,

	/**
	 * 底部加载更多
	 */
	BOTTOM,

	/**
	 * 顶部刷新与底部加载更多均可用
	 */
	BOTH,

	/**
	 * 关闭刷新与更多功能
	 */
	CLOSE

}

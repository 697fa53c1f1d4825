/*
 * Android Handler that carries an id plus timeout and done flags, which callers set and read
 * around a request.
 */
package com.calnoren.saas.commons;

import android.os.Handler;

public class CommonHandler extends Handler {
	/**
	 * 服务器处理成功
	 */
	public static final int NetResult = 35;
	/**
	 * 服务器处理失败, obj 为提示信息
	 */
	public static final int NetErr = 36;
	/**
	 * Stays 0 when the no-argument constructor is used.
	 */
	private int id;
	private boolean isTimeout;
	private boolean isDone;

	public CommonHandler(int id) {
		super();
		this.id = id;
		isTimeout = false;
		isDone = false;
	}

	public CommonHandler() {
		super();
		isTimeout = false;
		isDone = false;
	}

	public int getId() {
		return id;
	}

	public boolean isTimeout() {
		return isTimeout;
	}

	public boolean isDone() {
		return isDone;
	}

	public void setTimeout(boolean isTimeout) {
		this.isTimeout = isTimeout;
	}

	public void setDone(boolean done) {
		this.isDone = done;
	}
}

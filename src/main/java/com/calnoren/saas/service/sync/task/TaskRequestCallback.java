/*
 * Base HTTP callback for a sync task in which all three failure callbacks end in onResponseError,
 * which marks the owning task finished and logs the task name with the reason. The class is
 * abstract, so concrete subclasses complete the listener.
 */
package com.calnoren.saas.service.sync.task;

import cn.memedai.okhttp.callback.IHttpListener;

import com.calnoren.saas.commons.Log;

abstract class TaskRequestCallback implements IHttpListener<String> {

	private BaseSyncTask mTask;

	TaskRequestCallback(BaseSyncTask task) {
		mTask = task;
	}

	@Override public void onPreExecute() {

	}

	@Override public void onPostExecute() {

	}

	@Override public void onResponseError(String message, String exception) {
		mTask.taskFinish();
		Log.i("sync " + mTask.taskName() + " failed : " + message);
	}

	@Override public void onNetworkUnavailable() {
		onResponseError("net unavailable","");
	}

	@Override public void onNetworkError(String message) {
		onResponseError("net error:" + message,"");
	}

	@Override public void onCacheSuccess(String res, String resCoding) {
	}
}

/*
 * Periodically asks the server whether the current user is still valid. When the user is not, it
 * shows the server's message, opens LoginActivity and finishes MainActivity. run issues the
 * request and then reposts itself on the handler every TIME milliseconds, so later runs execute on
 * the handler's thread rather than as a new thread. The static result flag stops the loop: once it
 * is "1", run does nothing and schedules no further run.
 */
package com.calnoren.saas.thread;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.ui.LoginActivity;
import com.calnoren.saas.ui.MainActivity;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateUserThread extends Thread
{
	private Context context;
	private Handler handler;
	/**
	 * 2 * 60000 + 30000 = 150000 ms.
	 */
	private int TIME = 1000 * 60 * 2 + 1000 * 30; //执行间隔时间2.5分钟
	/**
	 * Shared by every instance; nothing in this class sets it back to "0".
	 */
	public static String result = "0";

	public ValidateUserThread(Context context, Handler handler)
	{
		this.context = context;
		this.handler = handler;
	}

	public Context getContext()
	{
		return context;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	@Override
	public void run()
	{
		if ("0".equals(result))
		{
			HttpUtils.post(HttpUtils.ACTION.VALIDATEUSER, new AbstractResult(
											context)
									{
										@Override
										public void onBefore(
												Request request)
										{
										}

										@Override
										public void onAfter()
										{
										}

										@Override
										public void onResponse(
												ResultRsp result)
										{
											if (result
													.isResult())
											{
												JSONObject retData = (JSONObject) result
														.getRetData();
												try
												{
													boolean b = retData
															.getBoolean("validateResult");
													if (!b)
													{
														//校验不通过：提示信息后跳转到登录页并关闭主界面
														Toast.makeText(context, result.getInfo(), Toast.LENGTH_SHORT).show();
														Intent intent=new Intent();
														intent.setClass(context, LoginActivity.class);
														context.startActivity(intent);
														if (MainActivity.getInstance()!=null)
														{
															MainActivity.getInstance().finish();
														}
														// The qualified name is needed because the callback
														// parameter named result hides this static field.
														ValidateUserThread.result="1";
													}
												} catch (JSONException e)
												{
													e.printStackTrace();
												}
											}
										}
									});
			handler.postDelayed(this, TIME);
		}
	}
}

/*
 * Checks for newer app builds and hot-fix patches, then prompts the user. checkAppUpdate asks the
 * patch service whether a full app update exists, and it queries a patch only when none does.
 * checkVersion posts to the server, parses the returned AppInfo in parseResult and chooses between
 * a forced update dialog, an optional one or none. Both paths share one static timestamp that is
 * written when a reply arrives and blocks further checks for 30 minutes. A wrong-version reply
 * outside developer mode ends in a dialog that logs out and exits the app.
 */
package com.calnoren.saas.commons.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dx168.patchsdk.AppUpdateListener;
import com.dx168.patchsdk.TinkerManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sum.library.utils.LiveDataEventBus;
import com.sum.library.utils.Logger;
import com.sum.library.utils.TaskExecutor;
import com.sum.library.view.sheet.DialogChooseView;
import com.calnoren.saas.R;
import com.calnoren.saas.base.AppCacheManager;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.AppInfo;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.config.Constant;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.service.SyncDataProcess;
import com.calnoren.saas.service.UpdateManager;

import okhttp3.Call;

/**
 * 检测版本更新Helper类
 */
public class CheckUpdateHelper {
	/**
	 * Static, so every helper instance and both check paths share one throttle; e.g. if a
	 * checkVersion reply arrives at minute 0, checkAppUpdate returns early at minute 20 and runs
	 * at minute 31.
	 */
	private static long mLastCheckAppVersionTime;   //上次检测版本的时间
	/**
	 * Kept as a field because the update dialog's button listener reads its path and update text
	 * after parseResult has returned.
	 */
	private AppInfo appInfo;
	private Activity context;
	private UpdateManager updateManager = null;
	/**
	 * Passed to UpdateManager; an aborted startup exits the whole app, while a finished one does
	 * nothing here.
	 */
	private SyncDataProcess.OnStartupListener listener = new SyncDataProcess.OnStartupListener() {

		@Override
		public void onFinished() {
		}

		@Override
		public void onAbort() {
			AppUtils.exitApp();
		}
	};

	/** @param context 引用该类的Activity */
	public CheckUpdateHelper(Activity context) {
		this.context = context;
		// Resetting the shared timestamp means a newly built helper checks on its first call, even
		// if another instance checked moments before.
		mLastCheckAppVersionTime = 0;
	}

	/** 获取上次检测版本的时间是否小于30分钟，是：True；否：False */
	private boolean isDuringTime() {
		// 1800000 ms is 30 minutes; while the timestamp is still 0 the difference is the whole
		// epoch time, so the check runs.
		return (System.currentTimeMillis() - mLastCheckAppVersionTime) < 1800000;
	}

	/*
	 * 检测App更新包
	 * */
	public void checkAppUpdate() {
		if (isDuringTime()) {
			return;
		}
        // Sets the tag to the company id and the alias to company id and user id joined by an
        // underscore, e.g. cid 12 and id 34 give "12" and "12_34"; this needs a logged-in user in
        // AppCache.
        TinkerManager.setTagAndAlias(AppCache.getInstance().getUser().getCid()+"",
                AppCache.getInstance().getUser().getCid() + "_" + AppCache.getInstance().getUser().getId());
		TinkerManager.queryServerApp(new AppUpdateListener() {
			@Override
			public void onQueryResult(boolean isUpdate, String upgradeRetInfo) {
				// The throttle starts only when a reply arrives, so two calls made before the
				// first reply both query the server.
				mLastCheckAppVersionTime = System.currentTimeMillis();
				if(!isUpdate){
					// 没有App更新时再查询补丁
					TaskExecutor.ioMThread(TinkerManager::queryServerPatch);
				}

			}

			@Override
			public void onVersionError(String upgradeRetInfo) {
				mLastCheckAppVersionTime = System.currentTimeMillis();
				// Developers only get a toast; everyone else is stopped by a dialog that cannot be
				// cancelled.
				if(Constant.isDeveloperMode()){
					ToastUtils.showShort(context.getString(R.string.please_download_right_app));
				}else {
					showForceExitDialog();
				}
			}

			/*
			 * @param isSuccess
			 *          是否应用热修复补丁包成功；true：成功；false：失败
			 *
			 * */
			@Override
			public void onPatchSuccess(boolean isSuccess) {
				// Observers of the "patch_update" key receive the patch outcome; postValue hands
				// it to the main thread, so this callback may run on any thread.
				LiveDataEventBus
						.with("patch_update", Boolean.class)
						.postValue(isSuccess);
			}

		}, false);
	}

	private void showForceExitDialog() {
		// The dialog needs a live activity window; when the activity is finishing, nothing is
		// shown and the app is not exited from here.
		if (context == null || context.isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.title_dialog_tips);
		builder.setMessage(R.string.please_download_right_app);
		builder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AppCacheManager.logout();

				// The 500 ms delay lets the dialog close and the logout run before the process
				// exits.
				TaskExecutor.mainThread(AppUtils::exitApp, 500l);

			}
		});
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		// Pressing the button dismisses the dialog and so also fires this listener, which means
		// logout and the delayed exit are requested from both paths.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.dismiss();
				AppCacheManager.logout();
				TaskExecutor.mainThread(AppUtils::exitApp, 500l);

			}
		});
		dialog.show();
	}

	/** 检测版本 */
	public void checkVersion() {
		if (isDuringTime()) {
			return;
		}

		// Without a network the check is skipped and the timestamp stays unchanged, so the next
		// call tries again.
		if (!Utils.checkNetWork(context)) {
			return;
		}

		HttpUtils.post(Api.ACTION.UPDATEAPP, new MainCallBack() {

			@Override
			public void onResponseBack(ResultRsp backResult) {

				// Stamped on any reply, even one whose result is false; onError leaves the
				// timestamp untouched.
				mLastCheckAppVersionTime = System.currentTimeMillis();

				if (backResult.isResult()) {
					Object retData = backResult.getRetData();
					if (retData != null) {
						// retData is turned back into text with toString before being parsed as
						// JSON.
						parseResult(retData.toString());
					}
				}
			}

			@Override
			public void onError(Call call, Exception e) {

			}

		});

	}

	private void parseResult(String str) {
		try {
			// A parse failure is only logged; the null check below then ends the method when there
			// is no AppInfo.
			appInfo = new Gson().fromJson(str, new TypeToken<AppInfo>() {
			}.getType());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (appInfo == null) {
			return;
		}

		// The local codes come from the cached AppInfo and replace whatever the reply held in
		// those fields, so the comparisons below use this install's values.
		appInfo.setMiniVersionLocalcode(AppCache.getInstance().getAppInfo().getMiniVersionLocalcode());
		appInfo.setVersionLocalcode(AppCache.getInstance().getAppInfo().getVersionLocalcode());

		Long localVersion = appInfo.getVersionLocalcode();
		Long localVersionCode = appInfo.getMiniVersionLocalcode();
		Long remoteVersion = appInfo.getVersioncode();
		Long miniVersionCode = appInfo.getMiniVersionCode();

		// A higher full version overrides every later check; e.g. remote 120 against local 110
		// shows the dialog, and a forceUpdate of "1" removes the "later" button.
		if (remoteVersion != null && remoteVersion > localVersion) {

			showUpdateDialog(appInfo.getForceUpdate() != null && appInfo.getForceUpdate().equals("1"));
			return;
		}


		// A stored command flag of 1 forces an update whenever the server's version name differs
		// from the fixed name compared here; once the two match, the flag is cleared to 0.
		int force_update = SPUtils.getInstance().getInt("cmd_force_update", 0);
		if (force_update == 1 && !TextUtils.isEmpty(appInfo.getVersionname())) {
			if(!"4.0.0_20251021".equals(appInfo.getVersionname())) {
				showUpdateDialog(true);
			} else{
				SPUtils.getInstance().put("cmd_force_update", 0);
			}
		}
		if(miniVersionCode==null){
			return;
		}

		// Example: a remote mini code of 5 against a local 4 shows an optional dialog, while a
		// remote code of 4 or lower returns.
		if (miniVersionCode <= localVersionCode) {
			// 本地已经是小版本，不检查更新
			Logger.i("same mini code version");
			return;
		}
		// 检测小版本更新
		showUpdateDialog(false);
	}

	private void showUpdateDialog(boolean forceUpdate) {

		DialogChooseView dialogChooseView = new DialogChooseView();
		dialogChooseView
				.setTitle("发现新版本")
				.setMessage(appInfo.getUpdateContent())
				.setClickDismiss(false)
				.setNeedHideButtonWhenEmpty(true)
				.setCancel(false)
				.setTextGrayStart(true)
		;
		dialogChooseView
				.setPos("立刻更新")
				.setPosListener(v -> {
					String apkPath = appInfo.getPath();
					v.dismiss();
					// The file name is the text after the last slash, e.g. a path ending in
					// "/app.apk" gives "app.apk"; a path without a slash is used whole.
					String apkName = apkPath.substring(apkPath.lastIndexOf("/") + 1);
					// Held in a field so the manager outlives this listener while its download
					// dialog runs.
					updateManager = new UpdateManager(context, apkName, apkPath, listener, appInfo);
					updateManager.setForceUpdate(forceUpdate);
					updateManager.showDownloadDialog();
				})
		;
		// A forced update gets no second button, so the only choice offered is to update.
		if(!forceUpdate){
			dialogChooseView
					.setNeg("以后再说")
					.setNegListener(DialogFragment::dismiss)
			;
		}
		dialogChooseView.showFast(context);



	}


	/** 强制升级 */
	public static void forceUpload(Activity activity) {

		DialogChooseView dialogChooseView = new DialogChooseView();
		dialogChooseView
				.setTitle("版本升级")
				.setMessage(
						"由于当前App版本("
								+ "4.0.0_20251021"
								+ ")过低，为保障应用能够稳定运行，请先卸载后，在安装最新版本"
				)
				.setClickDismiss(false)
				.setNeedHideButtonWhenEmpty(true)
				.setTextGrayStart(true)
				.setCancel(false)
				.setPos("手动更新")
				.setPosListener(v -> {
					// Opens the download address in whatever app handles ACTION_VIEW, then asks to
					// uninstall this package; a failure such as no handler for the address is only
					// logged.
					try {
						Uri uri = Uri.parse(Constant.URL.downloadApk);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(intent);
						AppUtils.uninstallApp("com.calnoren.saas");
					} catch (Exception e) {
						e.printStackTrace();
					}
				})
				.showFast(activity);
	}

}

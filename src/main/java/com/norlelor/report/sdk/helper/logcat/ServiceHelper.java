/*
 * Starts or stops the log recording service. In the main process it sends an Intent whose action
 * is the package name plus the LRProxyService suffix. In any other process it calls startLogRecord
 * or stopLogRecord on the LogcatClient instance. On SDK levels above KITKAT_WATCH the action is
 * first resolved to an explicit component, since from Android 5.0 service Intents must be
 * explicit. The public start and stop entry points share the class lock and turn any exception
 * into a false result.
 */
package com.norlelor.report.sdk.helper.logcat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import com.norlelor.report.sdk.core.log.messenger.LogcatClient;

import java.util.List;

public class ServiceHelper {
	private final static String TAG = "LogRecord/ServiceHelper";

	public synchronized static boolean startService(boolean isMainProcess,Context ctx) {
		Log.v(TAG,"startService  isMainProcess = " + isMainProcess);
		boolean bStartSuccess = false;
		try {
			if (isMainProcess) {
				startLocalService(ctx);
			} else {
				startRemoteService();
			}
			// true only means nothing threw; the ComponentName returned by startService is not
			// checked.
			bStartSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			bStartSuccess = false;
		}
		return bStartSuccess;
	}

	private static void startLocalService(Context ctx){
		if (isSDKMoreFive()) {
			Intent mIntentService = new Intent();
			mIntentService
					.setAction(ctx.getPackageName() + ".project.logrecord.LRProxyService");
			Intent eintent = new Intent(createExplicitFromImplicitIntent(ctx,
					mIntentService));
			ctx.startService(eintent);
		} else {
			Intent intent = new Intent(ctx.getPackageName()
					+ ".project.logrecord.LRProxyService");
			ctx.startService(intent);
		}
	}

	/**
	 * 将隐式的Intent转换为显式的Intent
	 * 
	 * @param application
	 * @param implicitIntent
	 *            隐式的Intent
	 * @return 只有一个服务满足时返回显式的Intent，否则返回null
	 */
	public static Intent createExplicitFromImplicitIntent(
			Context application, Intent implicitIntent) {

		PackageManager packageManager = application.getPackageManager();

		Intent explicitIntent = null;

		// 通过PackageManager 查询服务 获取满足此隐式Intent的所有组件的信息ResolveInfo
		List<ResolveInfo> resolveInfo = packageManager.queryIntentServices(
				implicitIntent, 0);

		// 没有唯一满足此Intent意图的组件
		if (resolveInfo == null || resolveInfo.size() != 1) {
			// Zero matches and several matches both give null, so an action declared by more than
			// one service is never guessed.
			return null;
		}

		// 取得组件的相关信息
		ResolveInfo serviceInfo = resolveInfo.get(0);

		String packageName = serviceInfo.serviceInfo.packageName;

		String className = serviceInfo.serviceInfo.name;

		ComponentName component = new ComponentName(packageName, className);

		// 创建显式的Intent
		explicitIntent = new Intent(implicitIntent);
		// Copying first keeps the action and any extras of the implicit Intent; only the target
		// component is added.
		explicitIntent.setComponent(component);

		return explicitIntent;
	}

	private static void startRemoteService() {
		LogcatClient.instance().startLogRecord();
	}

	/**
	 * Mirrors startService: true means only that the stop call did not throw.
	 */
	public synchronized static boolean stopService(boolean isMainProcess,Context ctx) {
		Log.v(TAG,"stopService  isMainProcess = " + isMainProcess);
		boolean bStopSuccess = false;
		try {
			if (isMainProcess) {
				stopLocalService(ctx);
			} else {
				stopRemoteService();
			}
			bStopSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			bStopSuccess = false;
		}
		return bStopSuccess;
	}

	private static void stopRemoteService() {
		LogcatClient.instance().stopLogRecord();
	}
	
	private synchronized static void stopLocalService(Context ctx){
		if (isSDKMoreFive()) {
			Intent intent = new Intent();
			intent.setAction(ctx.getPackageName() + ".project.logrecord.LRProxyService" );
			 
			// Note：要求服务必须是显示组件
			// 将隐式intent转换为显示intent
		    Intent eintent = new Intent(createExplicitFromImplicitIntent(ctx, intent));			
			
			ctx.stopService(eintent);
		} else {
			// Below API 21 the implicit Intent is used as is.
			Intent intent = new Intent(ctx.getPackageName() + ".project.logrecord.LRProxyService");
			ctx.stopService(intent);
		}
	}
	
	public static boolean isSDKMoreFive() {
		boolean bisSDKMoreFive = false;
		// KITKAT_WATCH is API 20, so this is true from API 21: SDK_INT 21 gives true, 19 gives
		// false.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
			bisSDKMoreFive = true;
		} else {
			bisSDKMoreFive = false;
		}

		Log.v(TAG, "Build.VERSION.SDK_INT  = " + Build.VERSION.SDK_INT);
		Log.v(TAG, "Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH = "
				+ bisSDKMoreFive);

		return bisSDKMoreFive;
	}

}

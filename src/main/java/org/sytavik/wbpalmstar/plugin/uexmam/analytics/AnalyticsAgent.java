/*
 * Records usage analytics for a widget app and keeps push messages in a local database.
 * startWithAppKey must run first: it turns a decrypted resource string into static feature flags
 * (checkAppStatus), stores the context and widget in static fields, configures the HTTP client
 * certificate, and starts or rebinds the single shared AnalyticsThread, passing it this agent.
 * Callers then record online time, view entries and exits, and events into the lists and maps held
 * here; finished timed events go straight into the thread's own map. getBaseMsg and getError build
 * semicolon-separated records of type 4 and 5. The static push helpers all depend on mContext
 * having been set.
 */
package org.sytavik.wbpalmstar.plugin.uexmam.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sytavik.wbpalmstar.base.BDebug;
import org.sytavik.wbpalmstar.base.ResoureFinder;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.EUtil;
import org.sytavik.wbpalmstar.engine.universalex.EUExEventListener;
import org.sytavik.wbpalmstar.plugin.uexmam.MyLog;
import org.sytavik.wbpalmstar.plugin.uexmam.encryption.PEncryption;
import org.sytavik.wbpalmstar.plugin.uexmam.mam.EResources;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class AnalyticsAgent {

	/**
	 * 错误报告标志 true--发送错误报告； false -- 不发送错误报告
	 */
	private static boolean m_errorReport = true;
	/**
	 * Static, so one thread is shared by every agent instance; startWithAppKey creates it only
	 * when this is null, and clear sets it back to null.
	 */
	static AnalyticsThread analyticsThread = null;
	public String m_appKey;

	/**
	 * Filled once, on the first startWithAppKey call that has reporting on, and kept on later
	 * calls.
	 */
	private String m_appStartTime;
	public static WWidgetData m_rootWgt;
	/**
	 * Set by startWithAppKey and cleared by clear; getBaseMsg returns null and
	 * getErrorReportStatus returns false while it is null.
	 */
	public static Context mContext;
	/**
	 * Wall-clock milliseconds at which the current active period began; setAppBecomeBackground
	 * measures from this value.
	 */
	private long m_appBecomeActiveTime;
	/**
	 * Running online total in whole seconds for this instance; it starts at zero and is written
	 * over the stored appTotalTime each time the app goes to the background.
	 */
	private long m_currentAppTime;
	private String m_updateInfo;
	public static String m_appId;

	/**
	 * 控制各功能开关的标志位
	 */
	public static boolean startReport = true;
	public static boolean widgetStatus = true;
	public static boolean widgetPush = true;
	public static boolean widgetParam = true;
	public static boolean widgetUpdate = true;
	public static boolean widgetAnalytics = true;
	public static boolean mam = false;
	public static boolean checkRoot = false;
	public static boolean isCertificate = false;
	public static boolean isUpdateWidget = false;
	public String certificatePsw = null;

	/**
	 * Holds the event strings built by setEvent, shared by all instances.
	 */
	static List<String> m_showViewList = new ArrayList<String>();
	public List<String[]> startViewList = new ArrayList<String[]>();
	public List<String[]> endViewList = new ArrayList<String[]>();
	public int m_status = -1;
	public int m_strategy;
	/**
	 * Keyed by eventID + ";" + label, so the same ID with two labels is timed as two separate
	 * events.
	 */
	private static Map<String, Event> m_eventMap = new HashMap<String, Event>();

	/**
	 * Digit table for HexStringToBinary; a character's index in it is its value, so only
	 * upper-case hex digits map to 0–15.
	 */
	private static String hexStr =  "0123456789ABCDEF";

	EUExEventListener eventListener = new EUExEventListener() {
		
		@Override
		public boolean onEvent(int eventType) {
			// Runs once when the engine reports the app is ready. It unregisters itself afterwards
			// so the progress dialog is set up only once, and it always returns false.
			if(EBrowserActivity.APP_READY==eventType){
				Log.i("MMS", "APP Ready");
				if(analyticsThread!=null){
				analyticsThread.initProgressDialog();
				if (mContext instanceof EBrowserActivity) {
					((EBrowserActivity) mContext).unRegisterAppEventListener(eventListener);
				}
				}
			} 
			return false;
		}
	};
	
	/**
	 * 必须的初始化方法。
	 * 
	 * @param appKey
	 * @param wgt
	 * @param context
	 */
	public void startWithAppKey(String appKey, WWidgetData wgt, Context context) {

		// Must come before the startReport check below, since this call is what sets startReport
		// and the other flags.
		checkAppStatus(context, wgt.m_appId);
		EResources.init(context);

		m_appKey = appKey;
		m_appKey = AnalyticsUtility.decodeStr(appKey);
		Log.i("MMS", "appkey" + m_appKey);
		mContext = context;
		m_rootWgt = wgt;
		m_rootWgt.m_appkey = m_appKey;
		String appId = wgt.m_appId;
		setAppId(appId);
		if (startReport) {

			if (context instanceof EBrowserActivity) {
				((EBrowserActivity) context).registerAppEventListener(eventListener);
			}

			if (isCertificate) {
				String path = "";
				// An updated widget keeps its certificate under the app's files directory;
				// otherwise it is read from the packaged assets.
				if (isUpdateWidget) {
					path = context.getFilesDir().getPath() + "/widget/wgtRes/clientCertificate.p12";
				} else {
					path = "file:///android_asset/widget/wgtRes/clientCertificate.p12";
				}
				AnalyticsHttpClient.setCertificate(isCertificate,EUtil.getCertificatePsw(context, m_appId),
						path, context);
			} else {
				AnalyticsHttpClient.setCertificate(isCertificate, null, null, null);
			}
			if (m_appStartTime == null) {
				m_appStartTime = AnalyticsUtility.getNowTime();
			}
			// The first call creates and starts the thread. Later calls reuse it, point it at the
			// new context and clear its strategyStartReport flag; m_strategy is reset to -1 either
			// way.
			if (analyticsThread == null) {

				analyticsThread = new AnalyticsThread(context, this, mam,
						m_rootWgt);
				m_strategy = -1;
				MyLog.d("debug", "startWithAppKey == startWithAppKey");
				analyticsThread.start();
			} else {
				analyticsThread.m_activity = context;
				m_strategy = -1;
				analyticsThread.strategyStartReport = false;
			}
			// Saves the app ID under the app preferences file, which is also where appTotalTime
			// and errorReport are kept.
			SharedPreferences.Editor editor = mContext.getSharedPreferences(
					AnalyticsConstants.m_app, Context.MODE_PRIVATE).edit();
			editor.putString("appid", appId);
			editor.commit();
		}
	}

	/**
	 * 解密资源中的应用状态配置，并据此设置各功能开关
	 */
	public static void checkAppStatus(Context context,String m_appId) {
		try {
			ResoureFinder finder = ResoureFinder.getInstance();
			// Turns the hex resource into bytes, then decrypts them with the app ID as the key.
			// The plain text is a comma-separated list read by position: field 0 is the master
			// switch, fields 1–5 turn features off when "0", and fields 6–9 turn options on when
			// "1".
			byte[] b = HexStringToBinary(finder.getString(context,"appstatus" ));
			String m = new String(PEncryption.os_decrypt(b,b.length,m_appId));
			String[] statusval = m.split(",");
			if (statusval == null || statusval.length == 0) {
				return;
			}
			// If field 0 is "0", reporting is off and the other fields are not read.
			if ("0".equals(statusval[0])) {
				startReport = false;
			} else {
				// With fewer than ten fields, indexing past the end throws and the catch below
				// ends the method; flags set before that point stay set. These flags only ever
				// move one way here: switches go from true to false and options from false to
				// true.
				if ("0".equals(statusval[1])) {
					widgetStatus = false;
				}
				if ("0".equals(statusval[2])) {
					widgetUpdate = false;
				}
				if ("0".equals(statusval[3])) {
					widgetParam = false;
				}
				if ("0".equals(statusval[4])) {
					widgetPush = false;
				}
				if ("0".equals(statusval[5])) {
					widgetAnalytics = false;
				}
				if ("1".equals(statusval[6])) {
					mam = true;
				}
				if ("1".equals(statusval[7])) {
					checkRoot = true;
				}
				if ("1".equals(statusval[8])) {
					MyLog.i("MMSAnalysis","IsCertificate==true");
					isCertificate = true;
				}
				if ("1".equals(statusval[9])) {
					isUpdateWidget = true;
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing resource or a decryption error, leaves every flag at
			// its current value.
			return;
		}
	}
	
	public static byte[] HexStringToBinary(String hexstr)
	{
	// Two characters make one byte, so a trailing odd character is ignored; for example "4F" gives
	// 4 << 4 = 0x40, ORed with 15, which is 0x4F.
	int len = hexstr.length() / 2;
	byte[] ret = new byte[len];
	byte tmp = 0x00;
	for (int i = 0; i < len; i++)
	{
	tmp = (byte) (((byte) hexStr.indexOf(hexstr.charAt(2 * i))) << 4);
	tmp |= (byte) hexStr.indexOf(hexstr.charAt(2 * i + 1));
	ret[i] = tmp;
	}
	return ret;
	}

	/**
	 * 手动停止统计线程
	 */
	public void clear() {
		// Finishes and interrupts the thread, then drops the static references, so a later
		// startWithAppKey starts a new thread; any exception during this is ignored.
		if (analyticsThread != null) {
			try {
				analyticsThread.finish();
				analyticsThread.interrupt();
				analyticsThread = null;
				mContext = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 控制推送服务的状态
	 * 
	 * @param type
	 */
	public static void setPushState(int type) {


		SharedPreferences sp = mContext.getSharedPreferences(
				AnalyticsConstants.SP_SAVEDATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("localPushMes", String.valueOf(type));
		editor.commit();
		String pushMes = sp.getString("pushMes", String.valueOf(type));
		if (type == 1 && "1".equals(pushMes)) {
			Intent intent = new Intent(mContext, PushService.class);
			intent.putExtra("type", type);
			mContext.startService(intent);
		}else {
			Intent intent = new Intent(mContext, PushService.class);
			intent.putExtra("type", type);
			mContext.startService(intent);
		}
	}

	/**
	 * 设置appId
	 * 
	 * @param appid
	 */
	public void setAppId(String appid) {
		m_appId = appid;
	}


	/**
	 * 初始化在线时间的起始点。
	 */
	public void initAppOnlineTime() {
		if (startReport) {
			// Sets the start point only if none exists yet, unlike setAppBecomeActive, which
			// always resets it.
			if (m_appBecomeActiveTime == 0) {
				m_appBecomeActiveTime = System.currentTimeMillis();
			}
			Log.d("debug", "initAppOnlineTime=="
					+ m_appBecomeActiveTime);
		}
	}

	/**
	 * 开始记录应用程序在线时间
	 */
	public void setAppBecomeActive() {
		if (startReport) {
			m_appBecomeActiveTime = System.currentTimeMillis();
			Log.d("debug", "setAppBecomeActive=="
					+ m_appBecomeActiveTime);
		}
	}

	/**
	 * 持久化存储记录的数据
	 */
	public void setAppBecomeBackground() {
		if (startReport) {
			// Adds whole seconds with truncation; for example, active at 10,000 ms and background
			// at 75,500 ms adds 65 seconds.
			m_currentAppTime += (System.currentTimeMillis() - m_appBecomeActiveTime) / 1000;
			
			if (null != mContext) {
				SharedPreferences.Editor editor = mContext.getSharedPreferences(
						AnalyticsConstants.m_app, Context.MODE_PRIVATE).edit();
				editor.putLong("appTotalTime", m_currentAppTime);
				editor.commit();
				Log.d("debug",
						"setAppBecomeBackground m_currentAppTime  =="
								+ m_currentAppTime);
			}
		}
	}

	/**
	 * 记录更新后版本的appId，appKey及版本号
	 * 
	 * @param appId
	 * @param appkey
	 * @param appVersion
	 */
	public void updateWithAppId(String appId, String appKey, String appVersion) {
		// The three parts are joined with ";" and kept only in memory.
		if (startReport)
			m_updateInfo = appId + ";" + appKey + ";" + appVersion;
	}

	/**
	 * 获取所进入的视图时间信息
	 * 
	 * @param viewName
	 *            视图名称
	 * @param parentViewName
	 *            上一级视图名称
	 * @param nodeFlag
	 *            节点标志
	 * @param pageStyle
	 *            页面类型
	 */
	public void setStartView(String viewName, String parentViewName,
			int nodeFlag, int pageStyle) {
		if (startReport) {
			String[] views = new String[5];
			// Layout is [view, parent, start time, nodeFlag, pageStyle]. An empty view name
			// becomes "application", and an empty parent falls back to the view name itself.
			views[0] = TextUtils.isEmpty(viewName) ? "application" : viewName;
			views[1] = TextUtils.isEmpty(parentViewName) ? views[0]
					: parentViewName;
			views[2] = AnalyticsUtility.getNowTime();
			views[3] = String.valueOf(nodeFlag);
			views[4] = String.valueOf(pageStyle);
			BDebug.d("debug",
					"setStartView == " + viewName + "==" + parentViewName);
			// The list object is its own lock, so any other code reading it must synchronize on
			// the same list.
			synchronized (startViewList) {
				startViewList.add(views);
			}
		}
	}

	/**
	 * 退出视图
	 * 
	 * @param viewName
	 *            视图名称
	 * @param nodeFlag
	 *            节点标志
	 */
	public void setEndView(String viewName, int nodeFlag) {
		if (startReport) {
			if (!TextUtils.isEmpty(viewName)) {
				// Layout is [view, nodeFlag, end time]; calls with an empty view name are dropped.
				String[] views = new String[3];
				views[0] = viewName;
				views[1] = String.valueOf(nodeFlag);
				views[2] = AnalyticsUtility.getNowTime();
				BDebug.d("debug", "setEndView == " + viewName);
				synchronized (endViewList) {
					endViewList.add(views);
				}
			}
		}
	}

	/**
	 * 设置事件
	 * 
	 * @param eventID
	 *            事件ID
	 * @param attributeList
	 *            用户定义的事件参数和内容
	 * */
	@SuppressWarnings("unchecked")
	public static void setEvent(String eventID, Map attributeList) {

		if (startReport) {
			String stime = AnalyticsUtility.getNowTime();
			// Builds a record of type 2 in the form "2;eventID;time;[attributes]", with the
			// attributes flattened by AnalyticsUtility.
			String event = String.valueOf(2) + ";" + eventID + ";" + stime
					+ ";[" + AnalyticsUtility.getMapToString(attributeList)
					+ "]";
			m_showViewList.add(event);
		}
	}

	/**
	 * 启动事件
	 * 
	 * @param eventID
	 *            事件ID
	 * @param label
	 *            事件标签
	 * @param parms
	 *            用户定义的事件参数和内容
	 * */

	@SuppressWarnings("unchecked")
	public static void beginEvent(String eventID, String label, Map parms) {
		if (startReport) {
			// A repeated begin for the same key reuses the Event. Each begin increments its click
			// count, restarts the begin time and replaces the parameters.
			String key = eventID + ";" + label;
			Event event = m_eventMap.get(key);
			if (event == null) {
				event = new Event();
				m_eventMap.put(key, event);
			}
			event.m_type = 3;
			event.m_beginTime_int = System.currentTimeMillis();
			event.m_clickNum++;
			event.m_dict = AnalyticsUtility.getMapToString(parms);
		}
	}

	/**
	 * 结束事件
	 * 
	 * @param eventID
	 *            事件ID
	 * @param label
	 *            事件标签
	 * */
	public static void endEvent(String eventID, String label) {
		if (startReport) {
			String key = eventID + ";" + label;
			Event event = m_eventMap.get(key);
			if (event != null) {
				long now = System.currentTimeMillis();
				// The duration is measured from the most recent begin and stored in whole seconds.
				// The event is only passed to the thread when end is called, and only while the
				// thread runs (not before it starts or after clear).
				long during = now - event.m_beginTime_int;
				event.m_totalTime = during / 1000;
				if (analyticsThread != null) {
					analyticsThread.m_eventMap.put(key, event);
				}
			}
		}
	}

	/**
	 * 控制错误上报的开关标志
	 * 
	 * @param errorStatus
	 */
	public static void setErrorReport(boolean errorStatus) {
		// Updates the static default and the stored preference; getErrorReportStatus gives
		// priority to the stored value.
		if (startReport) {
			m_errorReport = errorStatus;
			SharedPreferences.Editor editor = mContext.getSharedPreferences(
					AnalyticsConstants.m_app, Context.MODE_PRIVATE).edit();
			editor.putBoolean("errorReport", errorStatus);
			editor.commit();
		}
	}

	/**
	 * 获取错误报告（从logcat读取崩溃日志，成功读取后清空logcat）
	 * 
	 * @return
	 */
	public String getError() {
		String crashContent = null;
		// Returns null only when error reporting is off. Otherwise it returns either a type-5
		// record or an empty string.
		if (getErrorReportStatus()== false) {
			return crashContent;
		}
		crashContent = "";
		try {
			String pkg = mContext.getPackageName();
			ArrayList<String> cmd = new ArrayList<String>();
			// Dumps the existing log and exits ("-d"), with timestamps ("-v time"), filtered to
			// AndroidRuntime error lines; the package name is also used below to decide whether
			// the crash belongs to this app.
			cmd.add("logcat");
			cmd.add("-d");
			cmd.add("-v");
			cmd.add("time");
			cmd.add("-s");
			cmd.add("AndroidRuntime:E");
			cmd.add("-p");
			cmd.add(pkg);

			Process logcat = Runtime.getRuntime().exec(
					cmd.toArray(new String[cmd.size()]));
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					logcat.getInputStream()), 1024);
			String line = null;
			StringBuilder sb = new StringBuilder();
			boolean stack = false;
			boolean pkgLine = false;
			String time = null;
			Time ti = new Time();
			ti.setToNow();
			while ((line = reader.readLine()) != null) {
				// Separator lines are skipped, but only when the marker is not at the very start
				// of the line.
				if (line.indexOf("------- beginning") > 0) {
					continue;
				}
				// In time format, each line has a prefix that ends with "): ". The first such line
				// supplies the report time, which is the text before the milliseconds, prefixed
				// with the current year. The prefix is then removed from every such line.
				if (line.indexOf("):") > 0) {
					int pos = line.indexOf(")");
					if (time == null) {
						String s = line.substring(0, pos);
						String temp = s.substring(0, s.indexOf("."));
						time = ti.year + "-" + temp;
					}
					line = line.substring(pos + 2);
				}
				// Lines containing "thread attach failed" are left out of the report but still
				// checked for the exception and package markers.
				if (line.indexOf("thread attach failed") < 0) {
					sb.append(line).append("\n");
				}
				if (stack != true && line.toLowerCase().indexOf("exception") >= 0) {
					stack = true;
				}
				if (pkgLine != true && line.indexOf(pkg) >= 0) {
					pkgLine = true;
				}
			}
			reader.close();
			logcat.destroy();
			// A report is built only if some line mentions "exception" (in any case) and some line
			// contains the package name; otherwise the result is "".
			if (sb.length() > 0 && stack == true && pkgLine == true) {
				PackageManager pm = mContext.getPackageManager();
				PackageInfo pi = null;
				try {
					pi = pm.getPackageInfo(mContext.getPackageName(),
							PackageManager.GET_CONFIGURATIONS);
					// Record type 5 has the fields time, app version, device model, OS release,
					// and the log text in braces.
					crashContent = "5;" + time + ";"
							+ pi.versionName + ";" + android.os.Build.MODEL
							+ ";Android " + android.os.Build.VERSION.RELEASE
							+ ";{" + sb.toString() + "}";
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					crashContent = "";
				}

			} else {
				crashContent = "";
			}
			try {
				// The log is cleared after every read that gets this far, even when no report was
				// built, so the same crash is not reported twice.
				Runtime.getRuntime().exec("logcat -c").waitFor();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.i("MMS", "getError: " + crashContent);
		return crashContent;
	}

	/**
	 * Reads the stored flag, falling back to the static m_errorReport; it returns false without a
	 * context.
	 */
	public boolean getErrorReportStatus() {
		boolean errorStatus = false;
		if (null != mContext) {
			SharedPreferences sp = mContext.getSharedPreferences(
					AnalyticsConstants.m_app, Context.MODE_PRIVATE);
			errorStatus = sp.getBoolean("errorReport",
					AnalyticsAgent.m_errorReport);
			Log.i("MMS", "errorReportStatus:" + errorStatus);
		}
		return errorStatus;
	}

	/**
	 * 获取所有统计数据
	 */
	public String getBaseMsg() {
		if (null == mContext) {
			return null;
		}
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		Log.i("MMS", "appid: " + m_appId + " appkey: " + m_appKey);
		SharedPreferences sp = mContext.getSharedPreferences(
				AnalyticsConstants.m_app, Context.MODE_PRIVATE);
		StringBuffer data = new StringBuffer();
		// Record type 4 has the fields appId, widget name, version, channel, model, OS, device ID,
		// resolution, operator, network, time, appId/appKey MD5, total online seconds, MAC, serial
		// and IMSI. It needs m_rootWgt, which startWithAppKey sets.
		data.append(4).append(";").append(m_rootWgt.m_appId)
		.append(";").append(m_rootWgt.m_widgetName)
		.append(";").append(m_rootWgt.m_ver)
		.append(";").append(m_rootWgt.m_channelCode)
		.append(";").append(android.os.Build.MODEL)
		.append(";").append("Android ")
		.append(android.os.Build.VERSION.RELEASE)
		.append(";").append(tm.getDeviceId())
		.append(";")
		.append(AnalyticsUtility.getDeviceResolution(mContext))
		.append(";")
		.append(AnalyticsUtility.getMobileOperatorName(mContext))
		.append(";").append(AnalyticsUtility.getNetName(mContext))
		.append(";").append(AnalyticsUtility.getNowTime()).append(";")
		.append(AnalyticsUtility.getAppIdAppKeyMD5(m_rootWgt.m_appId, m_rootWgt.m_appkey)).append(";")
		.append(sp.getLong("appTotalTime", 0)).append(";")
		.append(AnalyticsUtility.getMacAddress(mContext))
		.append(";").append(AnalyticsUtility.getSerialNumber())
		.append(";")
		.append(AnalyticsUtility.getMobileIMSI(mContext));
		return data.toString();
	}
	public static void widgetClose(){
	}
	
	public boolean isNetworkAvailable(Context context) 
	{
	         ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	         NetworkInfo networkinfo = cm.getActiveNetworkInfo();
	         // When there is no active network, the result depends on
	         // AnalyticsHttpClient.isNetWork instead.
	         if (networkinfo == null) {
	        	 if(AnalyticsHttpClient.isNetWork()){
	        		 return true;
	        	 }else{
	        		 return false;
	        	 }
           } 
	         return networkinfo.isConnected();
	}
	
	public static void insertPush(String appId,String title,String info){
		// Opens a new adapter for each call and closes it after inserting one row into the push
		// table.
		PushDBAdapter adapter = new PushDBAdapter(mContext);
		adapter.open();
		ContentValues cv = new ContentValues();
		cv.put("appId", appId);
		cv.put("body", info);
		cv.put("title", title);
		adapter.insert(cv, "push");
		adapter.close();
	}

	/**
	 * The info argument is run as the query. The adapter is left open and the caller owns the
	 * returned cursor.
	 */
	public static Cursor getCursor(String appId,String info){
		PushDBAdapter adapter = new PushDBAdapter(mContext);
		adapter.open();
		return adapter.select(info);
	}
	public static List selectPush(String appId){
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		PushDBAdapter adapter = new PushDBAdapter(mContext);
		adapter.open();
		// 转义单引号，防止SQL注入
		String escapedId = appId == null ? null : appId.replace("'", "''");
		Cursor cursor = adapter.select("select * from push where appId = '"+escapedId+"'");
		if (cursor!=null) {
		
			// Columns are read by position: 0 is _id, 1 is title, 2 is body and 3 is appId. A null
			// cursor yields an empty list.
			while(cursor.moveToNext()){
				Map<String, String> map = new HashMap<String, String>();
				map.put("_id", cursor.getInt(0)+"");
				map.put("title", cursor.getString(1));
				map.put("body", cursor.getString(2));
				map.put("appId", cursor.getString(3));
				list.add(map);
			}
			cursor.close();
		}
		adapter.close();
		return list;
	}
	/**
	 * Removes every push row stored for the given app ID.
	 */
	public static void delPush(String appId){
		PushDBAdapter adapter = new PushDBAdapter(mContext);
		adapter.open();
		adapter.deleteByAppID("push", appId);
		adapter.close();
	}
	
}

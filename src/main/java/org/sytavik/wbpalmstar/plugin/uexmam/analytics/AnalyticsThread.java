/*
 * Runs the agent's reporting loop on a thread of its own. run() sends the start report once if
 * strategyStartReport is set. It then sends the collected records every SEND_INTERVAL milliseconds
 * until finish() clears m_running or the thread is interrupted. The agent fills startViewList,
 * endViewList, the shared m_showViewList and m_eventMap from other threads, so sendRecords copies
 * them under their locks and later removes only what it sent. The device check waits until
 * initProgressDialog has run on the UI thread, then runs once: it asks the server on this thread
 * and posts the dialog and Policy2Activity to the UI thread.
 */
package org.sytavik.wbpalmstar.plugin.uexmam.analytics;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.base.ResoureFinder;
import org.sytavik.wbpalmstar.plugin.uexmam.MyLog;
import org.sytavik.wbpalmstar.plugin.uexmam.mam.MMSFinishCallback;
import org.sytavik.wbpalmstar.plugin.uexmam.mam.Policy2Activity;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

/**
 * Sends what the agent collects: the start report once, then the view, event and crash records
 * collected since the last send, until finish(). With mam on, once the app is ready it checks that
 * the device is authorized and opens Policy2Activity when it is not.
 */
public class AnalyticsThread extends Thread {

	/** How long the thread waits between two sends of records. */
	static long SEND_INTERVAL = 1000;
	/** The request code Policy2Activity is opened with; its result reaches the page's plug-ins. */
	static final int REQUEST_MAM = 20140;

	/**
	 * May be any Context, but the device check runs only when it is an Activity.
	 */
	public Context m_activity;
	public boolean strategyStartReport = true;
	/**
	 * Events by name, written by the agent while this thread reads them; the concurrent map lets
	 * both sides iterate and change it at the same time.
	 */
	public Map<String, Event> m_eventMap = new ConcurrentHashMap<String, Event>();

	private final AnalyticsAgent m_agent;
	private final boolean m_mam;
	private final WWidgetData m_wgtData;
	/**
	 * volatile so a finish() from another thread is seen by the loop, which still completes its
	 * current send and sleep first.
	 */
	private volatile boolean m_running = true;
	/**
	 * Set before the check starts, so the check runs at most once per thread, even when nothing
	 * could be shown.
	 */
	private boolean m_mamChecked;
	/**
	 * volatile because the UI thread sets it in initProgressDialog while run() polls it; while it
	 * is null the check waits.
	 */
	volatile ProgressDialog m_progressDialog;

	public AnalyticsThread(Context context, AnalyticsAgent agent, boolean mam, WWidgetData wgtData) {
		super("uexMAM-Analytics");
		m_activity = context;
		m_agent = agent;
		m_mam = mam;
		m_wgtData = wgtData;
	}

	/** Prepares the dialog shown while the device's authorization is checked; on the UI thread. */
	public void initProgressDialog() {
		m_progressDialog = new ProgressDialog(m_activity);
		m_progressDialog.setMessage("正在验证设备...");
		m_progressDialog.setCancelable(false);
	}

	public void finish() {
		m_running = false;
	}

	@Override
	public void run() {
		if (strategyStartReport) {
			sendStartReport();
		}
		while (m_running) {
			if (m_mam && !m_mamChecked && m_progressDialog != null) {
				m_mamChecked = true;
				checkAuthorization();
			}
			sendRecords();
			try {
				Thread.sleep(SEND_INTERVAL);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	private String getHost() {
		return ResoureFinder.getInstance().getString(m_activity, "widget_startup_report_host");
	}

	/** Sends the start report as a sub-widget's is sent and keeps the params the server answers. */
	private void sendStartReport() {
		String baseMsg = m_agent.getBaseMsg();
		// With no base message nothing is reported, and the saved params keep their earlier
		// values.
		if (baseMsg == null) {
			return;
		}
		String url = getHost() + "/widgetStartup/postData/"
				+ AnalyticsUtility.getWidgetSoftToken(m_activity, m_wgtData.m_appkey);
		String answer = AnalyticsHttpClient.sendPostData(baseMsg, url, m_activity);
		MyLog.i("MMS", "start report: " + answer);
		// An empty or failed answer leaves the params saved by an earlier report in place.
		if (TextUtils.isEmpty(answer)) {
			return;
		}
		try {
			JSONObject json = new JSONObject(answer);
			SharedPreferences.Editor editor = m_activity.getSharedPreferences(
					AnalyticsConstants.SP_SAVEDATA, Context.MODE_PRIVATE).edit();
			// A key missing from the answer is stored as an empty string, so its value from an
			// earlier report does not survive.
			for (String key : new String[] { "appParam", "disablePlugins", "disableWindows", "pushMes",
					"auditType", "authType" }) {
				editor.putString(key, json.optString(key, ""));
			}
			// commit writes synchronously, so auditType and authType are stored before the check
			// on this same thread reads them.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Shows the progress dialog while the server is asked; opens Policy2Activity unless authorized. */
	private void checkAuthorization() {
		// Only an Activity can show the dialog and start Policy2Activity; with any other context
		// the check is skipped for good, since m_mamChecked is already set.
		if (!(m_activity instanceof Activity)) {
			return;
		}
		final Activity activity = (Activity) m_activity;
		final ProgressDialog dialog = m_progressDialog;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.show();
			}
		});
		// The network calls run here, off the UI thread, between the two posts, so the dialog
		// stays up until the answer or the failure is known.
		final String softToken = AnalyticsUtility.getSoftToken(activity, m_wgtData.m_appkey, AnalyticsConstants.m_app);
		final boolean authorized = isAuthorized(softToken);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				if (!authorized) {
					openPolicy2Activity(activity, softToken);
				}
			}
		});
	}

	/** Asks /term/{softToken}/authSid as the screens do; "auth" is confirmed with the access token. */
	private boolean isAuthorized(String softToken) {
		String url = ResoureFinder.getInstance().getString(m_activity, "mam_host") + "/term/" + softToken + "/authSid";
		try {
			JSONObject json = new JSONObject(AnalyticsHttpClient.getGetData(url, m_activity));
			// Any status but "ok" counts as unauthorized.
			if (!"ok".equals(json.getString("status"))) {
				return false;
			}
			JSONObject info = new JSONObject(json.getString("info"));
			// An "auth" state needs a second round: the MD5 of the stored access token followed by
			// AuthSid is posted to the same URL, and the state in that answer decides.
			if ("auth".equals(info.getString("AuthStatus"))) {
				String accessToken = m_activity.getSharedPreferences("mamStatus", Context.MODE_PRIVATE)
						.getString("accessToken", null);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("md5Code", AnalyticsUtility.getMD5Code(accessToken, info.getString("AuthSid"))));
				json = new JSONObject(AnalyticsHttpClient.sendPostDataByNameValuePair(url, params, m_activity));
				if (!"ok".equals(json.getString("status"))) {
					return false;
				}
				info = new JSONObject(json.getString("info"));
			}
			// Every state but "audit" counts as authorized; e.g. AuthStatus "audit" gives false,
			// and any other string gives true.
			return !"audit".equals(info.getString("AuthStatus"));
		} catch (Exception e) {
			return false;
		}
	}

	private void openPolicy2Activity(final Activity activity, String softToken) {
		SharedPreferences saved = activity.getSharedPreferences(AnalyticsConstants.SP_SAVEDATA, Context.MODE_PRIVATE);
		int status = activity.getSharedPreferences("mamStatus", Context.MODE_PRIVATE).getInt("status", 0);
		Intent intent = new Intent(activity, Policy2Activity.class);
		intent.putExtra("Orientation", activity.getRequestedOrientation());
		intent.putExtra("softToken", softToken);
		intent.putExtra("auditType", saved.getString("auditType", null));
		intent.putExtra("authType", saved.getString("authType", null));
		// A stored status equal to Policy2Activity.committed_audit selects ACTIVE_INPUTCODE; any
		// other value, including the default 0 when nothing is stored, selects ACTIVE_NEEDPOST.
		intent.putExtra("activeStatus", status == Policy2Activity.committed_audit
				? Policy2Activity.ACTIVE_INPUTCODE : Policy2Activity.ACTIVE_NEEDPOST);
		intent.putExtra("wData", m_wgtData);
		Policy2Activity.setFinishCallback(new MMSFinishCallback() {
			@Override
			public void finishCallback(boolean authDone) {
				// Left before the authorization was settled: the app does not run unauthorized.
				if (!authDone) {
					activity.finish();
				}
			}
		});
		activity.startActivityForResult(intent, REQUEST_MAM);
	}

	/** Sends the records collected since the last send, one a line, and removes what was sent. */
	private void sendRecords() {
		List<String[]> startViews;
		List<String[]> endViews;
		// Each list is copied under its own lock, so the agent can go on adding while the text is
		// built and sent.
		synchronized (m_agent.startViewList) {
			startViews = new ArrayList<String[]>(m_agent.startViewList);
		}
		synchronized (m_agent.endViewList) {
			endViews = new ArrayList<String[]>(m_agent.endViewList);
		}
		List<String> shown;
		synchronized (AnalyticsAgent.m_showViewList) {
			shown = new ArrayList<String>(AnalyticsAgent.m_showViewList);
		}
		Map<String, Event> events = new ConcurrentHashMap<String, Event>(m_eventMap);
		StringBuilder sb = new StringBuilder();
		// views[0] is the view left, views[1] the view entered.
		for (String[] views : startViews) {
			// A start record puts the entered view before the left one; e.g. {"A","B","x","y","z"}
			// gives "0;B;A;x;y;z".
			sb.append("0;").append(views[1]).append(";").append(views[0]).append(";").append(views[2])
					.append(";").append(views[3]).append(";").append(views[4]).append("\n");
		}
		for (String[] views : endViews) {
			// An end record is "1;" followed by the first three fields in order.
			sb.append("1;").append(views[0]).append(";").append(views[1]).append(";").append(views[2]).append("\n");
		}
		for (String event : shown) {
			// Shown-view entries are already formatted and are sent as they are.
			sb.append(event).append("\n");
		}
		for (Map.Entry<String, Event> entry : events.entrySet()) {
			Event event = entry.getValue();
			// An event line is type;name;clicks;total time;[attributes]; e.g. type 1, name "buy",
			// 3 clicks, total 500 and dict "a=1" give "1;buy;3;500;[a=1]".
			sb.append(event.m_type).append(";").append(entry.getKey()).append(";").append(event.m_clickNum)
					.append(";").append(event.m_totalTime).append(";[").append(event.m_dict).append("]\n");
		}
		String error = m_agent.getError();
		if (!TextUtils.isEmpty(error)) {
			sb.append(error).append("\n");
		}
		// When nothing was collected, no request is made this turn.
		if (sb.length() == 0) {
			return;
		}
		String url = getHost() + "/analytics/postData/" + m_wgtData.m_appId;
		// A null answer counts as a failed send: nothing is removed, and the same records go again
		// next turn together with newer ones.
		if (AnalyticsHttpClient.sendPostData(sb.toString(), url, m_activity) == null) {
			return;
		}
		synchronized (m_agent.startViewList) {
			// Only as many leading entries as were copied are cleared, so records appended since
			// the copy stay for the next send.
			m_agent.startViewList.subList(0, startViews.size()).clear();
		}
		synchronized (m_agent.endViewList) {
			m_agent.endViewList.subList(0, endViews.size()).clear();
		}
		synchronized (AnalyticsAgent.m_showViewList) {
			AnalyticsAgent.m_showViewList.subList(0, shown.size()).clear();
		}
		for (Map.Entry<String, Event> entry : events.entrySet()) {
			// The two-argument remove drops an event only if its name still maps to the same
			// object, so an event replaced during the send is kept.
			m_eventMap.remove(entry.getKey(), entry.getValue());
		}
	}
}

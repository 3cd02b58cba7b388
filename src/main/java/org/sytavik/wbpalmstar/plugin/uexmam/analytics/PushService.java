/*
 * A started service. For an intent whose extra "type" is 1, it fetches push messages for
 * AnalyticsAgent.m_appId from the report host on a new thread and stores each through
 * AnalyticsAgent.insertPush. Any other type, or a null intent, stops the service at once.
 */
package org.sytavik.wbpalmstar.plugin.uexmam.analytics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.base.ResoureFinder;

/**
 * Push messages: started with "type" 1 it fetches this app's messages from the report server and
 * keeps each in the push table; any other type stops it.
 */
public class PushService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent counts as type 0, which stops the service.
		int type = intent == null ? 0 : intent.getIntExtra("type", 0);
		if (type != 1) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// onStartCommand runs on the main thread, so the network fetch goes to a thread of its
		// own.
		new Thread("uexMAM-Push") {
			@Override
			public void run() {
				fetchPush();
			}
		}.start();
		// With START_NOT_STICKY, the system does not restart the service after killing it.
		return START_NOT_STICKY;
	}

	private void fetchPush() {
		String appId = AnalyticsAgent.m_appId;
		String host = ResoureFinder.getInstance().getString(this, "widget_startup_report_host");
		String data = AnalyticsHttpClient.getGetData(host + "/push/getData/" + appId, this);
		if (TextUtils.isEmpty(data)) {
			return;
		}
		try {
			JSONArray messages = new JSONArray(data);
			// Each element is an object whose missing title or body is stored as an empty string;
			// a malformed element ends the loop, and the messages before it stay stored.
			for (int i = 0; i < messages.length(); i++) {
				JSONObject message = messages.getJSONObject(i);
				AnalyticsAgent.insertPush(appId, message.optString("title"), message.optString("body"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

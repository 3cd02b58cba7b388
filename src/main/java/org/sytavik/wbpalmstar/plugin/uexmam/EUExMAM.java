/*
 * Exposes analytics and status calls to page scripts. setEvent, beginEvent and endEvent read
 * positional string arguments and forward them to the static methods of AnalyticsAgent. The
 * getters read values stored in SharedPreferences (the "mamStatus" file or
 * AnalyticsConstants.SP_SAVEDATA) and send them back through jsCallback under fixed callback
 * names. getSid asks a server for an authorization sid and stores it with saveAuthorizeID, where
 * getUserInfo and getAuthorizeID later read it. onActivityResult delivers a returned authorizeID
 * through the same callback that getAuthorizeID uses.
 */
package org.sytavik.wbpalmstar.plugin.uexmam;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.base.ResoureFinder;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.AnalyticsAgent;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.AnalyticsConstants;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.AnalyticsHttpClient;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.AnalyticsUtility;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class EUExMAM extends EUExBase {

	/** 日志标签 */
	public static final String tag = "uexDataAnalysisLite";
    /**
     * Each result is delivered through jsCallback under one of these names;
     * CB_refreshGetAuthorizeID is shared by getAuthorizeID and onActivityResult.
     */
    private static final String CB_getUserInfo = "uexDataAnalysis.cbGetUserInfo";
    private static final String CB_refreshGetAuthorizeID = "uexDataAnalysis.cbGetAuthorizeID";
    private static final String CB_updateParams = "uexDataAnalysis.cbUpdateParams";
    private static final String CB_getDisablePlugins = "uexDataAnalysis.cbGetDisablePlugins";
    private static final String CB_getDisableWindows = "uexDataAnalysis.cbGetDisableWindows";
    public static final String F_SPACE_APPID = "9999999";

	/**
	 * Widget data of the parent view, taken once at construction.
	 */
	private WWidgetData mCurWData;
	/**
	 * 调试开关
	 */
	public static final boolean IS_FOR_TEST =   true;

	public EUExMAM(Context context, EBrowserView parent) {
		super(context, parent);
		this.mCurWData = parent.getCurrentWidget();
	}

	/**
	 * 功 能: 统计事件
	 * 参 数：parameter - 自定义参数信息字符串(json字符串)
	 */
	public void setEvent(String[] parameters) {
		String event = null;
		String parameter = null;
		boolean isBadArgCount = false;

			// Accepted layouts are [event] and [event, parameterJson]; any other count, including
			// zero, makes the call do nothing.
			if (parameters.length == 2) {
				event = parameters[0];
				parameter = parameters[1];
			} else if (parameters.length == 1) {
				event = parameters[0];
			} else {
				isBadArgCount = true;
			}

			if (!isBadArgCount) {
				if (!TextUtils.isEmpty(event)) {
					Map<String, String> map = new HashMap<String, String>();
					// Each top-level JSON key becomes a map entry holding getString's text, e.g.
					// {"a":1,"b":"x"} gives a -> "1" and b -> "x".
					if (!TextUtils.isEmpty(parameter)) {
						try {
							JSONObject json = new JSONObject(parameter);
							// 遍历json
							Iterator<String> iterator = json.keys();
							while (iterator.hasNext()) {
								String key = iterator.next();
								String value = json.getString(key);
								map.put(key, value);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Events are recorded only while this view is attached to a browser window.
					if (mBrwView.getBrowserWindow() != null) {
						AnalyticsAgent.setEvent(event, map);
					}
				}
			}
	}

	/**
	 * 功 能: 统计事件(事件区间) 
	 * 参 数：parameter -自定义参数信息字符串
	 */
	public void beginEvent(String[] parameters) {
		String event = null;
		String label = null;
		String parameter = null;
		boolean isBadArgCount = false;

			// Accepted layouts are [event, label, parameterJson], [event, label] and [event]; an
			// omitted label is passed on as null.
			if (parameters.length == 3) {
				event = parameters[0];
				label = parameters[1];
				parameter = parameters[2];
			} else if (parameters.length == 2) {
				event = parameters[0];
				label = parameters[1];
			} else if (parameters.length == 1) {
				event = parameters[0];
			} else {
				isBadArgCount = true;
			}

			if (!isBadArgCount) {
				if (!TextUtils.isEmpty(event)) {
					
					Map<String, String> map = new HashMap<String, String>();
					if (!TextUtils.isEmpty(parameter)) {
						try {
							JSONObject json = new JSONObject(parameter);
							// 遍历json
							Iterator<String> iterator = json.keys();
							while (iterator.hasNext()) {
								String key = iterator.next();
								String value = json.getString(key);
								map.put(key, value);
							}
						} catch (Exception e) {
						}
					}
					if (mBrwView.getBrowserWindow() != null) {
						AnalyticsAgent.beginEvent(event, label, map);
					}
				}
			}

	}

	/**
	 * 功 能: 统计事件(事件区间) 
	 * 参 数：event -事件     
	 * 参 数：label -标签
	 */
	public void endEvent(String[] parameters) {
		String event = null;
		String label = null;

			boolean isBadArgCount = false;

			// Accepted layouts are [event, label] and [event]; a missing label reaches
			// AnalyticsAgent.endEvent as null.
			if (parameters.length == 2) {
				event = parameters[0];
				label = parameters[1];
			} else if (parameters.length == 1) {
				event = parameters[0];
			} else {
				isBadArgCount = true;
			}

			if (!isBadArgCount) {
				if (!TextUtils.isEmpty(event)) {
					if (mBrwView.getBrowserWindow() != null) {
						AnalyticsAgent.endEvent(event, label);
					}
				}
			}

	}

    public void updateParams(String[] params) {
        // Returns the stored "appParam" string, or "" when nothing is stored; the params argument
        // is not read.
        SharedPreferences pref = mContext.getSharedPreferences(AnalyticsConstants.SP_SAVEDATA, Context.MODE_PRIVATE);
        String param = pref.getString("appParam", "");
        jsCallback(CB_updateParams, 0, 1, param);
    }

    /**
     * 功 能: 回调已保存的认证ID
     */
    public void getAuthorizeID(String[] parameters) {
        // When AnalyticsAgent.mam is false no callback is made, so the page gets no answer at all.
        if (AnalyticsAgent.mam) {
            SharedPreferences pref = mContext.getSharedPreferences("mamStatus", Context.MODE_PRIVATE);
            String info = pref.getString("authorizeID", "");
            jsCallback(CB_refreshGetAuthorizeID, 0, 0, info);
        }
    }

    /**
     * 功 能: 获取认证id
     */
    public void refreshGetAuthorizeID(String[] parameters) {
    	// Only logs and shows a long toast saying the feature is not available; no ID is fetched.
    	Log.i("MMS", "暂无此功能");
        Toast.makeText(mContext, "暂无此功能", Toast.LENGTH_LONG).show();
    }

    public void getDisablePlugins(String[] parameters) {
        SharedPreferences pref = mContext.getSharedPreferences(AnalyticsConstants.SP_SAVEDATA, Context.MODE_PRIVATE);
        String disablePlugins = pref.getString("disablePlugins", "");
        jsCallback(CB_getDisablePlugins, 0, 1, disablePlugins);
    }

    /**
     * 功 能: 接口说明，返回一个json串
     */
    public void getUserInfo(String[] parameters) {
        // 取回之后清空数据
        SharedPreferences pref = mContext.getSharedPreferences("mamStatus", Context.MODE_PRIVATE);
        // The form info is delivered only when an authorize ID is stored; the private
        // getAuthorizeID returns null in that case, and TextUtils.isEmpty treats null as empty.
        String formInfo = pref.getString("formInfo", "");
        String id = getAuthorizeID();
        if (TextUtils.isEmpty(id)) {
            formInfo = "";
        }
        // Reading clears the stored value, so a second call returns "". When the ID is missing,
        // formInfo was blanked above, so the stored value is kept for a later call.
        if (!TextUtils.isEmpty(formInfo)) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("formInfo", "");
            editor.commit();
        }
        jsCallback(CB_getUserInfo, 0, 1, formInfo);
    }

    public void getDisableWindows(String[] parameters) {
        SharedPreferences pref = mContext.getSharedPreferences(AnalyticsConstants.SP_SAVEDATA, Context.MODE_PRIVATE);
        String disableWindows = pref.getString("disableWindows", "");
        jsCallback(CB_getDisableWindows, 0, 0, disableWindows);
    }

	/**
	 * 功 能: 设置是否开启上报应用捕捉的错误信息
	 * 参 数：enable - 1：开启; 其他:关闭
	 * 返 回：无
	 */
	public void setErrorReport(String[] parameter) {
		// Needs exactly one argument and an attached window. Only the string "1" enables
		// reporting; anything else, such as "true", disables it.
		if (parameter.length != 1) {
			return;
		}
		if (mBrwView.getBrowserWindow() == null) {
			return;
		}
		String enable = parameter[0];

		if ("1".equals(enable)) {
			AnalyticsAgent.setErrorReport(true);
		} else {
			AnalyticsAgent.setErrorReport(false);
		}
	}

	private int getStatus() {
		SharedPreferences pref = mContext.getSharedPreferences("mamStatus", Context.MODE_PRIVATE);
		// Defaults to 0 when no status was ever stored, the same value clearMAMStatus writes.
		return pref.getInt("status", 0);
	}

	/**
	 * Returns 2 when the server's AuthStatus shows a passed authorization and 0 otherwise. A GET
	 * to host/term/<deviceID>/authSid with status "ok" and AuthStatus "auth" triggers a POST to
	 * the same URL. That POST yields 2 if its reply is "ok" with an AuthStatus other than "audit".
	 * Without "auth", the result is 0 when AuthStatus is "audit" and 2 for any other value, after
	 * the sid is saved. Any network or JSON exception leaves 0.
	 */
	private int getSid(String deviceID) {
		int result = 0;
        String host = ResoureFinder.getInstance().getString(mContext, "mam_host");

        String getInfo = AnalyticsHttpClient.getGetData(host + "/term/" + deviceID + "/authSid", mContext);
		if (!TextUtils.isEmpty(getInfo)) {
			try {
				JSONObject json = new JSONObject(getInfo);
				String status = json.getString("status");
				if ("ok".equals(status)) {
					json = new JSONObject(json.getString("info"));
					if ("auth".equals(json.getString("AuthStatus"))) {
                        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                        // md5Code is computed from the stored access token followed by the
                        // returned AuthSid, in that order.
                        params.add(new BasicNameValuePair("md5Code", AnalyticsUtility.getMD5Code(new String[]{getAccessToken(), json.getString("AuthSid")})));
                        String loginResult = AnalyticsHttpClient.sendPostDataByNameValuePair(host + "/term/" + deviceID + "/authSid", params, mContext);
                        // The sid is saved before the POST reply is checked, so it is stored even
                        // when the reply is empty or still under audit.
                        saveAuthorizeID(json.getString("AuthSid"));
                        if (!TextUtils.isEmpty(loginResult)) {
                            JSONObject loginJson = new JSONObject(loginResult);
                            String loginStatus = loginJson.getString("status");
							if ("ok".equals(loginStatus)) {
								loginJson = new JSONObject(loginJson
										.getString("info"));
								if ("audit".equals(loginJson
										.getString("AuthStatus"))) {
									// 审核中
								} else {
									// 审核已通过
									saveAuthorizeID(json.getString("AuthSid"));
									result = 2;
								}
                            }
                        }
					} else {
						if ("audit".equals(json.getString("AuthStatus"))) {
							// 审核中
						} else {
							// 审核已通过
							saveAuthorizeID(json.getString("AuthSid"));
							result = 2;
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	private String getAccessToken() {
		SharedPreferences pref = mContext.getSharedPreferences("mamStatus", Context.MODE_PRIVATE);
		// Uses a null default, unlike the public getters, which default to "".
		return pref.getString("accessToken", null);
	}

	private void saveAuthorizeID(String id) {
		SharedPreferences pref = mContext.getSharedPreferences("mamStatus", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("authorizeID", id);
		editor.commit();
	}

	private String getAuthorizeID() {
		SharedPreferences pref = mContext.getSharedPreferences("mamStatus", Context.MODE_PRIVATE);
		// Reads the same key as the public getAuthorizeID(String[]) but returns null instead of ""
		// when nothing is saved.
		return pref.getString("authorizeID", null);
	}

	private void clearMAMStatus() {
		SharedPreferences pref = mContext.getSharedPreferences("mamStatus", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("status", 0);
		// putString with null removes the key, so getAccessToken returns null afterwards;
		// authorizeID and formInfo are left untouched.
		editor.putString("accessToken", null);
		editor.commit();
	}

	/**
	 * 返回结果非0时回调认证ID
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// A missing "result" extra counts as 0, which is treated as a user cancel with no
			// callback; requestCode and resultCode are not checked.
			int result = data.getIntExtra("result", 0);
			if (result == 0) {
				// 用户取消
			} else {
				jsCallback(CB_refreshGetAuthorizeID, 0, 0, data.getStringExtra("authorizeID"));
			}
		}
	}

	@Override
	protected boolean clean() {
		return false;
	}

}

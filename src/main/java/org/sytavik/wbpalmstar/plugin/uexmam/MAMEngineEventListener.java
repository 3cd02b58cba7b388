/*
 * Turns engine lifecycle events into view start and end records on a single AnalyticsAgent. Each
 * window transition ends the source view and starts the target, and listed popups are ended or
 * started along with it. App resume, pause and stop also switch the agent between its active and
 * background states. For the main widget (type 0), onWidgetStart starts the agent with the
 * "appkey" resource. For a sub-widget (type 1) it posts a semicolon-separated startup report from
 * a background thread. The push callbacks and onOther do nothing.
 */
package org.sytavik.wbpalmstar.plugin.uexmam;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;

import org.sytavik.wbpalmstar.base.ResoureFinder;
import org.sytavik.wbpalmstar.engine.EngineEventListener;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.AnalyticsAgent;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.AnalyticsHttpClient;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.AnalyticsUtility;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class MAMEngineEventListener implements EngineEventListener {

    /**
     * Shared by every callback, so the agent sees view starts and ends in the order the engine
     * reports them.
     */
    AnalyticsAgent analyticsAgent = null;
    
    public MAMEngineEventListener() {
        analyticsAgent = new AnalyticsAgent();
        Log.d("mam", "TestAnalyticsAgent Be Create!!");
    }
    @Override
    public void onWidgetStart(int type, final WWidgetData wd, final Context ctx) {

        // Type 0 starts the agent with the "appkey" resource, and type 1 sends the sub-widget
        // report; any other type is only logged.
        switch (type) {
            case 0: // 主widget
                String appKey = ResoureFinder.getInstance().getString(ctx, "appkey");
                analyticsAgent.startWithAppKey(appKey, wd, ctx);
                break;
            case 1: // 子widget
                subWidgetReport(wd, ctx);
                break;
            default:
                break;
        }
        Log.d("mam", "TestAnalyticsAgent onWidgetStart");
    }

    @Override
    public void onWindowOpen(String fromName, String toName, String[] popNames) {
        // In every setStartView call here, the last argument is 1 when a popup is started and 0
        // when a window is started.
        analyticsAgent.setStartView(fromName, toName, 0, 0);
        analyticsAgent.setEndView(fromName, 1);
        // Each listed popup is ended after its owning window has been ended.
        for (String popName : popNames) {
            analyticsAgent.setEndView(popName, 0);
        }
        Log.d("mam", "TestAnalyticsAgent onWindowOpen");
    }

    @Override
    public void onWindowClose(String srcName, String targetName, String[] closePopWindows,
            String[] openPopWindows) {
        // The source is ended before the target starts. Popups closed by the transition are then
        // ended, and each popup now shown is started under the target.
        analyticsAgent.setEndView(srcName, 0);
        analyticsAgent.setStartView(srcName, targetName, 1, 0);
        //close
        for(String close : closePopWindows){
            analyticsAgent.setEndView(close, 0);
        }
        //open
        for(String open : openPopWindows){
            analyticsAgent.setStartView(targetName, open, 1, 1);
        }
        Log.d("mam", "TestAnalyticsAgent onWindowClose");
    }

    @Override
    public void onWindowBack(String srcName, String targetName, String[] closePopWindows,
            String[] openPopWindows) {
        // Back and forward follow the same steps as close and differ only in passing 1 instead of
        // 0 when ending the source.
        analyticsAgent.setEndView(srcName, 1);
        analyticsAgent.setStartView(srcName, targetName, 1, 0);
        //close
        for(String close : closePopWindows){
            analyticsAgent.setEndView(close, 0);
        }
        //open
        for(String open : openPopWindows){
            analyticsAgent.setStartView(targetName, open, 1, 1);
        }
        Log.d("mam", "TestAnalyticsAgent onWindowBack");
    }

    @Override
    public void onWindowForward(String srcName, String targetName, String[] closePopWindows,
            String[] openPopWindows) {
        analyticsAgent.setEndView(srcName, 1);
        analyticsAgent.setStartView(srcName, targetName, 1, 0);
        //close
        for(String close : closePopWindows){
            analyticsAgent.setEndView(close, 0);
        }
        //open
        for(String open : openPopWindows){
            analyticsAgent.setStartView(targetName, open, 1, 1);
        }
        Log.d("mam", "TestAnalyticsAgent onWindowForward");
    }

    @Override
    public void onPopupOpen(String name, String popName) {
        analyticsAgent.setStartView(name, popName, 0, 1);
        Log.d("mam", "TestAnalyticsAgent onPopupOpen");
    }

    @Override
    public void onPopupClose(String name) {
        analyticsAgent.setEndView(name, 0);
        Log.d("mam", "TestAnalyticsAgent onPopupClose");
    }

    @Override
    public void onAppResume(String resumeName, String mainName, String[] popName) {
        // The main view and each popup are restarted before the agent is marked active.
        analyticsAgent.setStartView(resumeName, mainName, 0, 0);
        for(String pop : popName){
            analyticsAgent.setStartView(mainName, pop, 0, 1);
        }
        analyticsAgent.setAppBecomeActive();
        Log.d("mam", "TestAnalyticsAgent onAppResume");
    }

    @Override
    public void onAppPause(String src, String mainName, String[] popName) {
        // The current view is ended with 2 and its popups with 0 before the agent is marked as in
        // the background.
        analyticsAgent.setEndView(src, 2);
        for(String pop : popName){
            analyticsAgent.setEndView(pop, 0);
        }
        analyticsAgent.setAppBecomeBackground();
        Log.d("mam", "TestAnalyticsAgent onAppPause");
    }

    @Override
    public void onAppStart(String widgetName) {
        
        // Keeps only the text after the last '/', e.g. "apps/demo" becomes "demo". A name whose
        // only slash is at index 0, such as "/demo", stays as it is, because lastSlash must be
        // greater than 0.
        int lastSlash = widgetName.lastIndexOf('/');
        if (lastSlash > 0) {
            widgetName = widgetName.substring(lastSlash + 1);
        }
        // A null source marks this as a view with no preceding view.
        analyticsAgent.setStartView(null, widgetName, 0, 0);
        Log.d("mam", "TestAnalyticsAgent onAppStart");
        analyticsAgent.initAppOnlineTime();
    }

    @Override
    public void onAppStop() {
        // The agent is moved to the background before its state is cleared.
        analyticsAgent.setAppBecomeBackground();
        analyticsAgent.clear();
        Log.d("mam", "TestAnalyticsAgent onAppStop");
    }

    @Override
    public void onOther(int type, Object data) {
    }
    public void subWidgetReport(final WWidgetData data, final Context ctx) {
        // Runs on a new named thread so the network post stays off the calling thread. Any
        // exception, such as getDeviceId lacking phone-state permission, is printed and the report
        // is dropped.
        new Thread("AppCan-WidgetReport") {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) ctx
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    String wUrl = ResoureFinder.getInstance().getString(ctx, "widget_startup_report_host");
                    // The URL is the "widget_startup_report_host" resource plus
                    // "/widgetStartup/postData/" plus a soft token derived from the widget's
                    // appkey.
                    String url = wUrl
                            + "/widgetStartup/postData/"
                            + AnalyticsUtility
                                    .getWidgetSoftToken(ctx, data.m_appkey);
                    // The fields in order are 4, appId, widgetName, version, channel, model,
                    // "Android "+release, device ID, resolution, operator, network type, time, the
                    // appId/appkey MD5, 0, MAC, serial and IMSI, separated by ';'.
                    StringBuffer sb = new StringBuffer();
                    sb.append(4);
                    sb.append(";");
                    sb.append(data.m_appId);
                    sb.append(";");
                    sb.append(data.m_widgetName);
                    sb.append(";");
                    sb.append(data.m_ver);
                    sb.append(";");
                    sb.append(data.m_channelCode);
                    sb.append(";");
                    sb.append(Build.MODEL);//设备机型
                    sb.append(";");
                    sb.append("Android ");//设备系统
                    sb.append(Build.VERSION.RELEASE);//系统版本
                    sb.append(";");
                    sb.append(telephonyManager.getDeviceId());//设备号
                    sb.append(";");
                    sb.append(AnalyticsUtility.getDeviceResolution(ctx));//设备分辨率
                    sb.append(";");
                    sb.append(AnalyticsUtility.getMobileOperatorName(ctx));//设备网络运营商
                    sb.append(";");
                    sb.append(AnalyticsUtility.getNetName(ctx));//设备联网方式
                    sb.append(";");

                    // 上报当前时间
                    sb.append(AnalyticsUtility.getNowTime());
                    sb.append(";");

                    // 计算md5
                    String md5 = AnalyticsUtility.getAppIdAppKeyMD5(data.m_appId, data.m_appkey);
                    sb.append(md5);
                    sb.append(";");

                    // 上报启动类型
                    sb.append(0);
                    sb.append(";");

                    // mac
                    String macAddr = AnalyticsUtility.getMacAddress(ctx);
                    sb.append(macAddr);// MAC地址
                    sb.append(";");

                    // 设备序列号
                    String sn = AnalyticsUtility.getSerialNumber();
                    sb.append(sn);
                    sb.append(";");

                    // imsi
                    String imsi = AnalyticsUtility.getMobileIMSI(ctx);
                    // The last field has no trailing ';', so the body has 17 fields.
                    sb.append(imsi);// 运营商身份 imsi
                    AnalyticsHttpClient.sendPostData(sb.toString(), url, ctx);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    @Override
    public void setPushInfo(Context context, List list) {
    }
    @Override
    public void setPushState(Context context, int state) {
    }
    @Override
    public void getPushInfo(Context context, String info, String extra) {
    }
    @Override
    public void delPushInfo(Context context, List list) {
    }

}

/* Stand-in for the hybrid-app engine's EngineEventListener: the engine tells a plug-in of widget,
   window and app events through it. Only the methods this code base overrides. */
package org.sytavik.wbpalmstar.engine;

import android.content.Context;

import java.util.List;

import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public interface EngineEventListener {

    void onWidgetStart(int type, WWidgetData wd, Context ctx);

    void onWindowOpen(String fromName, String toName, String[] popNames);

    void onWindowClose(String srcName, String targetName, String[] closePopWindows, String[] openPopWindows);

    void onWindowBack(String srcName, String targetName, String[] closePopWindows, String[] openPopWindows);

    void onWindowForward(String srcName, String targetName, String[] closePopWindows, String[] openPopWindows);

    void onPopupOpen(String name, String popName);

    void onPopupClose(String name);

    void onAppResume(String resumeName, String mainName, String[] popName);

    void onAppPause(String src, String mainName, String[] popName);

    void onAppStart(String widgetName);

    void onAppStop();

    void onOther(int type, Object data);

    void setPushInfo(Context context, List list);

    void setPushState(Context context, int state);

    void getPushInfo(Context context, String info, String extra);

    void delPushInfo(Context context, List list);
}

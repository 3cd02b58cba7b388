/* Stand-in for the hybrid-app engine's WWidgetData: what the engine knows of a widget (app). */
package org.sytavik.wbpalmstar.widgetone.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

public class WWidgetData implements Parcelable {

    public String m_appId;
    public String m_appkey;
    public String m_widgetName;
    public String m_ver;
    public String m_channelCode;
    /** The widget's folder, ending in "/". */
    public String m_widgetPath;

    public WWidgetData() {
    }

    protected WWidgetData(Parcel in) {
        m_appId = in.readString();
        m_appkey = in.readString();
        m_widgetName = in.readString();
        m_ver = in.readString();
        m_channelCode = in.readString();
        m_widgetPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_appId);
        dest.writeString(m_appkey);
        dest.writeString(m_widgetName);
        dest.writeString(m_ver);
        dest.writeString(m_channelCode);
        dest.writeString(m_widgetPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WWidgetData> CREATOR = new Creator<WWidgetData>() {
        @Override
        public WWidgetData createFromParcel(Parcel in) {
            return new WWidgetData(in);
        }

        @Override
        public WWidgetData[] newArray(int size) {
            return new WWidgetData[size];
        }
    };
}

/*
 * Groups the string details of one video entry with a list of VideoSDKNetSourceUrl entries, stored
 * and returned as given. Unlike the other records here it is not Serializable. Duration is kept as
 * text, so any numeric use needs parsing by the caller.
 */
package cn.com.oblenex.venvy.domain.netsource;

import java.util.List;

public class VideoSDKNetRourceBean {
    private String domian;
    private String duration;
    private String playUrl;
    private List<VideoSDKNetSourceUrl> urls;
    private String videoId;

    public String getDomian() {
        return domian;
    }

    public String getDuration() {
        return duration;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public List<VideoSDKNetSourceUrl> getUrls() {
        return urls;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setDomian(String domian) {
        this.domian = domian;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setUrls(List<VideoSDKNetSourceUrl> urls) {
        this.urls = urls;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}

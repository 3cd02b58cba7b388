/*
 * Builds and sends the overlay's tracking events. Each public method names one event and its
 * fields, and send puts them in an ordered map and stamps it with the time from DateUtil. It then
 * signs the map with an MD5 over the app key, the map's JSON and the package name. Key, token and
 * identity are added last, and the map is posted through RequestTask without reading a reply. Each
 * method passes its exact flag straight to DateUtil.getTimeStamp.
 */
package cn.com.zalrivik.venvy.http;

import cn.com.oblenex.venvy.util.MD5Util;
import cn.com.zalrivik.venvy.util.ConfigUtil;
import cn.com.zalrivik.venvy.util.DateUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The overlay's tracking reports: playback, tag and dialog events, each a signed POST to the
 * tracking path with its "event" name and fields.
 */
public final class ConnectUtils {
    private static final String TRACK_URL = "https://overlay-api.example/api/track";

    /**
     * Enters only the token; the value sent as venvy_key is base64Key.
     */
    private final String appKey;
    private final String base64Key;
    private final String packageName;

    public ConnectUtils(String appKey, String base64Key, String packageName) {
        this.appKey = appKey;
        this.base64Key = base64Key;
        this.packageName = packageName;
    }

    public void trackStart(String videoId, String playTime, boolean exact) {
        send("start", exact, "v", videoId, "time", playTime);
    }

    public void trackPause(String videoId, String playTime, boolean exact) {
        send("pause", exact, "v", videoId, "time", playTime);
    }

    public void trackRelease(String videoId, String playTime, boolean exact) {
        send("release", exact, "v", videoId, "time", playTime);
    }

    public void trackSeek(String videoId, String playTime, String duration, boolean exact) {
        send("seek", exact, "v", videoId, "time", playTime, "duration", duration);
    }

    public void trackTagClick(String tagId, boolean exact) {
        send("tagClick", exact, "tagId", tagId);
    }

    public void reportVideo(String videoId, boolean exact) {
        send("video", exact, "v", videoId);
    }

    public void reportTagShow(String tagId, boolean exact) {
        send("tagShow", exact, "tagId", tagId);
    }

    public void reportLinkClick(String videoId, String tagId, String dgId, boolean exact) {
        send("linkClick", exact, "v", videoId, "tagId", tagId, "dgId", dgId);
    }

    public void trackDismiss(String videoId, String tagId, String dgId, String stay, boolean exact) {
        send("dismiss", exact, "v", videoId, "tagId", tagId, "dgId", dgId, "stay", stay);
    }

    /**
     * Signs the event and its name/value pairs as the overlay requests are signed: the token
     * covers the fields before it.
     */
    private void send(String event, boolean exact, String... pairs) {
        // Insertion order puts the event first, then the fields, then utctime, in the map whose
        // JSON is signed.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("event", event);
        // Reads the pairs two at a time as name then value, e.g. ("v","12","time","30") gives v=12
        // and time=30. A trailing name without a value is dropped, and a repeated name keeps its
        // last value.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        // The same timestamp goes into the signed map and into the identity.
        String utcTime = DateUtil.getTimeStamp(exact);
        map.put("utctime", utcTime);
        String token = MD5Util.vvcommontokenencryption(appKey, DateUtil.mapToJson(map), packageName);
        // These three are added after the token is made, so the token does not cover them.
        map.put("venvy_key", base64Key);
        map.put("venvy_token", token);
        // The identity is the timestamp followed by the process's device id.
        map.put("venvy_identity", utcTime + ConfigUtil.getDeviceId());
        // No reply is read; setHandler queues the request.
        RequestTask.post(TRACK_URL, map).setHandler(null);
    }
}

/*
 * Sends a signed vote POST when a dialog item is chosen, adding the overlay's current mTagId and
 * mVideoId, and hands the reply to VoteResponseHandler.
 */
package cn.com.zalrivik.venvy.overlay;

import cn.com.oblenex.venvy.util.MD5Util;
import cn.com.zalrivik.venvy.http.RequestTask;
import cn.com.zalrivik.venvy.dialog.ItemActionListener;
import cn.com.zalrivik.venvy.util.ConfigUtil;
import cn.com.zalrivik.venvy.util.DateUtil;

import java.util.LinkedHashMap;
import java.util.Map;

final class VoteSubmitter implements ItemActionListener {
    final VideoOverlayView overlay;

    VoteSubmitter(VideoOverlayView overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void onItemAction(String dgId, String optionId) {
        Map<String, String> map = new LinkedHashMap<>();
        String utcTime = DateUtil.getTimeStamp(overlay.mSystemTimeOut);
        String identity = utcTime + ConfigUtil.getDeviceId();
        map.put("dgId", dgId);
        map.put("optionId", optionId);
        map.put("tagId", overlay.mTagId);
        map.put("videoId", overlay.mVideoId);
        map.put("utctime", utcTime);
        // The token covers only the five vote fields. The key, token and identity entries are
        // added after it, and LinkedHashMap keeps the put order.
        String json = DateUtil.mapToJson(map);
        // Uses the static key and page name from VideoOverlayView, so setVenvyKey and
        // setVenvyPageName must have run first.
        String token = MD5Util.vvcommontokenencryption(VideoOverlayView.mAppKey, json, VideoOverlayView.mPackage);
        map.put("venvy_key", VideoOverlayView.mBase64AppKey);
        map.put("venvy_token", token);
        map.put("venvy_identity", identity);
        RequestTask.post("https://overlay-api.example/api/dgs/vote", map).setHandler(new VoteResponseHandler(this));
    }
}

/*
 * Handles the video-id lookup; empty responses are ignored. On status 0 it stores the returned _id
 * in mVideoId and uses it to start the tag and chat requests and a video report. On status 103 it
 * sets mSystemTimeOut and repeats the lookup with mSaveUri while mAgainHttpNum is at most 2;
 * starting from 0, that allows three retries.
 */
package cn.com.zalrivik.venvy.overlay;

import android.text.TextUtils;

import cn.com.zalrivik.venvy.http.ResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回值为视频id回调
 */
final class VideoIdCallback extends ResultHandler {

    final VideoOverlayView player;

    VideoIdCallback(VideoOverlayView player_){

       player = player_;
    }

    @Override
    public final void onResult(String result) {
        if(!TextUtils.isEmpty(result)) try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.optInt("status");
            if (status == 0) {
                JSONObject resultJSON = jsonObject.optJSONObject("msg");
                player.mVideoId = resultJSON.optString("_id");
                player.onTagConnectServerJsonHttp(player.mVideoId);
                player.onChatConnectServerJsonHttp(player.mVideoId);
                player.mConnectUtils.reportVideo(player.mVideoId, player.mSystemTimeOut);
            } else if (status == 103) {
                if (player.mAgainHttpNum <= 2) {
                    player.mAgainHttpNum++;
                    // mSystemTimeOut is passed to DateUtil.getTimeStamp and to the report calls,
                    // so the retry and later requests use it.
                    player.mSystemTimeOut = true;
                    if (player.mSaveUri != null) {
                        player.onTellServerJsonHttp(player.mSaveUri.toString());
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

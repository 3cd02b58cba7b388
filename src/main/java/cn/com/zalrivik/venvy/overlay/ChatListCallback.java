/*
 * Handles a chat-list response. On status 0 it counts the page as fetched, records the total, and
 * appends the parsed bubbles to the shared mChatDatas list. It starts the chat display when the
 * first non-empty page arrives, and fetches again while the total exceeds 1000 per page fetched so
 * far. Any exception, including a missing status or a non-numeric total, is printed and the
 * response is dropped.
 */
package cn.com.zalrivik.venvy.overlay;

import java.util.List;

import cn.com.zalrivik.venvy.data.config.Detail;
import cn.com.zalrivik.venvy.data.config.Settings;
import cn.com.zalrivik.venvy.http.ResultHandler;
import cn.com.zalrivik.venvy.util.JsonParser;

import org.json.JSONObject;

/**
 * 弹幕信息
 */
final class ChatListCallback extends ResultHandler {

    final VideoOverlayView player;

    ChatListCallback(VideoOverlayView player_){

        player = player_;
    }

    @Override
    public final void onResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // 错误状态码
            int status = jsonObject.getInt("status");
            if (status == 0) {
                // The count rises before the check below, so after the first page mChatHttpNum is
                // 1.
                player.mChatHttpNum++;
                // 解析json数据
                Settings setting = JsonParser.parseCommentResult(result);
                // 弹幕总数
                player.mChatTotal = Integer.valueOf(setting.getSection().getTotal());
                List<Detail> list = setting.getSection().getItems();
                if (list != null && list.size() > 0) {
                    // One scheduler shows the whole list: it is started by the first bubbles only.
                    boolean started = player.mChatDatas.size() > 0;
                    player.mChatDatas.addAll(list);
                    if (!started) {
                        player.openShowChat();
                    }
                }
                // Example: a total of 2500 fetches again after page one (2500 > 1000) and page two
                // (2500 > 2000), but stops after page three (2500 > 3000 fails).
                if (player.mChatTotal > player.mChatHttpNum * 1000) {
                    player.onChatConnectServerJsonHttp(player.mVideoId);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Sends a typed chat bubble, and does nothing without mCurrentListener. It notifies
 * mSendChatListener and starts the chat display if the shared list is empty. It then appends a
 * local Detail at the current playback position, so ChatScheduler shows the bubble without waiting
 * for the server. Finally it posts the bubble with a signed parameter map to the chat endpoint.
 */
package cn.com.zalrivik.venvy.overlay;

import cn.com.oblenex.venvy.util.MD5Util;
import cn.com.zalrivik.venvy.http.RequestTask;
import cn.com.zalrivik.venvy.data.config.Detail;
import cn.com.zalrivik.venvy.util.ConfigUtil;
import cn.com.zalrivik.venvy.util.DateUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 实现弹幕发送
 */
final class ChatSender implements ChatInput {

	// 外部类对象
	final VideoOverlayView player;

	ChatSender(VideoOverlayView player_){

		player = player_;
	}

	/**
	 * 发送弹幕
	 */
	@Override
	public final void onSend(String content) {
		if(player.mCurrentListener == null) {
			/* lack of MediaController Interface */
			return;
		}

		if (player.mSendChatListener != null) {
			player.mSendChatListener.onSendChat(content);
		}
		// This check comes before the add below; once the bubble is added, the list is no longer
		// empty.
		if(player.mChatDatas.size() == 0){
			player.openShowChat();
		}
		Detail detail = new Detail();
		detail.setTitle(content);
		// The time holds the playback position as a decimal string; ChatScheduler parses it
		// back as the start time.
		detail.setTime(String.valueOf(player.mCurrentListener.getCurrentPosition()));
		detail.setAvatar(player.mResChatImage[ConfigUtil.getChatImageIndex()]);
		player.mChatDatas.add(detail);
		// A LinkedHashMap iterates in insertion order, so the four fields reach mapToJson as time,
		// title, utctime, v.
		Map<String,String> map = new LinkedHashMap<String,String>();
		final String timeStamp = DateUtil.getTimeStamp(player.mSystemTimeOut);
		final long nonce = ConfigUtil.getNonce();
		final String identity = timeStamp + nonce;
		map.put("time", String.valueOf(player.mCurrentListener.getCurrentPosition()));
		map.put("title", content);
		map.put("utctime", timeStamp);
		map.put("v", player.mVideoId);
		// The token is computed over the four fields only; key, token and identity are added after
		// it.
		final String venvyToken = MD5Util.vvcommontokenencryption(VideoOverlayView.mAppKey, DateUtil.mapToJson(map), VideoOverlayView.mPackage);
		map.put("venvy_key", VideoOverlayView.mBase64AppKey);
		map.put("venvy_token", venvyToken);
		map.put("venvy_identity", identity);
		// The reply goes to SendChatCallback, which ignores it.
		RequestTask.post("http://chat.example/api/bubbles",map).setHandler(new SendChatCallback(this));
	}
}

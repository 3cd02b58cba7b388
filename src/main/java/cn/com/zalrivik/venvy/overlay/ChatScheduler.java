/*
 * Background loop that reads the playback position about every 20 ms while mExit is false, and
 * walks the shared mChatDatas list to decide which bubbles appear. A bubble whose window contains
 * the position is flagged shown and posted once to mHander as an add message. Leaving the window
 * clears the flag, so the bubble is posted again if playback returns to it.
 */
package cn.com.zalrivik.venvy.overlay;

import android.os.Message;

import cn.com.zalrivik.venvy.data.config.Detail;

/**
 * 添加或移除弹幕任务
 *
 */
final class ChatScheduler implements Runnable {

	// 外部类对象
	final VideoOverlayView player;

	ChatScheduler(VideoOverlayView player_){

		player = player_;
	}

	/*
	 * 运行线程
	 */
	@Override
	public final void run() {
		if(player.mCurrentListener == null) {
			/* lack of MediaController Interface */
			return;
		}
		// 死循环
		while(!player.mExit) {
			try {
				//系统当前播放时间
				long playCurrentPosition = player.mCurrentListener.getCurrentPosition();
				// The size is read once per pass, so bubbles appended during a pass are picked up
				// on the next one.
				int count = player.mChatDatas.size();
				for(int i = 0;i < count;i++){
					Detail detail = player.mChatDatas.get(i);
					Detail nextDetail = null;
					if(i < count -1){
						 nextDetail = player.mChatDatas.get(i+1);
					}
					if(detail!=null){
						double start = Double.valueOf(detail.getTime());
						double next = 0;
						if(nextDetail!=null){
							next = Double.valueOf(nextDetail.getTime());
						}
						// Every chat message is visible for a fixed 3000 ms window starting at its
						// time.
						double end = start + 3*1000;
						//当前时间在开始与结束之间
						if(start <= playCurrentPosition && end >= playCurrentPosition){
							if(!detail.isShown()) {
								detail.setShown(true);
								Message message = new Message();
								message.obj = detail;
								// 最后一条或与下一条间隔超过3秒时延时隐藏
								if(i == count -1 ){
									message.what = VideoOverlayView.ADD_CHAT_LAST_VIEW;
								}else if(nextDetail == null || next - start <= 3 * 1000){
									message.what = VideoOverlayView.ADD_CHAT_VIEW;
								}else{
									message.what = VideoOverlayView.ADD_CHAT_LAST_VIEW;
								}
								player.mHander.sendMessage(message);
							}
						}else {
							if(detail.isShown()){
								detail.setShown(false);
							}
						}
					}
				}
				// An exception, such as a non-numeric time, is printed, skips this sleep, and the
				// loop runs again.
				Thread.sleep(20);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}

package cn.com.zalrivik.venvy.overlay;

import android.os.Bundle;
import android.os.Message;

import cn.com.zalrivik.venvy.data.overlay.Overlay;
import cn.com.zalrivik.venvy.data.overlay.Widget;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 实现标签显示和隐藏
 */
final class TagScheduler implements Runnable {

	// 外部类对象
	final VideoOverlayView player;
	// tag对象列
	private final List<TagItem> mTags;

	/**
	 * The list is held by reference and re-read on every pass.
	 */
	TagScheduler(VideoOverlayView player_,List<TagItem> list){

		player = player_;
		mTags = list;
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
			// Any exception, such as a non-numeric time, is logged and the loop retries after
			// no sleep on that pass.
			try {
				//当前播放时间
				long playCurrentPosition = player.mCurrentListener.getCurrentPosition();
				// tag对象列表
				int size = mTags.size();
				for(int i = 0;i < size;i++) {
					//播放方式类型珍珠标签
					Widget widget = mTags.get(i).getTagItem();
					double start = 0;
					double end = 0;
					//点的集合
					List<Overlay> dots = new ArrayList<Overlay>();
					// With a dot path, the tag lives from the first dot's time to the last
					// dot's time, both in playback milliseconds.
					if(widget.getItems() != null && widget.getItems().size() > 0) {
						dots.addAll(widget.getItems());
						//点的总数
						int num = dots.size();
						//开始时间
						start = Double.valueOf(dots.get(0).getTime());
						//最后时间
						end = Double.valueOf(dots.get(num - 1).getTime());
					} else if (widget.getDotUser()!=null){
						dots.add(widget.getDotUser());
						start = Double.valueOf(dots.get(0).getTime());
						// For a single dot, the end is its time plus its duration, e.g. time
						// 2000 and duration 3000 give 2000 to 5000.
						end = start + Double.valueOf(dots.get(0).getDuration());
                   }
					// A zero end falls back to 5000, so a tag with start 0 and no duration is
					// shown for the first five seconds.
					if(end == 0) {
						end = VideoOverlayView.DEFAULT_SHOW_TIME;
					}
					//显示类型
					int showType = widget.getAutoHidden();
					TagItem item = mTags.get(i);
                    int type = item.getTagType();
					if(start <= playCurrentPosition && end >= playCurrentPosition) {
						// The shown flag makes each show or hide message fire once per transition
						// instead of every 20 ms.
						if(!widget.isShown()) {
							widget.setShown(true);
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putString("tagId", widget.getId());
							data.putDouble("x",Double.valueOf(dots.get(0).getX()));
							data.putDouble("y",Double.valueOf(dots.get(0).getY()));
							data.putInt("type", type);
							data.putSerializable("dots", (Serializable)dots);
							msg.setData(data);
							// Show type 0 goes to the icon-only layout (ADD_/DELETE_TAG_SHOW_VIEW); any
							// other type goes to the titled layout (ADD_/DELETE_TAG_HIDE_VIEW).
							if(showType == 0) {
								//添加显示
								msg.obj = item;
								msg.what = VideoOverlayView.ADD_TAG_SHOW_VIEW;
								player.mHander.sendMessage(msg);
							} else {
								//带有文字显示
								msg.obj = item;
								data.putString("title", widget.getTitle());
								msg.what = VideoOverlayView.ADD_TAG_HIDE_VIEW;
								player.mHander.sendMessage(msg);
							}
						}
					} else {
						if(widget.isShown()) {
							widget.setShown(false);
							Message msg = new Message();
							msg.obj = item;
							if(showType == 0) {

								//隐藏
								msg.what = VideoOverlayView.DELETE_TAG_SHOW_VIEW;
								player.mHander.sendMessage(msg);

							} else {

								//隐藏
								msg.what = VideoOverlayView.DELETE_TAG_HIDE_VIEW;
								player.mHander.sendMessage(msg);

							}
						}
					}
				}
				// Polls about 50 times a second until mExit is set.
				Thread.sleep(20);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}

/*
 * Runs on the handler's thread and applies the add and remove messages that TagScheduler and
 * ChatScheduler post through mHander. Tag messages add or remove a TagItem in one of two chain
 * layouts. An added tag is placed from fractional coordinates scaled to the render view and
 * animated along its dot path. Chat messages build a ChatView bubble on mShowTagLayout. The view
 * is held weakly, so messages that arrive after it is collected are ignored.
 */
package cn.com.zalrivik.venvy.overlay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.zalrivik.venvy.data.overlay.Overlay;
import cn.com.zalrivik.venvy.data.config.Detail;
import cn.com.zalrivik.venvy.animation.Animator;
import cn.com.zalrivik.venvy.animation.AnimatorChain;
import cn.com.zalrivik.venvy.animation.PropertyAnimator;
import cn.com.zalrivik.venvy.util.ConfigUtil;
import cn.com.zalrivik.venvy.view.ChatView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 处理标签和弹幕的显示与隐藏消息
 */
final class MessageHandler extends Handler {

	/**
	 * A weak reference keeps queued messages from holding the overlay view in memory.
	 */
	private final WeakReference<VideoOverlayView> playerRef;

	public MessageHandler(VideoOverlayView player) {
		playerRef = new WeakReference<VideoOverlayView>(player);
	}

	/*
	 * 接收消息进行处理
	 */
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		VideoOverlayView player = playerRef.get();
		// 宿主为空或activity为空
		if((player == null) || (player.getContext() == null)) {
			return;
		}
		Bundle bundle = null;
		TagItem item = null;
		switch(msg.what) {
			//显示图标
			case VideoOverlayView.ADD_TAG_SHOW_VIEW:
				item = (TagItem) msg.obj;
				player.mShowChainLayout.addView(item);
				bundle = msg.getData();
				double x = bundle.getDouble("x");
				double y = bundle.getDouble("y");
				// Coordinates arrive as fractions of the render view; for example, x 0.25 on a
				// width of 1280 places the tag at 320 px.
				x = x * player.mRenderViewWidth;
				y = y * player.mRenderViewHigth;
				player.updateTagLocation(item,bundle.getInt("type"),(int)x,(int)y);
				// At least two dots are needed to animate, one segment for each consecutive pair;
				// three dots give two segments.
				List<Overlay> points = (List<Overlay>)msg.getData().getSerializable("dots");
				if(points != null && points.size()>1){
					List<Animator> animatorList = new ArrayList<Animator>();
					AnimatorChain animatorChain=new AnimatorChain();
					int size = points.size();
					for(int i=0;i< size;i++){
						double xp = Double.valueOf(points.get(i).getX());
						double yp = Double.valueOf(points.get(i).getY());
						xp = xp * player.mRenderViewWidth;
						yp = yp * player.mRenderViewHigth;
						double startTime = Double.valueOf(points.get(i).getTime());
						// The last dot has no following dot, so it adds no segment.
						if(i+1 == size){
							//完成
						}else{
							double xe = Double.valueOf(points.get(i+1).getX());
							double ye = Double.valueOf(points.get(i+1).getY());
							xe = xe * player.mRenderViewWidth;
							ye = ye * player.mRenderViewHigth;
							// Segment duration is the absolute time difference, e.g. dots at
							// 1000 and 2500 give 1500 ms.
							long time = Math.round(Math.abs(Double.valueOf(points.get(i+1).getTime()) - startTime));
							// The tag was placed at the first dot, so it moves by the offsets from there.
							PropertyAnimator animatorX = PropertyAnimator.ofFloat(item, "translationX",  (int)(xp - x),(int)(xe - x)).setDuration(time);
							// Example: with the tag placed at y 100 px, a segment from 100 to 300
							// px moves translationY from 0 to 200.
							PropertyAnimator animatorY = PropertyAnimator.ofFloat(item, "translationY",  (int)(yp - y),(int)(ye - y)).setDuration(time);
							// X and Y play together over each segment; the segments play in turn.
							AnimatorChain segment = new AnimatorChain();
							segment.play(animatorX).with(animatorY);
							animatorList.add(segment);
						}
					}
					animatorChain.playSequentially(animatorList);
					animatorChain.start();
				}
				// The show is reported after the tag is placed, whether or not it animates.
				String tagIdBanner = msg.getData().getString("tagId");
				player. mConnectUtils.reportTagShow(tagIdBanner, player.mSystemTimeOut);
				break;
			//显示文字跟图标
			case VideoOverlayView.ADD_TAG_HIDE_VIEW:
				item = (TagItem)msg.obj;
				// The titled tag goes to mHideChainLayout, and DELETE_TAG_HIDE_VIEW removes it
				// from the same layout.
				player.mHideChainLayout.addView(item);
				bundle = msg.getData();
				x = bundle.getDouble("x");
				y = bundle.getDouble("y");
				x = x * player.mRenderViewWidth;
				y = y * player.mRenderViewHigth;
				int type = bundle.getInt("type");
				String title = bundle.getString("title");
				// Titles map to showWindmillText as follows: type 1 uses 0, type 2 uses 3, type 3
				// uses 2, and types 4 and 5 use 4. A titled tag of any other type shows no text.
				// An empty title shows the fixed prompt with 4.
				if(!TextUtils.isEmpty(title)){
					if(type == 1){
						player.mShowTagLayout.showWindmillText(0,title);
					}else if(type == 2){
						player.mShowTagLayout.showWindmillText(3,title);
					}else if(type == 3){
						player.mShowTagLayout.showWindmillText(2,title);
					}else if(type == 4 || type == 5){
						player.mShowTagLayout.showWindmillText(4,title);
					}
				}else{
					player.mShowTagLayout.showWindmillText(4,"触动屏幕，发现精彩");
				}
				player.updateTagLocation(item,type,(int)x,(int)y);
				// Same path animation as the icon-only case, built from the x and y scaled above.
				points = (List<Overlay>)msg.getData().getSerializable("dots");
				if(points != null && points.size()>1) {
					List<Animator> animatorList = new ArrayList<Animator>();
					AnimatorChain animatorChain=new AnimatorChain();
					int size = points.size();
					for(int j=0;j< size;j++){
						double xp = Double.valueOf(points.get(j).getX());
						double yp = Double.valueOf(points.get(j).getY());
						xp = xp * player.mRenderViewWidth;
						yp = yp * player.mRenderViewHigth;
						double startTime = Double.valueOf(points.get(j).getTime());
						if(j+1 == size){
                            //完成
						}else{
							double xe = Double.valueOf(points.get(j+1).getX());
							double ye = Double.valueOf(points.get(j+1).getY());
							xe = xe * player.mRenderViewWidth;
							ye = ye * player.mRenderViewHigth;
							long time = Math.round(Math.abs(Double.valueOf(points.get(j+1).getTime()) - startTime));
							PropertyAnimator animatorX = PropertyAnimator.ofFloat(item, "translationX",  (int)(xp - x),(int)(xe - x)).setDuration(time);
							PropertyAnimator animatorY = PropertyAnimator.ofFloat(item, "translationY",  (int)(yp - y),(int)(ye - y)).setDuration(time);
							AnimatorChain segment = new AnimatorChain();
							segment.play(animatorX).with(animatorY);
							animatorList.add(segment);
						}
					}
					animatorChain.playSequentially(animatorList);
					animatorChain.start();
				}
				String tagId = msg.getData().getString("tagId");
				player.mConnectUtils.reportTagShow(tagId, player.mSystemTimeOut);
				break;
			//隐藏图标
			case VideoOverlayView.DELETE_TAG_SHOW_VIEW:
				item = (TagItem)msg.obj;
				player.mShowChainLayout.removeView(item);
				break;
			//隐藏文字跟图标
			case VideoOverlayView.DELETE_TAG_HIDE_VIEW:
				item = (TagItem)msg.obj;
				player.mHideChainLayout.removeView(item);
				break;
			//显示弹幕
			case VideoOverlayView.ADD_CHAT_VIEW:
				Detail chatData = (Detail)msg.obj;
				// The avatar is set again here from mResChatImage, replacing any avatar set when
				// the Detail was created.
				chatData.setAvatar(player.mResChatImage[ConfigUtil.getChatImageIndex() ]);
				ChatView chatview = new ChatView(player.mContext,chatData);
				player.mShowTagLayout.addBubble(chatview);
				break;
			//显示弹幕并延时隐藏
			case VideoOverlayView.ADD_CHAT_LAST_VIEW:
				Detail lastChatData = (Detail)msg.obj;
				lastChatData.setAvatar(player.mResChatImage[ConfigUtil.getChatImageIndex() ]);
				ChatView lastChatView = new ChatView(player.mContext,lastChatData);
				player.mShowTagLayout.addBubble(lastChatView);
				// Each last-kind bubble posts its own hide task, so several can be pending at
				// once.
				player.mHander.postDelayed(new HideBubblesTask(this,player),3000);
				break;
			//隐藏标签布局
			case VideoOverlayView.DELETE_CHAT_VIEW:
				// Does the same refresh as HideBubblesTask, but immediately.
				player.mShowTagLayout.refreshBubbles();
				break;
			default:
				break;
		}
	}
}

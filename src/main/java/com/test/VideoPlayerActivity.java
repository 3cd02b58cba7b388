/*
 * Plays a video whose URL, start time, title and fee flag come from the launching Intent, with a
 * loading overlay and a buffering percentage. onCreate binds the layout views by resource name,
 * reads the extras and registers player listeners that update those views and the controller. It
 * then configures the video view and sets the source last. On Back, it returns the current
 * playback position to the caller as a string extra and closes.
 */
package com.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.com.oblenex.venvy.param.JjVideoView;
import cn.com.oblenex.venvy.param.OnJjBufferCompleteListener;
import cn.com.oblenex.venvy.param.OnJjBufferStartListener;
import cn.com.oblenex.venvy.param.OnJjBufferingUpdateListener;
import cn.com.oblenex.venvy.param.OnJjOpenStartListener;
import cn.com.oblenex.venvy.param.OnJjOpenSuccessListener;
import cn.com.oblenex.venvy.param.OnJjSeekCompleteListener;
import cn.com.oblenex.venvy.widget.UserMediaContoller;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

public class VideoPlayerActivity extends Activity {
	private static final String TAG = VideoPlayerActivity.class
			.getSimpleName();
	/**
	 * Static, so the view of the most recently created activity stays reachable from other code;
	 * it is assigned in onCreate.
	 */
	public static JjVideoView mVideoView;//相当于mediaplayer
	private View mLoadView;//加载界面
	private TextView mLoadText;//加载文本
	private View mLoadBufferView;//缓冲界面
	private TextView mLoadBufferTextView;//加载百分比文本
	private UserMediaContoller controller;//控制器
	
	private String url = "";//视频路径
	private String position = "0";//播发进度
	/**
	 * Parsed from the ISFEE extra and handed to the controller only after the video opens.
	 */
	private long isFee  = 0;//是否是收费资源  1是 0否
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutInt = EUExUtil.getResLayoutID("lemon_activity_videojj");
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutInt);
		mVideoView = (JjVideoView) findViewById(EUExUtil.getResIdID("video"));
		mLoadView = findViewById(EUExUtil.getResIdID("sdk_ijk_progress_bar_layout"));
		mLoadText = (TextView) findViewById(EUExUtil.getResIdID("sdk_ijk_progress_bar_text"));
		mLoadBufferView = findViewById(EUExUtil.getResIdID("sdk_load_layout"));
		mLoadBufferTextView = (TextView) findViewById(EUExUtil.getResIdID("sdk_sdk_ijk_load_buffer_text"));
		controller = (UserMediaContoller) findViewById(EUExUtil
				.getResIdID("main_controller"));
		controller.setVideoView(this, mVideoView);
		//从启动Intent获取参数
		url = getIntent().getStringExtra("URL");
		position = getIntent().getStringExtra("TIME");
		final String fileName = getIntent().getStringExtra("TITLE");
		// A missing or non-numeric ISFEE extra makes Long.parseLong throw, which aborts onCreate;
		// the TIME extra parsed below behaves the same.
		isFee = Long.parseLong(getIntent().getStringExtra("ISFEE"));
		/** 设置视频名字 */
		controller.setFileName(fileName);
		/** 设置缓冲 */
		mVideoView.setMediaBufferingView(mLoadBufferView);
		mVideoView.setOnJjOpenStart(new OnJjOpenStartListener() {
			@Override
			public void onJjOpenStart(String opentime) {
				// Shows the string the player passes at open start in the loading text.
				mLoadText.setText(opentime);
			}
		});
		// Seek-bar setup with the fee flag is deferred until the media has opened, at the same
		// moment the loading overlay is hidden.
		mVideoView.setOnJjOpenSuccess(new OnJjOpenSuccessListener() {
			@Override
			public void onJjOpenSuccess() {
				mLoadView.setVisibility(View.GONE);
				controller.initProSeekDate(isFee);
			}
		});
		
		mVideoView.setOnJjBufferStart(new OnJjBufferStartListener() {
			@Override
			public void onJjBufferStartListener(int position) {
				Log.i(TAG, "onJjBufferStartListener"+position);
			}
		});
		
		mVideoView.setOnJjBufferingUpdateListener(new OnJjBufferingUpdateListener() {
			@Override
			public void onJjBufferingUpdate(int percent) {
				Log.i(TAG, "onJjBufferingUpdate"+percent);
				// Updates only while the buffering view is shown, and reads the percentage from
				// the view itself rather than the callback argument.
				if(mLoadBufferView.getVisibility()==View.VISIBLE){
					mLoadBufferTextView.setText(String.valueOf(mVideoView.getBufferPercentage())+"%");
				}
			}
		});
		mVideoView.setOnJjBufferComplete(new OnJjBufferCompleteListener() {
			@Override
			public void onJjBufferCompleteListener(int position) {
				Log.i(TAG, "onJjBufferCompleteListener"+position);
			}
		});
		
		mVideoView.setOnJjSeekCompleteListener(new OnJjSeekCompleteListener() {
			@Override
			public void onJjSeekComplete() {
				Log.i(TAG, "onJjSeekComplete");
			}
		});
		mVideoView.setVideoJjAppKey("YOUR_VIDEOJJ_APP_KEY");
		mVideoView.setVideoJjPageName("org.sytavik.wbpalmstar.widgetone.uex11329562");
		mVideoView.setVideoJjType(3); 
		// The start position is parsed from TIME, so "0" starts at the beginning; setResourceVideo
		// comes after all settings.
		mVideoView.setVideoJjSeekToTime(Long.parseLong(position));
		mVideoView.setResourceVideo(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {//返回退出
			// The reply Intent carries only the launching action and the position as a decimal
			// string, for example 15000 becomes "15000"; keys other than Back go to the default
			// handling.
			Intent intent = new Intent(getIntent().getAction());
			long currentPos = mVideoView.getCurrentPosition();
			intent.putExtra("result",currentPos + "");
			setResult(Activity.RESULT_OK, intent);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
}

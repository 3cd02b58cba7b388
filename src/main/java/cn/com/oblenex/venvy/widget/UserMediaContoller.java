/*
 * A FrameLayout overlay that controls a video view: it inflates a controller layout, slides its
 * top and bottom panels in and out, and turns taps, swipes, seekbar drags and key presses into
 * play/pause, seeking, volume and window-brightness changes. Timed work runs through MHandler on
 * the looper that built it: auto-hide, a progress refresh that re-posts itself about once a second
 * while the panel shows and no drag is active, and hiding of popups. setVideoView creates the
 * handler, gesture detector and views that the other methods use, so it has to run first.
 * initProSeekDate adds a background thread that pings the handler every second; once a position
 * limit is reached, playback ends and the position is returned as the activity result. The
 * activity, video view and limit state are static, so every instance shares them.
 */
package cn.com.oblenex.venvy.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cn.com.oblenex.venvy.param.JjVideoView;

import com.test.VideoPlayerActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

/**
 * 用户视频播放控制器
 */
public class UserMediaContoller extends FrameLayout {

	private static final String TAG = UserMediaContoller.class.getSimpleName();
	/**
	 * Static but assigned through this in setVideoView, so the most recent call sets it for every
	 * instance; the static handler and the limit thread read it too.
	 */
	public static VideoPlayerActivity mContext;// 显示组件窗口
	private boolean mShowing;// 控制器是否正在显示
	private boolean mDragging;// 使用者是否正在拖动进度条
	private ImageView mPlanImage;// 左右滑动屏幕显示方向转换图标
	private TextView mPlanTimeView;// 左右滑动屏幕显示快进时间
	private View mControlsLayout; // 控制器控制层
	private View mSystemInfoLayout;// 系统状态信息层
	private View mOperationVolLum;// 声音、亮度显示层
	private View mPlanVolLum;// 左右滑动屏幕时层显示
	private ImageView mVolLumBg;// 声音、亮度背景图
	private TextView mVolLumTextView;// 声音、亮度显示文本框
	private TextView mEndTime;// 影片结束时间
	private TextView mCurrentTime;// 影片当前时间
	/**
	 * Duration in ms cached by setProgress and setPlanProgress; the seekbar listener uses it to
	 * turn 0..1000 progress into a position.
	 */
	private long mDuration;// 影片播放总时长
	private SeekBar mProgress;// 视频播放进度条
	private ImageButton mBackButton;// 返回键
	private ImageButton mPauseButton;// 暂停键
	private View mMediaController;// 视频播放控制器根布局
	private ImageButton mLock;// 屏幕锁定键
	private ImageButton mDirectionView;// 屏幕方向键
	private TextView mFileName;// 视频名称
	private TextView mQualityView;
	/**
	 * Condition of the limit thread's loop; set true by initProSeekDate and false once the limit
	 * is hit.
	 */
	private static boolean isWatchingLimit;
	/**
	 * Target of a horizontal swipe in ms: startGesture seeds it from the current position, each
	 * swipe step moves it by 3000, and endGesture seeks to it.
	 */
	private long mPlanPos;// 要快进到的位置
	private Handler mHandler;
	private Animation mAnimSlideInBottom;
	private Animation mAnimSlideInTop;
	private Animation mAnimSlideOutBottom;
	private Animation mAnimSlideOutTop;
	private TextView mPopupInfoView;// 提示信息文本
	private GestureDetector mGestureDetector;// 触摸事件管理对象
	private AudioManager mAM;
	private boolean mCompleted;

	/**
	 * The running limit thread compares itself with this field each turn, so a newer thread
	 * assigned here makes the older loop exit.
	 */
	private static volatile Thread thread;

	private boolean mScreenLocked = false;
	private boolean mInstantSeeking = true;
	/**
	 * Window brightness captured at gesture start (0.01..1); vertical swipes on the left half are
	 * added relative to it.
	 */
	private float mBrightness = 0.01f;
	/**
	 * Stream volume captured at gesture start or at a volume key press; swipe changes are relative
	 * to it.
	 */
	private int mVolume = 0;
	private int mMaxVolume;
	/**
	 * Static so the static MHandler can read positions directly in the limit check.
	 */
	private static JjVideoView mVideoView;

	/**
	 * Seekbar maximum (progress is in thousandths of the duration) and also the 1000 ms refresh
	 * period; buffer percent times 10 maps onto the same 0..1000 scale.
	 */
	private static final int DEFAULT_SEEKBAR_VALUE = 1000;
	/**
	 * Used as the auto-hide delay, as the 3000 ms swipe step and as the lowest backward swipe
	 * target.
	 */
	private static final int DEFAULT_TIME_OUT = 3000;
	// 控制器长时间显示时间
	private static final int DEFAULT_LONG_TIME_SHOW = 1200000;
	private static final int MSG_FADE_OUT = 1;
	private static final int MSG_SHOW_PROGRESS = 2;
	private static final int MSG_HIDE_SYSTEM_UI = 3;
	private static final int MSG_TIME_TICK = 4;
	private static final int MSG_HIDE_OPERATION_INFO = 5;
	private static final int MSG_HIDE_OPERATION_VOLLUM = 6;
	private static final int MSG_SHOW_PROGRESS2 = 7;
	/**
	 * Passing 0 to show(int) schedules no fade-out, so the panel stays until hidden some other
	 * way.
	 */
	private static final int SHOW_TIME_CONTINUE = 0;
	private static final int TIME_TICK_INTERVAL = 1000;
	/**
	 * Playback limit in ms for the static limit check; 0 means no limit.
	 */
	private static long isFee = 0;

	/**
	 * Holds the controller through a weak reference so queued messages do not keep it alive; a
	 * message that arrives after the controller is collected is ignored.
	 */
	private static class MHandler extends Handler {
		private WeakReference<UserMediaContoller> mc;

		public MHandler(UserMediaContoller mc) {
			this.mc = new WeakReference<UserMediaContoller>(mc);
		}

		@Override
		public void handleMessage(Message msg) {
			UserMediaContoller c = mc.get();
			if (c != null) {
				long pos;
				switch (msg.what) {
				case MSG_FADE_OUT:
					c.hide();
					break;
				case MSG_SHOW_PROGRESS:
					pos = c.setProgress();
					if (!c.mDragging && c.mShowing) {
						msg = obtainMessage(MSG_SHOW_PROGRESS);
						// The delay lines the next refresh up with the next whole second of
						// playback, e.g. pos 12345 gives 1000 - 345 = 655 ms, which fires near
						// 13000.
						sendMessageDelayed(msg, DEFAULT_SEEKBAR_VALUE
								- (pos % DEFAULT_SEEKBAR_VALUE));
						c.updatePausePlay();
					}
					break;
				// Starts the once-a-second tick only while the panel is showing.
				case MSG_HIDE_SYSTEM_UI:
					if (c.mShowing) {
						sendEmptyMessageDelayed(MSG_TIME_TICK,
								TIME_TICK_INTERVAL);
					}
					break;
				case MSG_TIME_TICK:
					// The tick only re-posts itself; hide() removes the pending tick, and
					// show(int) starts it again.
					sendEmptyMessageDelayed(MSG_TIME_TICK,
							TIME_TICK_INTERVAL);
					break;
				case MSG_HIDE_OPERATION_INFO:
					c.mPopupInfoView.setVisibility(View.GONE);
					break;
				case MSG_HIDE_OPERATION_VOLLUM:
					c.mOperationVolLum.setVisibility(View.GONE);
					break;
				case MSG_SHOW_PROGRESS2:
					pos = c.setProgress();
					long position=mVideoView.getCurrentPosition();
					// 到达限定播放位置时结束播放并返回当前位置
					if (0!=isFee && position >= isFee) {
						isWatchingLimit = false;
						// The result has the same shape as the back button's result: an Intent
						// with the launching action and the position as a string under "result".
						Intent in = new Intent(mContext.getIntent().getAction());
						in.putExtra("result", position+"");
						mContext.setResult(Activity.RESULT_OK, in);
						mContext.finish();
					}
					if (!c.mDragging && c.mShowing) {
						// The repeat is queued as MSG_SHOW_PROGRESS, not MSG_SHOW_PROGRESS2, so
						// the limit check runs only on the thread's once-a-second messages; it takes
						// the place of a pending one, so the refreshes do not pile up.
						removeMessages(MSG_SHOW_PROGRESS);
						msg = obtainMessage(MSG_SHOW_PROGRESS);
						sendMessageDelayed(msg, DEFAULT_SEEKBAR_VALUE
								- (pos % DEFAULT_SEEKBAR_VALUE));
						c.updatePausePlay();
					}
					break;
				}
			}
		}
	}

	public UserMediaContoller(Context context) {
		super(context);
	}

	public UserMediaContoller(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Assigns the static activity and video view, then builds the handler, gesture detector and
	 * layout; calling it again inflates and adds another layout.
	 */
	public void setVideoView(VideoPlayerActivity context, JjVideoView videoView) {
		this.mContext = context;
		mGestureDetector = new GestureDetector(mContext, touchListener);
		mVideoView = videoView;
		initResources();
	}

	/**
	 * Keeps whatever video view was stored statically before; setProgress returns 0 while none is
	 * set.
	 */
	public void setVideoView(VideoPlayerActivity context) {
		this.mContext = context;
		mGestureDetector = new GestureDetector(mContext, touchListener);
		initResources();
	}

	/**
	 * Starts a background thread that posts message 7 (MSG_SHOW_PROGRESS2) about every second
	 * until isWatchingLimit turns false (the limit is reached), a later call replaces the thread or the
	 * screen is destroyed.
	 */
	public void initProSeekDate(long endTime) {
		// Refreshes the bar and mDuration once right away, before the first tick.
		setProgress();
		isFee = endTime;
		// isFee, isWatchingLimit and thread are static, so the limit is shared by every controller
		// instance.
		isWatchingLimit = true;
		// Captured so the loop can stop when this activity is destroyed, even if a later
		// setVideoView replaces the static mContext.
		final VideoPlayerActivity activity = mContext;
		thread = new Thread(){
		public void run() {
			while (isWatchingLimit && thread == this && !activity.isDestroyed()) {
				try {
					// An interrupt is swallowed and the loop keeps running while its condition holds.
					Thread.sleep(1000);
					// Posting from the background thread is allowed; the limit check then runs on
					// the handler's looper, where the views can be touched.
					mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS2);
				} catch (InterruptedException e) {
					
				}
			}
		};
		};

		thread.start();
	}

	private void initResources() {
		// The handler is created first because the animation listener and findViewItems set up
		// code that posts to it.
		mHandler = new MHandler(this);
		mMediaController = View.inflate(mContext, EUExUtil
				.getResLayoutID("venvy_video_media_controller_sdk"), null);
		mAM = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// Upper bound for setVolume and divisor for its percent.
		mMaxVolume = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mAnimSlideOutBottom = AnimationUtils.loadAnimation(mContext, EUExUtil
				.getResAnimID("venvy_slide_out_bottom"));
		mAnimSlideOutTop = AnimationUtils.loadAnimation(mContext, EUExUtil
				.getResAnimID("venvy_slide_out_top"));
		mAnimSlideInBottom = AnimationUtils.loadAnimation(mContext, EUExUtil
				.getResAnimID("venvy_slide_in_bottom"));
		mAnimSlideInTop = AnimationUtils.loadAnimation(mContext, EUExUtil
				.getResAnimID("venvy_slide_in_top"));
		// Only the bottom slide-out has a listener: when it ends, the whole layout is hidden, the
		// button brightness is turned off and the system-UI timer restarts at 3000 ms.
		mAnimSlideOutBottom.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mMediaController.setVisibility(View.GONE);
				showButtons(false);
				mHandler.removeMessages(MSG_HIDE_SYSTEM_UI);
				mHandler.sendEmptyMessageDelayed(MSG_HIDE_SYSTEM_UI,
						DEFAULT_TIME_OUT);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		findViewItems(mMediaController);

	}

	/**
	 * 子项初始化
	 * 
	 * @param v
	 */
	private void findViewItems(View v) {
		// Each view is looked up by resource name through EUExUtil inside the inflated layout, not
		// inside this FrameLayout, until addView below attaches it.
		mPopupInfoView = (TextView) v.findViewById(EUExUtil
				.getResIdID("sdk_ijk_show_popup_view"));
		mSystemInfoLayout = v.findViewById(EUExUtil
				.getResIdID("sdk_media_controller_panel"));
		mEndTime = (TextView) v.findViewById(EUExUtil
				.getResIdID("sdk_media_controller_time_total"));
		mCurrentTime = (TextView) v.findViewById(EUExUtil
				.getResIdID("sdk_media_controller_time_current"));
		mFileName = (TextView) v.findViewById(EUExUtil
				.getResIdID("sdk_media_controller_video_name"));
		mControlsLayout = v.findViewById(EUExUtil
				.getResIdID("sdk_media_controller_control"));
		mBackButton = (ImageButton) v.findViewById(EUExUtil
				.getResIdID("sdk_media_controller_back"));
		mBackButton.setOnClickListener(mBackListener);
		mOperationVolLum = v.findViewById(EUExUtil
				.getResIdID("sdk_media_controller_operation_volume_brightness"));
		mPlanVolLum = v.findViewById(EUExUtil
				.getResIdID("sdk_media_controller_plan_layout"));
		mPlanImage = (ImageView) v.findViewById(EUExUtil
				.getResIdID("sdk_sdk_media_controller_plan"));
		mPlanTimeView = (TextView) v.findViewById(EUExUtil
				.getResIdID("sdk_sdk_media_controller_plan_time"));
		mVolLumBg = (ImageView) v.findViewById(EUExUtil
				.getResIdID("sdk_media_controller_operation_bg"));
		mVolLumTextView = (TextView) v.findViewById(EUExUtil
				.getResIdID("sdk_media_controller_tv_volume_percentage"));
		mLock = (ImageButton) v.findViewById(EUExUtil
				.getResIdID("sdk_media_controller_video_lock"));
		mLock.setOnClickListener(mLockClickListener);
		mPauseButton = (ImageButton) v.findViewById(EUExUtil
				.getResIdID("sdk_media_controller_play_pause"));
		mPauseButton.setOnClickListener(mPauseListener);

		mProgress = (SeekBar) v.findViewById(EUExUtil
				.getResIdID("sdk_media_controller_seek"));
		mProgress.setOnSeekBarChangeListener(mSeekListener);
		// With a max of 1000 the thumb moves in steps of 0.1% of the duration.
		mProgress.setMax(DEFAULT_SEEKBAR_VALUE);

		mDirectionView = (ImageButton) v.findViewById(EUExUtil
				.getResIdID("sdk_media_controller_direction"));
		mDirectionView.setOnClickListener(mDirectionListener);

		mQualityView = (TextView) v.findViewById(EUExUtil
				.getResIdID("sdk_media_controller_video_mass"));
		// Attaches the inflated controller as the only child added here.
		addView(mMediaController);
	}

	/**
	 * 触摸事件管理对象
	 */
	SimpleOnGestureListener touchListener = new SimpleOnGestureListener() {
		// 单击事件
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Toggles the panel; hide() leaves it showing while the video is paused.
			if (mShowing) {
				Log.i("UserMedia", "隐藏");
				hide();
			} else {
				Log.i("UserMedia", "显示");
				show();
			}
			return false;
		};

		// 双击事件
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Does nothing while locked; when playing, it shows the panel with no fade-out before
			// pausing, so the paused state stays visible.
			if (!mScreenLocked) {
				if (mVideoView.isPlaying()) {

					show(SHOW_TIME_CONTINUE);
					mVideoView.pause();
				} else {
					mVideoView.resume();
				}
			}
			return false;
		}

		// 滑动
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// e1 is the gesture's down event, so volume and brightness are measured from the start
			// point, while distanceX/Y are the deltas since the previous scroll callback.
			float oldX = e1.getX(), oldY = e1.getY();// 第一次触摸按下坐标
			int y = (int) e2.getY();// 当前触摸y坐标
			Display disp = mContext.getWindowManager().getDefaultDisplay();
			int windowWidth = disp.getWidth();// 当前屏幕宽度
			int windowHeight = disp.getHeight();// 当前屏幕高度
			if (!mScreenLocked) {
				// A mostly vertical drag on the right half sets volume from the total drag, e.g.
				// height 1000, max 15, start volume 5, finger 200 px higher: 0.2 * 15 = 3, giving
				// 8; the int cast truncates toward zero.
				if (oldX > windowWidth / 2 && Math.abs(distanceY) > 2
						&& Math.abs(distanceX) < 1) {
					// 调节音量
					int volume = (int) ((oldY - y) / windowHeight * mMaxVolume)
							+ mVolume;
					setVolume(volume);
				} else if (oldX < windowWidth / 2 && Math.abs(distanceY) > 2
						&& Math.abs(distanceX) < 1) {
					// 调节亮度
					setBrightness(mBrightness
							+ (oldY - y) / windowHeight);
					// Reads the value back after clamping so the popup shows what was applied.
					setBrightnessScale(mContext.getWindow().getAttributes().screenBrightness);
				} else if (distanceX > 2 && Math.abs(distanceY) < 2) {
					// 快退
					setBackwardPlan();
				} else if (distanceX < -2
						&& Math.abs(distanceY) < 2) {
					// 快进
					setForwardPlan();
				}
			}
			return false;
		}

	};

	/**
	 * 视频播放进度条管理对象
	 */
	private OnSeekBarChangeListener mSeekListener = new OnSeekBarChangeListener() {
		// Keeps the panel up for an hour while dragging and stops the refresh loop so it does not
		// move the thumb; setProgress also returns early while mDragging is set.
		public void onStartTrackingTouch(SeekBar bar) {
			mDragging = true;
			show(3600000);
			mHandler.removeMessages(MSG_SHOW_PROGRESS);
			// mInstantSeeking is initialised true and not reassigned in this class, so audio is
			// muted during each drag.
			if (mInstantSeeking)
				mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
		}

		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser) {
			if (!fromuser) {
				return;
			}

			// Shows the time under the thumb without seeking, e.g. mDuration 600000 and progress
			// 250 give 150000 ms, shown as "02:30".
			long newposition = (mDuration * progress) / DEFAULT_SEEKBAR_VALUE;
			String time = generateTime(newposition);

			setOperationInfo(time, 1500);
			mCurrentTime.setText(time);
		}

		public void onStopTrackingTouch(SeekBar bar) {
			// Skipped while mInstantSeeking is true; the seek below runs instead.
			if (!mInstantSeeking) {
				mVideoView.seekTo((mDuration * bar.getProgress()) / DEFAULT_SEEKBAR_VALUE);
			}

			show(DEFAULT_TIME_OUT);
			// Unmutes whatever the mute at drag start was.
			mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
			mDragging = false;
			// Guards the division below; with an unknown duration no seek happens.
			if (mDuration != 0) {
				long newposition = (mDuration * bar.getProgress()) / DEFAULT_SEEKBAR_VALUE;
				// Converts back to seekbar units to snap the thumb, e.g. 250 gives 150000 ms,
				// which gives 250 again.
				long newpoint = (newposition * DEFAULT_SEEKBAR_VALUE) / mDuration;
				mProgress.setProgress((int) newpoint);
				mVideoView.seekTo(newposition);
			}
			// Restarts the refresh loop that was stopped when the drag began.
			mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
		}
	};

	/**
	 * 屏幕方向键
	 */
	private View.OnClickListener mDirectionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!isLocked()) {
				setScreenlandscape(mContext);
			}
		}
	};
	/**
	 * 加锁键
	 */
	private View.OnClickListener mLockClickListener = new View.OnClickListener() {
		// Hides, flips the lock, then shows again; hide() only animates out while playing.
		public void onClick(View v) {
			hide();
			lock(!mScreenLocked);
			show();
		}
	};
	/**
	 * 暂停键
	 */
	private View.OnClickListener mPauseListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!isLocked()) {
				// While playing, the panel stays up for 20 minutes because the toggle below
				// pauses; while paused, show() without a timeout is used before playback starts.
				if (!mCompleted) {
					if (mVideoView.isPlaying()) {
						show(DEFAULT_LONG_TIME_SHOW);
					} else {
						show();
					}
				} else {
					// After completion the panel slides out and the flag is cleared before
					// doPauseResume starts playback again.
					mControlsLayout.startAnimation(mAnimSlideOutTop);
					mSystemInfoLayout.startAnimation(mAnimSlideOutBottom);
					mShowing = false;
					mCompleted = false;
				}
				doPauseResume();
			}
		}
	};
	/**
	 * 返回键
	 */
	private View.OnClickListener mBackListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.i(TAG, "返回");
			if (!isLocked()) {
				Intent in = new Intent(mContext.getIntent().getAction());
				// The current position goes back to the caller as a string in the result Intent.
				long time=mVideoView.getCurrentPosition();
				in.putExtra("result", time+"");
				mContext.setResult(Activity.RESULT_OK, in);
				mContext.finish();
			}
		}
	};
	/**
	 * 设置影片质量点击
	 */
	private View.OnClickListener m1080pListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mVideoView.setVideoQuality(0);

		}
	};

	/**
	 * 加锁开关
	 * 
	 * @param toLock
	 *            加锁状态
	 */
	private void lock(boolean toLock) {
		// Locking also disables the seekbar; the popup appears only when the state actually
		// changes, so repeated calls stay silent.
		if (toLock) {
			mLock.setImageResource(EUExUtil
					.getResDrawableID("venvy_sdk_media_controller_lock_bg"));
			mProgress.setEnabled(false);
			if (mScreenLocked != toLock)
				setOperationInfo(mContext
						.getString(EUExUtil
								.getResStringID("sdk_video_screen_locked_string")),
						1000);
		} else {
			mLock.setImageResource(EUExUtil
					.getResDrawableID("venvy_sdk_media_controller_unlock_bg"));
			mProgress.setEnabled(true);
			if (mScreenLocked != toLock)
				setOperationInfo(mContext
						.getString(EUExUtil
								.getResStringID("sdk_video_screen_unlocked_string")),
						1000);
		}
		mScreenLocked = toLock;
	}

	public boolean isLocked() {
		return mScreenLocked;
	}

	/**
	 * Removing the pending hide first gives the latest text its full display time.
	 */
	private void setOperationInfo(String info, long time) {
		mPopupInfoView.setText(info);
		mPopupInfoView.setVisibility(View.VISIBLE);
		mHandler.removeMessages(MSG_HIDE_OPERATION_INFO);
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_OPERATION_INFO, time);
	}

	// While the user drags the seekbar's thumb, onStartTrackingTouch is called
	// followed by a number of onProgressChanged notifications, concluded by
	// onStopTrackingTouch. We're setting the field "mDragging" to true for the
	// duration of the dragging session to avoid jumps in the position in case
	// of ongoing playback.
	private long setProgress() {
		// Returns 0 without touching the views when no video view is set or a drag is active; the
		// refresh loop then waits a full 1000 ms.
		if (mVideoView == null || mDragging) {
			return 0;
		}
		long position = mVideoView.getCurrentPosition();
		long duration = mVideoView.getDuration();
		if (duration > 0) {
			// e.g. position 90000 of 360000 ms gives 250; with an unknown or zero duration the
			// thumb is left where it is.
			long pos = DEFAULT_SEEKBAR_VALUE * position / duration;
			mProgress.setProgress((int) pos);
		}
		int percent = mVideoView.getBufferPercentage();
		mProgress.setSecondaryProgress(percent * 10);

		// Cached even when it is 0, so the seekbar listener can tell the duration is unknown.
		mDuration = duration;

		mEndTime.setText(generateTime(mDuration));
		mCurrentTime.setText(generateTime(position));

		return position;
	}

	/**
	 * Sets the window's buttonBrightness through reflection: -1 restores the default when the
	 * panel shows, 0 turns the button lights off when it hides. Any reflection failure is ignored
	 * and the attributes are still reapplied.
	 */
	private void showButtons(boolean need) {
		Window window = mContext.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		float val = need ? -1 : 0;
		try {
			Field buttonBrightness = layoutParams.getClass().getField(
					"buttonBrightness");
			buttonBrightness.set(layoutParams, val);

		} catch (Exception e) {
		}
		window.setAttributes(layoutParams);
	}

	private void updatePausePlay() {
		if (mVideoView.isPlaying()) {
			mPauseButton.setImageResource(EUExUtil
					.getResDrawableID("venvy_sdk_media_controller_pause_bg"));
		} else {
			mPauseButton.setImageResource(EUExUtil
					.getResDrawableID("venvy_sdk_media_controller_play_bg"));
		}
	}
	/**
	 * 设置亮度比例
	 */
	private void setBrightnessScale(float curLum) {
		mVolLumBg.setImageResource(EUExUtil
				.getResDrawableID("venvy_sdk_media_controller_bright_big"));
		// e.g. 0.75 is shown as "75".
		int n = (int) (curLum * 100);
		mVolLumTextView.setText(String.valueOf(n));
		mOperationVolLum.setVisibility(View.VISIBLE);
	}
	/**
	 * 设置声音比例
	 */
	private void setVolumeScale(float percent) {
		// A percent of 0 switches to a different icon.
		if (percent != 0) {
			mVolLumBg.setImageResource(EUExUtil
					.getResDrawableID("venvy_sdk_media_controller_volume"));
		} else {
			mVolLumBg.setImageResource(EUExUtil
					.getResDrawableID("sdk_media_controller_video_mass"));
		}
		mVolLumTextView.setText(String.valueOf((int) percent));
		mOperationVolLum.setVisibility(View.VISIBLE);
	}
	/**
	 * 设置亮度
	 * 
	 * 0.01~1 大于1，取1
	 */
	private void setBrightness(float curLum) {
		// The brightness is written to the window's attributes, so it affects only this activity's
		// window.
		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
		lp.screenBrightness = curLum;
		if (lp.screenBrightness > 1.0f) {
			lp.screenBrightness = 1.0f;
		} else if (lp.screenBrightness < 0.01f) {
			lp.screenBrightness = 0.01f;
		}
		mContext.getWindow().setAttributes(lp);
	}
	/**
	 * 设置声音
	 */
	private void setVolume(int curVolume) {
		// Clamps to 0..mMaxVolume before applying; flag 0 shows no system volume UI, only this
		// popup.
		if (curVolume > mMaxVolume) {
			curVolume = mMaxVolume;
		} else if (curVolume < 0) {
			curVolume = 0;
		}
		mAM.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, 0);
		// Integer percent, e.g. 8 of 15 gives 53.
		int percent = curVolume * 100 / mMaxVolume;
		setVolumeScale(percent);
	}
	/**
	 * 左右滑动屏幕，改变播放时间
	 * 
	 * @param position
	 * @return
	 */
	private long setPlanProgress(long position) {
		// Same as setProgress but for a chosen position, and it also seeks; endGesture passes
		// mPlanPos, so the shown time and the seek match.
		if (mVideoView == null || mDragging) {
			return 0;
		}
		long duration = mVideoView.getDuration();
		if (duration > 0) {
			long pos = DEFAULT_SEEKBAR_VALUE * position / duration;
			mProgress.setProgress((int) pos);
		}
		int percent = mVideoView.getBufferPercentage();
		mProgress.setSecondaryProgress(percent * 10);

		mDuration = duration;

		mEndTime.setText(generateTime(mDuration));
		mCurrentTime.setText(generateTime(position));
		mVideoView.seekTo(mPlanPos);
		return position;
	}

	/**
	 * 向右滑动 
	 */
	private void setForwardPlan() {
		mPlanImage.setImageResource(EUExUtil
				.getResDrawableID("venvy_sdk_media_controller_forward_bg"));
		long duration = mVideoView.getDuration();
		// 快进
		if (mPlanPos < duration - 16000) {
			mPlanPos += DEFAULT_TIME_OUT;
		} else {
			mPlanPos = duration - 10000;
		}
		mPlanTimeView.setText(generateTime(mPlanPos) + "/"
				+ generateTime(duration));
		mPlanVolLum.setVisibility(View.VISIBLE);
	}
	/**
	 * 向左滑动 
	 */
	private void setBackwardPlan() {
		mPlanImage.setImageResource(EUExUtil
				.getResDrawableID("sdk_media_controller_video_mass"));
		long duration = mVideoView.getDuration();
		// 快退
		if (mPlanPos > DEFAULT_TIME_OUT) {
			mPlanPos -= DEFAULT_TIME_OUT;
		} else {
			mPlanPos = DEFAULT_TIME_OUT;
		}
		mPlanTimeView.setText(generateTime(mPlanPos) + "/"
				+ generateTime(duration));
		mPlanVolLum.setVisibility(View.VISIBLE);
	}

	/**
	 * Drops the milliseconds; hours appear only when non-zero and are not wrapped, e.g. 3725000
	 * gives "01:02:05" and 125000 gives "02:05".
	 */
	public static String generateTime(long position) {
		int totalSeconds = (int) (position / 1000);

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes,
				seconds) : String.format("%02d:%02d", minutes, seconds);
	}

	/**
	 * Any requested orientation other than landscape, including unspecified, switches to
	 * landscape; landscape switches to portrait.
	 */
	public static void setScreenlandscape(Activity activity) {

		int currentOrientation = activity.getRequestedOrientation();
		if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Toggles playback and then refreshes the button icon to match the new state.
	 */
	private void doPauseResume() {
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		} else {
			mVideoView.start();
		}
		updatePausePlay();
	}

	/*
	 * 轨迹球
	 * 
	 * @see
	 * android.view.ViewGroup#onTrackballEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		// Any trackball movement shows the panel for 3000 ms and leaves the event unhandled.
		show(DEFAULT_TIME_OUT);
		return false;
	}

	/**
	 * 键盘事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Steps from the stream's actual volume, not the gesture baseline; setVolume clamps
			// the result and the popup hides 500 ms after the last press.
			mVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
			int step = keyCode == KeyEvent.KEYCODE_VOLUME_UP ? 1 : -1;
			setVolume(mVolume + step);
			mHandler.removeMessages(MSG_HIDE_OPERATION_VOLLUM);
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_OPERATION_VOLLUM, 500);
			return true;

		case KeyEvent.KEYCODE_VOLUME_MUTE:
			// Mute goes to the default handling, so the lock has no effect on it.
			return super.dispatchKeyEvent(event);

		default:
			// While locked, every other key only reveals the panel and is consumed.
			if (isLocked())// 被锁定时显示控制器
			{
				show();
				return true;
			} else if (event.getRepeatCount() == 0
					&& (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
							|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
					|| keyCode == KeyEvent.KEYCODE_SPACE)) {
				doPauseResume();
				show(DEFAULT_TIME_OUT);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
				// Stop only pauses; the position is kept.
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
					updatePausePlay();
				}
				return true;
			} else {
				// Other keys show the panel and then get default handling.
				show(DEFAULT_TIME_OUT);
				return super.dispatchKeyEvent(event);
			}

		}
	}

	/**
	 * 设置影片名称
	 * 
	 * @param fileName
	 */
	public void setFileName(String fileName) {
		mFileName.setText(fileName);
	}

	public void hide() {
		// Stops the tick and the refresh loop in both branches; while paused the panel stays
		// visible and mShowing stays true, and while playing the slide-out listener hides the
		// layout once the animation ends.
		if (mShowing) {
			try {
				mHandler.removeMessages(MSG_TIME_TICK);
				mHandler.removeMessages(MSG_SHOW_PROGRESS);
				if (mVideoView.isPlaying()) {
					mControlsLayout.startAnimation(mAnimSlideOutTop);
					mSystemInfoLayout.startAnimation(mAnimSlideOutBottom);
					mShowing = false;
				} else {
					mShowing = true;
				}
			} catch (IllegalArgumentException ex) {
			}

		}
	}

	/**
	 * Unlike show(int), this schedules no fade-out and does not restart the progress loop or
	 * update the pause icon; when paused it becomes visible without animating.
	 */
	public void show() {
		if (!mShowing) {
			showButtons(true);
			mHandler.removeMessages(MSG_HIDE_SYSTEM_UI);
			mPauseButton.requestFocus();

			if (mVideoView.isPlaying()) {
				mControlsLayout.startAnimation(mAnimSlideInTop);
				mSystemInfoLayout.startAnimation(mAnimSlideInBottom);
				mShowing = true;
			}
			mMediaController.setVisibility(View.VISIBLE);
			mShowing = true;

		}
	}

	public void show(int timeout) {
		// A timeout of 0 leaves any pending fade-out in place; otherwise the pending one is
		// replaced, so the latest call sets when the panel hides.
		if (timeout != 0) {
			mHandler.removeMessages(MSG_FADE_OUT);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_FADE_OUT),
					timeout);
		}

		if (!mShowing) {
			showButtons(true);
			mHandler.removeMessages(MSG_HIDE_SYSTEM_UI);
			mPauseButton.requestFocus();

			if (mVideoView.isPlaying()) {
				mControlsLayout.startAnimation(mAnimSlideInTop);
				mSystemInfoLayout.startAnimation(mAnimSlideInBottom);
				mShowing = true;
			}
			mMediaController.setVisibility(View.VISIBLE);
			mShowing = true;
			updatePausePlay();
			// Restarts the tick and the refresh loop that hide() removed.
			mHandler.sendEmptyMessage(MSG_TIME_TICK);
			mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
		}
	}

	private void endGesture() {
		// Seeks only if a horizontal swipe made the swipe overlay visible during this gesture and
		// the target is non-zero; both overlays are then hidden.
		if (mPlanVolLum.getVisibility() == View.VISIBLE) {
			if (mPlanPos != 0) {
				setPlanProgress(mPlanPos);
			}
		}
		mOperationVolLum.setVisibility(View.GONE);
		mPlanVolLum.setVisibility(View.GONE);
	}

	private void startGesture() {
		// A negative screenBrightness means the window follows the system default, so 0.5 is used
		// as the swipe baseline; values in 0..0.01 are raised to the 0.01 floor.
		mBrightness = mContext.getWindow().getAttributes().screenBrightness;
		mVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (mBrightness <= 0.00f) {
			mBrightness = 0.50f;
		}
		if (mBrightness < 0.01f) {
			mBrightness = 0.01f;
		}
		if (mVolume < 0) {
			mVolume = 0;
		}
		// Each new gesture starts its swipe target from the real playback position.
		mPlanPos = mVideoView.getCurrentPosition();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Every touch pushes the system-UI timeout back another 3000 ms.
		mHandler.removeMessages(MSG_HIDE_SYSTEM_UI);
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_SYSTEM_UI, DEFAULT_TIME_OUT);

		// The listener's callbacks return false, so the detector usually reports the event as
		// unhandled and down/up still reach startGesture and endGesture.
		if (!mGestureDetector.onTouchEvent(event)) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:// 手指按下屏幕
				startGesture();
				break;
			case MotionEvent.ACTION_UP:// 手指离开屏幕
				endGesture();
				break;
			}
		}
		// Returning true keeps the rest of the touch stream coming to this view.
		return true;
	}

	public void onVideoCompletion() {
		// Makes the next pause-button click slide the panel out and restart playback.
		mCompleted = true;
		show();
	}

}

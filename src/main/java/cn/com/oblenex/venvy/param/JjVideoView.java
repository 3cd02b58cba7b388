/*
 * Stacks a platform VideoView and the overlay in one FrameLayout and turns player events into
 * calls on the Jj listeners. setResourceVideo hands the same path to both views and fires
 * open-start. When the VideoView reports that the video is prepared, onPrepared registers this
 * view for info, buffering and seek events on that MediaPlayer. It then seeks to the stored start
 * time, starts playback and fires open-success. The overlay reads the playback position back
 * through getCurrentPosition, because this view is its onCurrentListener. The open-start listener
 * is read inside setResourceVideo, so it must be set before that call to be told.
 */
package cn.com.oblenex.venvy.param;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import cn.com.oblenex.venvy.widget.UserMediaContoller;
import cn.com.zalrivik.venvy.overlay.VideoOverlayView;
import cn.com.zalrivik.venvy.param.onCurrentListener;

/**
 * This SDK's video view, inflated from a layout: an android.widget.VideoView that plays the
 * video, and over it the overlay, which takes the app key, page name, type, render view, video
 * path and playback position from here. Each Jj listener is told from the VideoView's and its
 * MediaPlayer's own events.
 */
public class JjVideoView extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener, onCurrentListener {

    private final VideoView mVideoView;
    private final VideoOverlayView mOverlayView;
    private View mBufferingView;
    private OnJjOpenStartListener mOpenStart;
    private OnJjOpenSuccessListener mOpenSuccess;
    private OnJjBufferStartListener mBufferStart;
    private OnJjBufferingUpdateListener mBufferingUpdate;
    private OnJjBufferCompleteListener mBufferComplete;
    private OnJjSeekCompleteListener mSeekComplete;
    /**
     * Start position in ms, read by setResourceVideo for the open-start text and by onPrepared for
     * the seek; 0 or less plays from the beginning.
     */
    private long mSeekToTime;
    /**
     * Last percent delivered by onBufferingUpdate, 0 until the first update arrives.
     */
    private int mBufferPercentage;
    private int mVideoQuality;

    public JjVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new VideoView(context);
        // Added before the overlay, so the FrameLayout draws the video beneath it.
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Only the prepared listener is set here; the info, buffering and seek listeners are set
        // on the MediaPlayer once onPrepared delivers it.
        mVideoView.setOnPreparedListener(this);
        mOverlayView = new VideoOverlayView(context);
        addView(mOverlayView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // The overlay asks this view for the playback position through getCurrentPosition.
        mOverlayView.setCurrentListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Handed over again after every layout pass, so the overlay gets the video view once it
        // has its current bounds.
        mOverlayView.setVideoRenderView(mVideoView);
    }

    /** The overlay's schedulers run until it is released. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mOverlayView.release();
    }

    /** Shown while the player buffers. */
    public void setMediaBufferingView(View view) {
        mBufferingView = view;
    }

    public void setOnJjOpenStart(OnJjOpenStartListener listener) {
        mOpenStart = listener;
    }

    public void setOnJjOpenSuccess(OnJjOpenSuccessListener listener) {
        mOpenSuccess = listener;
    }

    public void setOnJjBufferStart(OnJjBufferStartListener listener) {
        mBufferStart = listener;
    }

    public void setOnJjBufferingUpdateListener(OnJjBufferingUpdateListener listener) {
        mBufferingUpdate = listener;
    }

    public void setOnJjBufferComplete(OnJjBufferCompleteListener listener) {
        mBufferComplete = listener;
    }

    public void setOnJjSeekCompleteListener(OnJjSeekCompleteListener listener) {
        mSeekComplete = listener;
    }

    public void setVideoJjAppKey(String appKey) {
        mOverlayView.setVenvyKey(appKey);
    }

    public void setVideoJjPageName(String pageName) {
        mOverlayView.setVenvyPageName(pageName);
    }

    public void setVideoJjType(int type) {
        mOverlayView.setVideoType(type);
    }

    /** Where playback starts once the video is open, in ms. */
    public void setVideoJjSeekToTime(long time) {
        mSeekToTime = time;
    }

    /** Opens the video and plays it once it is open. */
    public void setResourceVideo(String path) {
        if (mOpenStart != null) {
            // The listener gets the start time as text made by generateTime, before the player is
            // given the path.
            mOpenStart.onJjOpenStart(UserMediaContoller.generateTime(mSeekToTime));
        }
        mVideoView.setVideoPath(path);
        // The overlay gets the same path as the player.
        mOverlayView.setVideoPath(path);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Registered on the player that was just prepared; a later prepare passes its player here
        // and the listeners are set on it again.
        mp.setOnInfoListener(this);
        mp.setOnBufferingUpdateListener(this);
        mp.setOnSeekCompleteListener(this);
        // The seek only happens for a positive start time; with the default 0, playback starts at
        // the beginning.
        if (mSeekToTime > 0) {
            seekTo(mSeekToTime);
        }
        // Open-success fires only after start has been called, so its listener sees the video as
        // playing.
        start();
        if (mOpenSuccess != null) {
            mOpenSuccess.onJjOpenSuccess();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            if (mBufferingView != null) {
                mBufferingView.setVisibility(View.VISIBLE);
            }
            if (mBufferStart != null) {
                // The position is narrowed from long to int ms for the listener.
                mBufferStart.onJjBufferStartListener((int) getCurrentPosition());
            }
            // Returning true marks buffering start and buffering end as handled by this view.
            return true;
        }
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if (mBufferingView != null) {
                mBufferingView.setVisibility(View.GONE);
            }
            if (mBufferComplete != null) {
                mBufferComplete.onJjBufferCompleteListener((int) getCurrentPosition());
            }
            return true;
        }
        // Every other info code returns false, leaving it unhandled.
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Stored so getBufferPercentage can answer between updates.
        mBufferPercentage = percent;
        if (mBufferingUpdate != null) {
            mBufferingUpdate.onJjBufferingUpdate(percent);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (mSeekComplete != null) {
            mSeekComplete.onJjSeekComplete();
        }
    }

    @Override
    public long getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    public long getDuration() {
        return mVideoView.getDuration();
    }

    public int getBufferPercentage() {
        return mBufferPercentage;
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    public void start() {
        mVideoView.start();
    }

    public void pause() {
        mVideoView.pause();
    }

    /** Goes on from a pause. */
    public void resume() {
        // Same call as start; the VideoView continues from where it paused.
        mVideoView.start();
    }

    public void seekTo(long position) {
        // Narrowed to int because VideoView.seekTo takes int ms.
        mVideoView.seekTo((int) position);
    }

    /** Kept for the player; the platform's VideoView has no decoding quality to set. */
    public void setVideoQuality(int quality) {
        mVideoQuality = quality;
    }
}

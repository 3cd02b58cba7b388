package cn.com.zalrivik.venvy.param;

/**
 * The host's playback position, in milliseconds.
 */
public interface onCurrentListener {
    /**
     * JjVideoView answers from its VideoView.
     */
    long getCurrentPosition();
}

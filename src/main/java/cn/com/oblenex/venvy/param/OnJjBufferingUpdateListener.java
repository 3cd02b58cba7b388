package cn.com.oblenex.venvy.param;

/**
 * Told by JjVideoView of each buffering update, with the percentage buffered.
 */
public interface OnJjBufferingUpdateListener {
    /**
     * The same value is kept for getBufferPercentage.
     */
    void onJjBufferingUpdate(int percent);
}

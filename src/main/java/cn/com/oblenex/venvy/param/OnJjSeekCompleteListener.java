package cn.com.oblenex.venvy.param;

/**
 * Told by JjVideoView when a seek has completed.
 */
public interface OnJjSeekCompleteListener {
    /**
     * Also called after the start-time seek made when the video opens.
     */
    void onJjSeekComplete();
}

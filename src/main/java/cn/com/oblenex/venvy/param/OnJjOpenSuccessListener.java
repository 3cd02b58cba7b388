package cn.com.oblenex.venvy.param;

/**
 * Told by JjVideoView once the video is open (prepared) and playing.
 */
public interface OnJjOpenSuccessListener {
    /**
     * Called after any seek to the set start time, and after start.
     */
    void onJjOpenSuccess();
}

package cn.com.oblenex.venvy.param;

/**
 * Told by JjVideoView when it starts opening a video, with the position it opens at (mm:ss).
 */
public interface OnJjOpenStartListener {
    /**
     * Called before the path is given to the player and overlay.
     */
    void onJjOpenStart(String opentime);
}

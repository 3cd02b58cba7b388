package cn.com.oblenex.venvy.param;

/**
 * Told by JjVideoView when the player starts buffering, with the position in ms.
 */
public interface OnJjBufferStartListener {
    /**
     * Called after the buffering view, if any, is shown.
     */
    void onJjBufferStartListener(int position);
}

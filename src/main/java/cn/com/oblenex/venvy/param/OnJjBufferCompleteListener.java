package cn.com.oblenex.venvy.param;

/**
 * Told by JjVideoView when the player ends buffering, with the position in ms.
 */
public interface OnJjBufferCompleteListener {
    /**
     * Called after the buffering view, if any, is hidden.
     */
    void onJjBufferCompleteListener(int position);
}

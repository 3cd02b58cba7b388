package cn.com.zalrivik.venvy.overlay;

import android.content.DialogInterface;

/**
 * On dialog close, notifies the outside listener and reports how long it was open.
 */
final class TagDismissHandler implements DialogInterface.OnDismissListener {
    final VideoOverlayView overlay;
    private final String tagId;

    /**
     * The value stored as tagId is the dialog id passed from onTagClick.
     */
    TagDismissHandler(VideoOverlayView overlay, String tagId) {
        this.overlay = overlay;
        this.tagId = tagId;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (overlay.mTagDismissListener != null) {
            overlay.mTagDismissListener.onTagDismiss();
        }
        // Milliseconds despite the name; for example 2500 means 2.5 seconds.
        long staySeconds = System.currentTimeMillis() - overlay.mStartShowDgTime;
        if (overlay.mConnectUtils != null) {
            overlay.mConnectUtils.trackDismiss(overlay.mVideoId, overlay.mTagId, tagId, String.valueOf(staySeconds),
                    overlay.mSystemTimeOut);
        }

    }
}

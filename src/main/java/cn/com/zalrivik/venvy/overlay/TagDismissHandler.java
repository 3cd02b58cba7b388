/*
 * Runs when the tag's dg dialog is dismissed: it notifies the overlay's dismiss listener, then
 * reports to the tracker how long the dialog stayed open.
 */
package cn.com.zalrivik.venvy.overlay;

import android.content.DialogInterface;

final class TagDismissHandler implements DialogInterface.OnDismissListener {
    final VideoOverlayView overlay;
    private final String dgId;

    /**
     * Takes the dialog id passed to onTagClick.
     */
    TagDismissHandler(VideoOverlayView overlay, String dgId) {
        this.overlay = overlay;
        this.dgId = dgId;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (overlay.mTagDismissListener != null) {
            overlay.mTagDismissListener.onTagDismiss();
        }
        // Time since onTagClick stored mStartShowDgTime; for example, opened at 1000 and dismissed
        // at 4500 gives 3500, which is sent as "3500".
        long stayMillis = System.currentTimeMillis() - overlay.mStartShowDgTime;
        // Skipped when setVideoPath never created the tracker.
        if (overlay.mConnectUtils != null) {
            overlay.mConnectUtils.trackDismiss(overlay.mVideoId, overlay.mTagId, dgId, String.valueOf(stayMillis),
                    overlay.mSystemTimeOut);
        }

    }
}

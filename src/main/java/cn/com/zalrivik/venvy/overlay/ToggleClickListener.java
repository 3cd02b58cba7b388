/*
 * Click handler that toggles the TouchHintView: an expanded view is closed, and a collapsed one
 * gets a fixed hint text and is shown.
 */
package cn.com.zalrivik.venvy.overlay;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
    final TouchHintView touchHintView;

    ToggleClickListener(TouchHintView touchHintView) {
        this.touchHintView = touchHintView;
    }

    @Override
    public final void onClick(View v) {
        if (touchHintView.expanded) {
            touchHintView.close();
        } else {
            touchHintView.setText("触动屏幕，发现精彩");
            touchHintView.show();
        }
    }
}

/*
 * Click handler that reports a tag click with the panel id, the widget id, card index -1 and the
 * tag's type, which is read at click time rather than when the handler is built.
 */
package cn.com.zalrivik.venvy.overlay;

import android.view.View;

import cn.com.zalrivik.venvy.data.overlay.Panel;
import cn.com.zalrivik.venvy.data.overlay.Widget;
import cn.com.zalrivik.venvy.listener.TagClickListener;

final class TagDgClickHandler implements View.OnClickListener {
    private final Widget tagItem;
    final TagItem outerView;
    private final Panel dgInfo;
    private final TagClickListener tagCallback;

    TagDgClickHandler(TagItem outerView, Panel dgInfo, TagClickListener tagCallback, Widget tagItem) {
        this.outerView = outerView;
        this.dgInfo = dgInfo;
        this.tagCallback = tagCallback;
        this.tagItem = tagItem;
    }

    @Override
    public final void onClick(View v) {
        // Without a panel there is no id to report, so the click is dropped.
        if (dgInfo != null) {
            tagCallback.onTagClick(dgInfo.getId(), tagItem.getId(), outerView.tagType, -1);
        }
    }
}

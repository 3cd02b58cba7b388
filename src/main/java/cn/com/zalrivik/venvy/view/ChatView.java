/*
 * Builds a chat bubble: a background container holding an avatar image on the left and up to two
 * lines of white, shadowed title text to its right, both filled from a Detail when one is given.
 * The outer layout only adds a small top padding above that container, and each measure pass
 * resets its own layout params to wrap content.
 */
package cn.com.zalrivik.venvy.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrivik.venvy.data.config.Detail;
import cn.com.zalrivik.venvy.image.widget.NetworkImageView;
import cn.com.zalrivik.venvy.util.DensityUtil;
import cn.com.zalrivik.venvy.util.ResourceUtil;

public final class ChatView extends RelativeLayout {
    public ChatView(Context context, Detail detail) {
        super(context);
        setPadding(0, DensityUtil.dpToPx(context, 5), 0, 0);

        // Create container.
        final RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setBackgroundResource(ResourceUtil.getDrawableOrMipmapId(context, "venvy_iva_sdk_chat_bg"));
        this.addView(relativeLayout);

        // Create icon.
        NetworkImageView imageView = new NetworkImageView(context);
        // The text's RIGHT_OF rule refers to this id, so the two values must change together.
        imageView.setId(500);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.ALIGN_LEFT);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageView.setLayoutParams(iconParams);

        // With a null detail the icon gets no image and the text stays empty.
        if (detail != null) {
            imageView.setImageResource(detail.getAvatar());
        }

        // Create text.
        TextView marqueeTextView = new TextView(context);

        marqueeTextView.setId(501);
        marqueeTextView.setTextColor(Color.WHITE);
        marqueeTextView.setTextSize(15.0f);
        marqueeTextView.setMaxLines(2);

        marqueeTextView.setShadowLayer(2, 1, 1, Color.parseColor("#111111"));
        // Width is capped at 30% of the screen width, e.g. 324 px on a 1080 px screen; height is
        // capped at 30dp on top of the two-line limit.
        marqueeTextView.setMaxWidth((int) (DensityUtil.getScreenWidth(context) * 0.3));
        marqueeTextView.setMaxHeight(DensityUtil.dpToPx(context, 30));
        marqueeTextView.setPadding(DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 5));

        RelativeLayout.LayoutParams marqueeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        marqueeParams.addRule(RelativeLayout.RIGHT_OF, 500);
        marqueeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        marqueeTextView.setLayoutParams(marqueeParams);

        if (detail != null) {
            String title = detail.getTitle();
            if (!TextUtils.isEmpty(title)) {
                // The title is parsed as HTML, so markup in it is rendered; a null or empty title
                // leaves the text unset.
                marqueeTextView.setText(Html.fromHtml(title));
            }
        }

        // Both children go into the inner container, not into this layout, and the icon is added
        // first.
        relativeLayout.addView(imageView);
        relativeLayout.addView(marqueeTextView);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Requires layout params to already be set, as they are once this view has a parent; the
        // width and height are then forced to WRAP_CONTENT on every measure.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.setLayoutParams(params);
    }
}

/*
 * Builds one tag view from a Widget and picks its layout by a numeric type parsed from the
 * widget's dg panel. Types 3, 4 and 5 give a network image sized as fractions of the screen taken
 * in landscape, with an optional title below it. Types 1 and 2 give a small 12 dp icon with a text
 * button below it and to its right. Clicks on the image go to TagClickHandler and clicks on the
 * button to TagDgClickHandler; both handlers get this view, the dg panel, the widget and the
 * caller's listener. Any other type adds no children, and a null widget leaves the view empty.
 */
package cn.com.zalrivik.venvy.overlay;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import cn.com.zalrivik.venvy.data.overlay.Media;
import cn.com.zalrivik.venvy.data.overlay.Overlay;
import cn.com.zalrivik.venvy.data.overlay.Panel;
import cn.com.zalrivik.venvy.data.overlay.Source;
import cn.com.zalrivik.venvy.data.overlay.Widget;
import cn.com.zalrivik.venvy.image.widget.NetworkImageView;
import cn.com.zalrivik.venvy.listener.TagClickListener;
import cn.com.zalrivik.venvy.util.DensityUtil;
import cn.com.zalrivik.venvy.util.OrientationUtil;
import cn.com.zalrivik.venvy.util.ResourceUtil;
import cn.com.zalrivik.venvy.view.ActionButton;

public final class TagItem extends RelativeLayout {
    private Context mContext;
    private Widget tagItem;//外部实体类
    /**
     * Default type used when the dg is missing or its type is not an integer.
     */
    int tagType = 4;

    public TagItem(Context context, Widget tagItem, final TagClickListener tagClickListener) {
        super(context);
        this.tagItem = tagItem;
        mContext = context.getApplicationContext();
        if (tagItem != null) {
            //跳转
            final Panel dg = tagItem.getDg();

            // The image view is built for every non-null widget because both layouts use it,
            // either as the main image or as the icon that the button is placed against through id
            // 1.
            NetworkImageView networkImageView = new NetworkImageView(mContext);
            networkImageView.setId(1);

            if (dg != null) {
                try {
                    // The dg's type comes as text. A parse failure is only
                    // logged, and the type stays 4.
                    tagType = Integer.valueOf(dg.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // types 3, 4 and 5 show an image tag; 1 and 2 show a text button tag
            if (tagType == 3 || tagType == 4 || tagType == 5) {

                String url = null;
                // For types 3 and 5 the image URL is the first dg link. A null dg ends
                // construction with nothing added, while an empty link list carries on with no
                // URL.
                if (tagType == 3 || tagType == 5) {
                    if (dg == null) {
                        return;

                    }
                    final List<Source> sources = dg.getLinks();
                    if (sources != null && sources.size() > 0) {
                        url = String.valueOf(sources.get(0).getUrl());
                    }
                } else if (tagType == 4) {
                    Media tagMedia = tagItem.getMedia();
                    if (tagMedia != null) {
                        url = String.valueOf(tagMedia.getUrl());
                    }

                }

                // With an empty URL no image is set, but the view is still added and made
                // clickable.
                if (!TextUtils.isEmpty(url)) {

                    networkImageView.setImageUrl(url);
                }
                networkImageView.setClickable(true);

                networkImageView.setAdjustViewBounds(true);
                networkImageView.setOnClickListener(new TagClickHandler(this, tagClickListener, dg, tagItem));
                // The width is computed before the height, so a failure on the height keeps the
                // parsed width with h = 0.
                int w = 0;
                int h = 0;
                int targetWidth;
                int targetHeight;
                // The frame is always taken as landscape. In portrait the screen's height and
                // width are swapped, so a portrait screen 1080 wide and 1920 high gives
                // targetWidth 1920 and targetHeight 1080.
                if (OrientationUtil.isPortrait(mContext)) {
                    targetWidth = DensityUtil.getScreenHeight(mContext);
                    targetHeight = DensityUtil.getScreenWidth(mContext);
                } else {
                    targetWidth = DensityUtil.getScreenWidth(mContext);
                    targetHeight = DensityUtil.getScreenHeight(mContext);
                }
                try {
                    // The dotUser width and height are fractions of that frame. Example: 0.1 of
                    // 1920 gives w = 192 px. A missing dotUser or a missing or non-numeric value
                    // leaves the image at 0x0.
                    w = (int) (targetWidth * Double.valueOf(tagItem.getDotUser().getWidth()));
                    h = (int) (targetHeight * Double.valueOf(tagItem.getDotUser().getHeight()));
                } catch (NullPointerException | NumberFormatException e) {
                    // Only null and parse errors are caught here; they are printed, and the size
                    // stays as computed so far.
                    e.printStackTrace();
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                networkImageView.setLayoutParams(params);
                addView(networkImageView);

                Overlay tagTextAttr = tagItem.getDotUser();
                if (tagTextAttr != null) {
                    // The showTitle value is read as a flag, and 1 adds a one-line title under the
                    // image at the same width. A missing or non-numeric value adds no title.
                    int titleFlag = 0;
                    try {
                        titleFlag = Integer.valueOf(tagTextAttr.getShowTitle());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (titleFlag == 1) {
                        TextView infoTextView = new TextView(mContext);
                        infoTextView.setId(2);
                        infoTextView.setSingleLine();
                        infoTextView.setGravity(Gravity.CENTER);
                        infoTextView.setTextColor(Color.WHITE);
                        infoTextView.setTextSize(9);
                        // The title is as wide as the image, so an image that is 0 wide also gives
                        // a title that is 0 wide.
                        RelativeLayout.LayoutParams infoTextViewParams = new RelativeLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
                        infoTextViewParams.addRule(RelativeLayout.BELOW, networkImageView.getId());
                        infoTextView.setLayoutParams(infoTextViewParams);
                        String title = tagItem.getTitle();
                        // An empty title still adds the text view, with no text in it.
                        if (!TextUtils.isEmpty(title)) {
                            infoTextView.setText(title);
                        }
                        addView(infoTextView);
                    }
                }
            } else if (tagType == 1 || tagType == 2) {
                // A WRAP_CONTENT width lets the button grow with its title, and it is never
                // narrower than its 40 dp minimum.
                int w = RelativeLayout.LayoutParams.WRAP_CONTENT;

                ActionButton actionButton = new ActionButton(mContext);
                actionButton.setGravity(Gravity.CENTER);
                actionButton.setBaseColor(Color.parseColor("#35000000"));
                actionButton.setCornerRadius(10);
                actionButton.setShadowColorValue(Color.parseColor("#80000000"));
                actionButton.resetToDefault();
                actionButton.setPressOffset(1);
                actionButton.setPadding(DensityUtil.dip2px(mContext, 3), DensityUtil.dip2px(mContext, 3), DensityUtil.dip2px(mContext, 3), DensityUtil.dip2px(mContext, 3));
                actionButton.setMinWidth(DensityUtil.dip2px(mContext, 40));
                actionButton.setTextColor(Color.WHITE);
                actionButton.setTextSize(9);
                actionButton.setId(2);

                String title = tagItem.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    // The title is parsed as HTML, so markup in it is rendered, unlike the plain
                    // title in the image layout.
                    actionButton.setText(Html.fromHtml(title));
                }
                actionButton.setOnClickListener(new TagDgClickHandler(this, dg, tagClickListener, tagItem));
                LayoutParams textParams = new LayoutParams(w, DensityUtil.dip2px(mContext, 25));
                // The button sits below and to the right of the 12 dp icon, whose id is 1; with
                // the icon at the top left, the button starts 12 dp right and 12 dp down.
                textParams.addRule(RelativeLayout.BELOW, networkImageView.getId());
                textParams.addRule(RelativeLayout.RIGHT_OF, networkImageView.getId());
                actionButton.setLayoutParams(textParams);
                addView(actionButton);

                // Here h is the icon's side, 12 dp, used for both its width and its height; the 1
                // dp padding insets the image inside its background.
                int h = DensityUtil.dip2px(mContext, 12);
                RelativeLayout.LayoutParams infoImageViewParams = new RelativeLayout.LayoutParams(h, h);
                networkImageView.setPadding(DensityUtil.dip2px(mContext, 1), DensityUtil.dip2px(mContext, 1), DensityUtil.dip2px(mContext, 1), DensityUtil.dip2px(mContext, 1));
                infoImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                infoImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                networkImageView.setLayoutParams(infoImageViewParams);
                addView(networkImageView);

                // Types 1 and 2 differ only in the icon and shadow drawables, which are looked up
                // by name.
                if (tagType == 1) {
                    networkImageView.setImageResource(ResourceUtil.getDrawableOrMipmapId(mContext, "venvy_iva_sdk_point_wiki_bg"));
                    networkImageView.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "venvy_iva_sdk_shadow_wiki_tag_bg"));
                } else if (tagType == 2) {
                    networkImageView.setImageResource(ResourceUtil.getDrawableOrMipmapId(mContext, "venvy_iva_sdk_point_shop_bg"));
                    networkImageView.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "venvy_iva_sdk_shadow_shop_tag_bg"));
                }
            }
        }
    }

    /**
     * Never returns null: a null widget yields a new empty Widget on each call.
     */
    public final Widget getTagItem() {
        return tagItem != null ? tagItem : new Widget();
    }

    /**
     * Returns the parsed type, or 4 when dg was null or its type did not parse.
     */
    public final int getTagType() {
        return tagType;
    }
}

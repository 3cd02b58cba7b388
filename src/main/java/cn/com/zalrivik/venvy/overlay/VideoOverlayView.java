/*
 * A RelativeLayout placed over a video view that fetches signed tag, chat-bubble and dg data from
 * a server and positions tag views over the picture. setVenvyKey and setVenvyPageName must run
 * before setVideoPath, which builds the ConnectUtils tracker and posts the video URL. Each reply
 * goes to a handler object in this package, and those handlers read and write this view's
 * package-private fields. A tag click opens a VenvyBaseDialog, requests its content and attaches
 * link, vote and dismiss handlers; these share mTagId, mVideoId and mStartShowDgTime. The public
 * player callbacks forward play events to ConnectUtils once a video id is known.
 */
package cn.com.zalrivik.venvy.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;

import cn.com.oblenex.venvy.util.MD5Util;
import cn.com.zalrivik.venvy.http.ConnectUtils;
import cn.com.zalrivik.venvy.http.RequestTask;
import cn.com.zalrivik.venvy.listener.TagClickListener;
import cn.com.zalrivik.venvy.data.config.Detail;
import cn.com.zalrivik.venvy.dialog.AnimationStyle;
import cn.com.zalrivik.venvy.dialog.VenvyBaseDialog;
import cn.com.zalrivik.venvy.param.onCurrentListener;
import cn.com.zalrivik.venvy.param.onOutsideLinkClickClickListener;
import cn.com.zalrivik.venvy.param.onSendChatListener;
import cn.com.zalrivik.venvy.param.onShowKeyboardListener;
import cn.com.zalrivik.venvy.param.onTagClickListener;
import cn.com.zalrivik.venvy.param.onTagDgDismissListener;
import cn.com.zalrivik.venvy.util.ConfigUtil;
import cn.com.zalrivik.venvy.util.DateUtil;
import cn.com.zalrivik.venvy.util.DensityUtil;
import cn.com.zalrivik.venvy.util.OrientationUtil;
import cn.com.zalrivik.venvy.util.ResourceUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VideoOverlayView extends RelativeLayout implements TagClickListener {
    static final int DELETE_TAG_SHOW_VIEW = 10001;
    static final int DELETE_TAG_HIDE_VIEW = 10002;
    static final int ADD_TAG_SHOW_VIEW = 10003;
    static final int ADD_TAG_HIDE_VIEW = 10004;
    static final int DELETE_CHAT_VIEW = 10005;
    static final int ADD_CHAT_VIEW = 10006;
    static final int ADD_CHAT_LAST_VIEW = 10007;
    static final double DEFAULT_SHOW_TIME = 5000.0;

    /**
     * Sent as the local parameter by onTellServerJsonHttp; it stays 3 unless setVideoType runs
     * before setVideoPath.
     */
    private int mUrlType = 3;

    private View mRenderView;
    /**
     * Render size in pixels; updateTagLocation adds half the gap between screen and render size to
     * each tag's margins. It stays 0 until a setVideoRenderView overload runs.
     */
    int mRenderViewHigth;
    int mRenderViewWidth;
    RelativeLayout mShowChainLayout;
    RelativeLayout mHideChainLayout;
    BubbleLayout mShowTagLayout;
    private onTagClickListener mTagClickListener;
    onOutsideLinkClickClickListener mOutsideLinkClickClickListener;
    onTagDgDismissListener mTagDismissListener;
    onShowKeyboardListener mShowKeyboardListener;
    onCurrentListener mCurrentListener;
    onSendChatListener mSendChatListener;

    /**
     * Sent as pn in the chat request; this class only reads it.
     */
    int mChatHttpNum;
    int mCardIndex;
    String mTagId;
    /**
     * Dialog from the latest onTagClick; VoteResponseHandler acts on whichever dialog is held here
     * when its reply arrives.
     */
    VenvyBaseDialog mDg;
    /**
     * Set at each tag click and read by TagDismissHandler to work out how long the dialog stayed
     * open.
     */
    long mStartShowDgTime;
    /**
     * Static, like the key fields, so every instance and VoteSubmitter share one value; it is set
     * only through setVenvyPageName.
     */
    static String mPackage;
    int mChatTotal;
    Context mContext;
    Uri mSaveUri;
    String mVideoId;
    /**
     * Set by release; this class never reads it back.
     */
    boolean mExit;
    MessageHandler mHander;
    /**
     * Computed once in initView and used as the quadrant and clamp bounds in updateTagLocation;
     * nothing here recomputes them on rotation.
     */
    private int mScreenHalfWidth;
    private int mScreenHalfHeight;
    /**
     * Passed to every DateUtil.getTimeStamp and ConnectUtils call made in this class.
     */
    boolean mSystemTimeOut = false;
    int mAgainHttpNum = 0;
    List<Detail> mChatDatas = new ArrayList<>();
    /**
     * Base64 of mAppKey without line breaks; setVenvyKey keeps the two in step.
     */
    static String mBase64AppKey;
    static String mAppKey;
    /**
     * Null until setVideoPath succeeds, so setVideoPath must run before any tag click.
     */
    ConnectUtils mConnectUtils;
    /**
     * Twelve avatar resource ids in a fixed order, each resolved once by name.
     */
    int[] mResChatImage;

    public VideoOverlayView(Context context) {
        super(context);
        initView(context);
    }

    public VideoOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @SuppressLint("NewApi")
    public VideoOverlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // The application context outlives the context passed in, and it is what the requests and
        // threads started here use.
        mContext = context.getApplicationContext();
        int screenHeight;
        int screenWidth;
        // Both branches fill the half-sizes from the DensityUtil readings, and they take the width
        // and height readings in opposite order.
        if (!OrientationUtil.isPortrait(context)) {
            screenHeight = DensityUtil.getScreenWidth(context);
            screenWidth = DensityUtil.getScreenHeight(context);
            mScreenHalfWidth = screenHeight / 2;
            mScreenHalfHeight = screenWidth / 2;

        } else {
            screenHeight = DensityUtil.getScreenHeight(context);
            screenWidth = DensityUtil.getScreenWidth(context);
            mScreenHalfWidth = screenHeight / 2;
            mScreenHalfHeight = screenWidth / 2;
        }

        mHander = new MessageHandler(this);
        mResChatImage = new int[]{ResourceUtil.getDrawableOrMipmapId(mContext, "venvy_iva_sdk_avatar_1"),
                ResourceUtil.getDrawableOrMipmapId(mContext, "venvy_iva_sdk_avatar_2"),
                ResourceUtil.getDrawableOrMipmapId(mContext, "venvy_iva_sdk_avatar_3"),
                ResourceUtil.getDrawableOrMipmapId(mContext, "venvy_iva_sdk_avatar_4"),
                ResourceUtil.getDrawableOrMipmapId(mContext, "venvy_iva_sdk_avatar_5"),
                ResourceUtil.getDrawableOrMipmapId(mContext, "venvy_iva_sdk_avatar_6"),
                ResourceUtil.getDrawableOrMipmapId(mContext, "venvy_iva_sdk_avatar_7"),
                ResourceUtil.getDrawableOrMipmapId(mContext, "venvy_iva_sdk_avatar_8"),
                ResourceUtil.getDrawableOrMipmapId(mContext, "venvy_iva_sdk_avatar_9"),
                ResourceUtil.getDrawableOrMipmapId(mContext, "venvy_iva_sdk_avatar_10"),
                ResourceUtil.getDrawableOrMipmapId(mContext, "venvy_iva_sdk_avatar_11"),
                ResourceUtil.getDrawableOrMipmapId(mContext, "venvy_iva_sdk_avatar_12")};
        mShowTagLayout = new BubbleLayout(mContext);
        LayoutParams tagParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mShowTagLayout.setLayoutParams(tagParams);
        // The bubble layout fills this view and holds every tag and chain layout.
        addView(mShowTagLayout);
        // setVisibility is called on the lookup result straight away, so the BubbleLayout must
        // contain this id as soon as it is constructed.
        mHideChainLayout = (RelativeLayout) mShowTagLayout.findViewById(ResourceUtil.getViewId(mContext,
                String.valueOf(900)));
        mHideChainLayout.setVisibility(View.VISIBLE);
        mShowChainLayout = (RelativeLayout) mShowTagLayout.findViewById(ResourceUtil.getViewId(mContext, String.valueOf
                (800)));
        // Keyboard-open and send events from the bubble layout come back through these forwarders,
        // which reach into this view's fields.
        mShowTagLayout.setOpenListener(new KeyboardShowForwarder(this));
        mShowTagLayout.setSendListener(new ChatSender(this));
    }

    /**
     * Requests the next page of chat bubbles: page mChatHttpNum (the pages already received), size
     * 10, starting at time 0.
     */
    final void onChatConnectServerJsonHttp(String videoId) {
        // LinkedHashMap keeps insertion order, so the map is serialised in put order when the
        // token is computed.
        Map<String, String> map = new LinkedHashMap<>();
        String utcTime = DateUtil.getTimeStamp(mSystemTimeOut);
        String identity = utcTime + ConfigUtil.getDeviceId();
        map.put("pn", String.valueOf(mChatHttpNum));
        map.put("utctime", utcTime);
        map.put("v", videoId);
        // The token covers only the entries put so far; the key, token and identity entries are
        // added afterwards and are not signed.
        String json = DateUtil.mapToJson(map);
        String token = MD5Util.vvcommontokenencryption(mAppKey, json, mPackage);
        // The identity is the same timestamp followed by the device id.
        map.put("venvy_key", mBase64AppKey);
        map.put("venvy_token", token);
        map.put("venvy_identity", identity);
        // ps and time appear only in the URL, so they are left out of the signed JSON.
        RequestTask.get("https://overlay-api.example/api/bubbles/v2/?v=" + videoId + "&utctime=" + utcTime + "&pn=" +
                mChatHttpNum + "&ps=" + 10 + "&time=" + 0, map).setHandler(new ChatListCallback(this));

    }

    final void onTagConnectServerJsonHttp(String videoId) {
        Map<String, String> map = new LinkedHashMap<>();
        String utcTime = DateUtil.getTimeStamp(mSystemTimeOut);
        String identity = utcTime + ConfigUtil.getDeviceId();
        map.put("utctime", utcTime);
        map.put("v", videoId);
        String json = DateUtil.mapToJson(map);
        String token = MD5Util.vvcommontokenencryption(mAppKey, json, mPackage);
        map.put("venvy_key", mBase64AppKey);
        map.put("venvy_token", token);
        map.put("venvy_identity", identity);
        // Same signing scheme as the chat request but without a page number; TagListCallback
        // receives the reply.
        RequestTask.get("https://overlay-api.example/api/tags?v=" + videoId + "&utctime=" + utcTime, map).setHandler(new
                TagListCallback(this));
    }

    private void onTagDgConnectServerJsonHttp(String dgId) {
        Map<String, String> map = new LinkedHashMap<>();
        // dgId is sent in both the signed map and the URL path.
        map.put("dgId", dgId);
        String utcTime = DateUtil.getTimeStamp(mSystemTimeOut);
        String identity = utcTime + ConfigUtil.getDeviceId();
        map.put("utctime", utcTime);
        String json = DateUtil.mapToJson(map);
        String token = MD5Util.vvcommontokenencryption(mAppKey, json, mPackage);
        map.put("venvy_key", mBase64AppKey);
        map.put("venvy_token", token);
        map.put("venvy_identity", identity);
        RequestTask.get("https://overlay-api.example/api/dgs/" + dgId + "?utctime=" + utcTime, map).setHandler(new CardCallback(this));
    }

    final void onTellServerJsonHttp(String videoUrl) {
        Map<String, String> map = new LinkedHashMap<>();
        String utcTime = DateUtil.getTimeStamp(mSystemTimeOut);
        String identity = utcTime + ConfigUtil.getDeviceId();
        // Base64 encoding with NO_WRAP keeps the URL on one line; getBytes uses the platform
        // default charset.
        String videoUrlBase64 = Base64.encodeToString(videoUrl.getBytes(), Base64.NO_WRAP);
        map.put("local", String.valueOf(mUrlType));
        map.put("url", videoUrlBase64);
        map.put("utctime", utcTime);
        String json = DateUtil.mapToJson(map);
        String token = MD5Util.vvcommontokenencryption(mAppKey, json, mPackage);
        map.put("venvy_key", mBase64AppKey);
        map.put("venvy_token", token);
        map.put("venvy_identity", identity);
        // POST rather than GET, and VideoIdCallback receives the reply.
        RequestTask.post("https://overlay-api.example/api/videos", map).setHandler(new VideoIdCallback(this));
    }

    final void openShowChat() {
        // Each call starts a new thread, so calling twice runs two ChatSchedulers at the same
        // time.
        new Thread(new ChatScheduler(this)).start();
    }

    final void openShowTag(final List<TagItem> tagItems) {
        // One new thread per call, each given the tag list passed in.
        new Thread(new TagScheduler(this, tagItems)).start();
    }

    final void updateTagLocation(RelativeLayout tagLayout, int tagShowType, int x, int y) {
        // Starts at WRAP_CONTENT, and the fixed-box branch overwrites the width and height below.
        LayoutParams tagShowLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        View gl_show_layout = tagLayout.findViewById(ResourceUtil.getViewId(mContext, "1"));
        // Types 3, 4 and 5 keep their own size and are only clamped; every other type becomes a
        // 110 by 37 dp box whose two inner views are arranged by screen quadrant.
        if (tagShowType != 3 && tagShowType != 4 && tagShowType != 5) {
            View gl_hide_layout = tagLayout.findViewById(ResourceUtil.getViewId(mContext,
                    "2"));
            LayoutParams glShowLayoutParams = new LayoutParams(DensityUtil.dip2px(mContext, 12f), DensityUtil.dip2px
                    (mContext, 12f));
            LayoutParams glHideLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(mContext,
                    25f));
            // Quadrant test against the half-sizes; a point exactly on a half line takes the first
            // matching branch. For example, with halves of 600 and 400, a point at x=700, y=100
            // lands in the third branch.
            if (x <= mScreenHalfWidth && y <= mScreenHalfHeight) {
                glShowLayoutParams.addRule(ALIGN_PARENT_TOP);
                glShowLayoutParams.addRule(ALIGN_PARENT_LEFT);
                glHideLayoutParams.addRule(BELOW, gl_show_layout.getId());
                glHideLayoutParams.addRule(RIGHT_OF, gl_show_layout.getId());
            } else if (x <= mScreenHalfWidth && y >= mScreenHalfHeight) {
                // In the lower half the box is moved up by its own 37 dp height, so it opens
                // upward from the point.
                y = y - DensityUtil.dip2px(mContext, 37f);
                glShowLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
                glShowLayoutParams.addRule(ALIGN_PARENT_LEFT);
                glHideLayoutParams.addRule(ABOVE, gl_show_layout.getId());
                glHideLayoutParams.addRule(RIGHT_OF, gl_show_layout.getId());
            } else if (x >= mScreenHalfWidth && y <= mScreenHalfHeight) {
                // In the right half the box is moved left by 122 dp, so it opens leftward from the
                // point.
                x = x - DensityUtil.dip2px(mContext, 122f);
                glShowLayoutParams.addRule(ALIGN_PARENT_RIGHT);
                glShowLayoutParams.addRule(ALIGN_PARENT_TOP);
                glHideLayoutParams.addRule(BELOW, gl_show_layout.getId());
                glHideLayoutParams.addRule(LEFT_OF, gl_show_layout.getId());
            } else if (x >= mScreenHalfWidth && y >= mScreenHalfHeight) {
                x = x - DensityUtil.dip2px(mContext, 122f);
                y = y - DensityUtil.dip2px(mContext, 37f);
                glShowLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
                glShowLayoutParams.addRule(ALIGN_PARENT_RIGHT);
                glHideLayoutParams.addRule(ABOVE, gl_show_layout.getId());
                glHideLayoutParams.addRule(LEFT_OF, gl_show_layout.getId());
            }
            gl_show_layout.setLayoutParams(glShowLayoutParams);
            gl_hide_layout.setLayoutParams(glHideLayoutParams);
            // Keeps the box inside the bottom edge: with a half height of 400 and 37 dp taken as
            // 37 px, y=780 gives 817 >= 800, so y becomes 763.
            if (y + DensityUtil.dip2px(mContext, 37f) >= mScreenHalfHeight * 2) {
                y = mScreenHalfHeight * 2 - DensityUtil.dip2px(mContext, 37f);
            }

            // When a 110 dp box would reach the right limit, x is set to 92 dp short of that
            // limit.
            if (x + DensityUtil.dip2px(mContext, 110f) >= mScreenHalfWidth * 2) {
                x = mScreenHalfWidth * 2 - DensityUtil.dip2px(mContext, 92f);
            }
            // Fixed size for non-card tags, matching the 110 and 37 dp used in the checks above.
            tagShowLayoutParams.width = DensityUtil.dip2px(mContext, 110f);
            tagShowLayoutParams.height = DensityUtil.dip2px(mContext, 37f);

        } else {
            // Clamps with the view's measured size, which reads 0 before the view has been laid
            // out.
            if (y + tagLayout.getHeight() >= mScreenHalfHeight * 2) {
                y = mScreenHalfHeight * 2 - tagLayout.getHeight();
            }

            if (x + DensityUtil.dip2px(mContext, 110f) >= mScreenHalfWidth * 2) {
                x = mScreenHalfWidth * 2 - tagLayout.getWidth();
            }
        }
        tagShowLayoutParams.addRule(ALIGN_PARENT_LEFT);
        tagShowLayoutParams.addRule(ALIGN_PARENT_TOP);
        // Offsets by half the gap between screen and render size; for example, a screen width of
        // 1080 and a render width of 960 adds 60 to x. The division happens before Math.abs.
        tagShowLayoutParams.leftMargin = x + Math.abs((DensityUtil.getScreenWidth(mContext) - mRenderViewWidth) / 2);
        tagShowLayoutParams.topMargin = y + Math.abs((DensityUtil.getScreenHeight(mContext) - mRenderViewHigth) / 2);
        tagLayout.setLayoutParams(tagShowLayoutParams);
    }

    public void onCloseCloudbubble() {
        if (mShowTagLayout != null) {
            mShowTagLayout.onCloseCloudbubble();
        }
    }

    public void onCloseHideChain() {
        if (mShowTagLayout != null) {
            mShowTagLayout.onCloseHideChain();
        }
    }

    public void onCloseWindmill() {
        if (mShowTagLayout != null) {
            mShowTagLayout.onCloseWindmill();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the view once it has been taken off the window.
        release();
    }

    public void onOpenCloudbubble() {
        if (mShowTagLayout != null) {
            mShowTagLayout.onOpenCloudbubble();
        }
    }

    public void onOpenHideChain() {
        if (mShowTagLayout != null) {
            mShowTagLayout.onOpenHideChain();
        }
    }

    public void onOpenWindmill() {
        if (mShowTagLayout != null) {
            mShowTagLayout.onOpenWindmill();
        }
    }

    public void onPausePlayerTrack(long playTime) {
        if (mConnectUtils != null && !TextUtils.isEmpty(mVideoId)) {
            mConnectUtils.trackPause(mVideoId, String.valueOf(playTime), mSystemTimeOut);
        }
    }

    public void onReleasePlayerTrack(long playTime) {
        if (mConnectUtils != null && !TextUtils.isEmpty(mVideoId)) {
            mConnectUtils.trackRelease(mVideoId, String.valueOf(playTime), mSystemTimeOut);
        }
    }

    public void onSeekBarChangePlayerTrack(long playTime, long playDuration) {
        if (mConnectUtils != null && !TextUtils.isEmpty(mVideoId)) {
            mConnectUtils.trackSeek(mVideoId, String.valueOf(playTime), String.valueOf(playDuration), mSystemTimeOut);
        }
    }

    public void onStartPlayerTrack(long playTime) {
        if (mConnectUtils != null && !TextUtils.isEmpty(mVideoId)) {
            mConnectUtils.trackStart(mVideoId, String.valueOf(playTime), mSystemTimeOut);
        }
    }

    /**
     * 点击tag后会调用这个方法，然后弹出dg
     *
     * @param dgId       dgid
     * @param tagId      tag id
     * @param fromType   来自哪种tag
     * @param cardIndex  卡片索引
     */
    @Override
    public void onTagClick(String dgId, String tagId, int fromType, int cardIndex) {
        // Timestamp recorded before anything else, so the stay time reported on dismiss covers the
        // whole dialog.
        mStartShowDgTime = System.currentTimeMillis();
        if (mTagClickListener != null) {
            mTagClickListener.onTagClick();
        }
        // Stored before the dialog is built, because VoteSubmitter and TagDismissHandler read
        // mTagId from the overlay later.
        this.mCardIndex = cardIndex;
        this.mTagId = tagId;
        // fromType chooses which dialog VenvyBaseDialog.create builds.
        mDg = VenvyBaseDialog.create(getContext(), fromType);
        // Uses the video id joined directly with the tag id.
        mDg.onUrlChanged(mVideoId + this.mTagId);
        mDg.setUrlLoader(new LinkClickListener(this, fromType, dgId));
        mDg.setActionListener(new VoteSubmitter(this));
        mDg.setOnDismissListener(new TagDismissHandler(this, dgId));
        mDg.setLongDuration().setAnimation(AnimationStyle.Flipv).show();
        // The dialog is shown first and its content is requested afterwards, and CardCallback
        // receives the reply.
        onTagDgConnectServerJsonHttp(dgId);
        // Reports the click for the tag id that was just stored.
        mConnectUtils.trackTagClick(mTagId, mSystemTimeOut);
    }

    public void release() {
        // Only sets mExit.
        mExit = true;
    }

    public void setCurrentListener(onCurrentListener listener) {
        this.mCurrentListener = listener;
    }

    public void setOnSendChatListener(onSendChatListener listener) {
        this.mSendChatListener = listener;
    }

    public void setOutsideLinkClickClickListener(onOutsideLinkClickClickListener listener) {
        this.mOutsideLinkClickClickListener = listener;
    }

    public void setTagClickListener(onTagClickListener listener) {
        this.mTagClickListener = listener;
    }

    public void setTagDismissListener(onTagDgDismissListener listener) {
        this.mTagDismissListener = listener;
    }

    public void setVenvyKey(String key) {
        // A null or empty key is ignored, which keeps any earlier key. Both static fields change
        // together.
        if (!TextUtils.isEmpty(key)) {
            mAppKey = key;
            mBase64AppKey = Base64.encodeToString(mAppKey.getBytes(), Base64.NO_WRAP);
        }
    }

    public void setVenvyPageName(String pageName) {
        if (!TextUtils.isEmpty(pageName)) {
            // A null or empty name is ignored.
            mPackage = pageName;
        }
    }

    public void setVideoPath(Uri uri) {
        if (uri != null) {
            setVideoPath(uri.toString());
        }
    }

    public void setVideoPath(String urlStr) {
        // Returns silently unless the URL, the key and the page name are all set, so setVenvyKey
        // and setVenvyPageName must come first.
        if (TextUtils.isEmpty(urlStr) || TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(mPackage)) {
            return;
        }
        mSaveUri = Uri.parse(urlStr);
        // Each successful call replaces the tracker, built from the current key and page name.
        mConnectUtils = new ConnectUtils(mAppKey, mBase64AppKey, mPackage);
        onTellServerJsonHttp(urlStr);
    }

    public void setVideoRenderView(int width, int height) {
        this.mRenderViewWidth = width;
        this.mRenderViewHigth = height;
    }

    public void setVideoRenderView(View renderView) {
        this.mRenderView = renderView;
        // Reads the size at call time; before layout Android reports 0 for both, and later size
        // changes are not picked up.
        mRenderViewWidth = this.mRenderView.getWidth();
        mRenderViewHigth = this.mRenderView.getHeight();
    }

    public void setVideoType(int type) {
        // Has an effect only if it runs before setVideoPath sends the request.
        mUrlType = type;
    }

    public void setonShowKeyboardListener(onShowKeyboardListener listener) {
        mShowKeyboardListener = listener;
    }
}

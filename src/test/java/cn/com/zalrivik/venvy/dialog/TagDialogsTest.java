/*
 * Robolectric tests of the dialogs that a tag click opens from VideoOverlayView, run against a
 * local OverlayServer that records each request as a string. setUp points the "venvy.server"
 * property at that server, wires the host's link and dismiss listeners into links and dismissed,
 * and waits for the tag list request. Each test then calls open, which clicks a tag, waits for
 * that page's request and returns the newest dialog. Assertions read dialog fields and views
 * directly and match substrings of recorded requests. settle and waitFor alternate real sleeps
 * with draining the main looper, because replies arrive in real time.
 */
package cn.com.zalrivik.venvy.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.zalrivik.venvy.overlay.VideoOverlayView;
import cn.com.zalrivik.venvy.util.CacheUtils;
import cn.com.zalrivik.venvy.util.JsonParser;
import cn.com.zalrivik.venvy.view.ActionButton;
import cn.com.zalrivik.venvy.view.BannerPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import overlayserver.OverlayServer;

/**
 * The four tag dialogs as the overlay opens them: a tag click, the page from the overlay server
 * stand-in, the host's listeners.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h400dp-land")
public class TagDialogsTest {
    private OverlayServer server;
    private Activity activity;
    private VideoOverlayView overlay;
    /**
     * Every outside link the overlay hands to the host, in arrival order; tests read it by index.
     */
    private final List<String> links = new ArrayList<>();
    /**
     * How many times the host's tag-dismiss listener has run.
     */
    private int dismissed;

    @Before
    public void setUp() throws Exception {
        // Set before the server starts and before the overlay is built.
        System.setProperty("venvy.server", "http://127.0.0.1:" + OverlayServer.PORT);
        server = OverlayServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        overlay = new VideoOverlayView(activity);
        activity.setContentView(overlay);
        overlay.setVenvyKey("demo-app-key");
        overlay.setVenvyPageName(activity.getPackageName());
        overlay.setOutsideLinkClickClickListener(links::add);
        overlay.setTagDismissListener(() -> dismissed++);
        overlay.setVideoPath("http://media.example/videos/demo.mp4");
        // setVideoPath leads to a tag list request; no test begins until the server has recorded
        // it.
        waitFor(() -> received("GET /api/tags"));
    }

    @After
    public void tearDown() {
        overlay.release();
        server.stop();
    }

    @Test
    public void productDialogSwipesPicturesAndOpensItsLink() throws Exception {
        // Type 1 is a product page. A cardIndex of -1 is passed for every dialog in this file
        // except the popup card.
        ProductDialog wiki = (ProductDialog) open("dg-wiki", "tag-wiki", 1, -1);
        assertTrue(texts(wiki.container).contains("城市百科"));
        assertTrue(texts(wiki.container).contains("这座城市的历史与风景。"));
        BannerPager pager = find(wiki.container, BannerPager.class).get(0);
        // This page carries two pictures, so the pager has two items.
        assertEquals(2, pager.getAdapter().getCount());

        // The pager turns on a vertical drag. swipeUp drags from bottom to top, which moves it
        // from item 0 to item 1, and the indicator's private currentPage must follow; reflection
        // reads that field.
        swipeUp(pager);
        assertEquals(1, pager.getCurrentItem());
        Field page = wiki.pageIndicator.getClass().getDeclaredField("currentPage");
        page.setAccessible(true);
        assertEquals(1, page.getInt(wiki.pageIndicator));

        // The wiki button's link goes to the host; the click is reported.
        wiki.container.findViewById(200).performClick();
        settle();
        // The click also reveals the dialog's web container, besides passing the link to the host.
        assertEquals(View.VISIBLE, wiki.webContainer.getVisibility());
        assertEquals("http://wiki.example/city", links.get(0));
        // The request string lists the video id the server assigned, then the tag id and the
        // dialog id.
        assertTrue(received("event=linkClick, v=video-demo, tagId=tag-wiki, dgId=dg-wiki"));

        // A shop page opens the goods' parsed link.
        ProductDialog shop = (ProductDialog) open("dg-shop", "tag-shop", 2, -1);
        // View id 200 is the action button in both product pages. This page's link is the second
        // one the host receives.
        shop.container.findViewById(200).performClick();
        settle();
        assertEquals("https://shop.example/item/42", links.get(1));
    }

    @Test
    public void webCardLoadsItsLinkInPlaceWithProgressAndReportsItsStay() throws Exception {
        // A web card loads its link in its own WebView instead of passing it to the host, yet it
        // still reports a linkClick on opening.
        WebCard card = (WebCard) open("dg-web", "tag-web", 3, -1);
        assertEquals("https://news.example/today", shadowOf(card.webView).getLastLoadedUrl());
        assertTrue(links.isEmpty());
        assertTrue(received("event=linkClick, v=video-demo, tagId=tag-web, dgId=dg-web"));

        // Any progress below 100 shows the bar with that value, and 100 hides it again.
        shadowOf(card.webView).getWebChromeClient().onProgressChanged(card.webView, 40);
        assertEquals(View.VISIBLE, card.progressBar.getVisibility());
        assertEquals(40, card.progressBar.getProgress());
        shadowOf(card.webView).getWebChromeClient().onProgressChanged(card.webView, 100);
        assertEquals(View.GONE, card.progressBar.getVisibility());

        // One dismiss runs the host listener once and sends a dismiss event. Only the presence of
        // the stay field is checked, not its value.
        card.dismiss();
        settle();
        assertEquals(1, dismissed);
        assertTrue(received("event=dismiss, v=video-demo, tagId=tag-web, dgId=dg-web, stay="));
    }

    @Test
    public void popupCardUnlocksEachTagsPictureAndOpensItsLinkWhenAllThreeAre() throws Exception {
        // The three tags share the dialog dg-card; cardIndex i is the picture that tag i unlocks.
        String[] tags = {"tag-card", "tag-card-2", "tag-card-3"};
        PopupCard card = null;
        for (int i = 0; i < 3; i++) {
            // The request count before this open, so receivedSince sees only the requests it
            // caused.
            int before = server.requests().size();
            card = (PopupCard) open("dg-card", tags[i], 4, i);
            // Each unlock is stored as a boolean under ("dg-card", "dg-card" + i), for example
            // "dg-card0" for the first tag.
            assertTrue(CacheUtils.getBoolean(activity, "dg-card", "dg-card" + i));
            // Only picture i + 1 is fetched for the tag just opened. While fewer than three are
            // unlocked, the next picture is not fetched and view 305 has no click listener, so
            // performClick returns false.
            assertTrue(receivedSince(before, "GET /img/card-" + (i + 1) + ".png"));
            if (i < 2) {
                assertFalse(receivedSince(before, "GET /img/card-" + (i + 2) + ".png"));
                assertFalse(card.container.findViewById(305).performClick());
                card.dismiss();
        }
        }
        // With all three unlocked, view 305 has a listener: performClick returns true and the
        // prize link reaches the host.
        assertTrue(card.container.findViewById(305).performClick());
        settle();
        assertEquals(View.VISIBLE, card.webContainer.getVisibility());
        assertEquals("https://shop.example/prize", links.get(0));
        // The click time is stored with video id plus tag id, "video-demotag-card-3", as both
        // keys.
        String cardKey = "video-demo" + "tag-card-3";
        long clicked = CacheUtils.getLong(activity, cardKey, cardKey);
        assertTrue(clicked > 0);
        card.dismiss();

        // Thirty days after that click the card starts over.
        CacheUtils.putLong(activity, cardKey, cardKey, clicked - 30 * 86400000L);
        int before = server.requests().size();
        card = (PopupCard) open("dg-card", "tag-card-3", 4, 2);
        assertFalse(CacheUtils.getBoolean(activity, "dg-card", "dg-card0"));
        assertFalse(receivedSince(before, "GET /img/card-1.png"));
        assertTrue(receivedSince(before, "GET /img/card-3.png"));
        assertFalse(card.container.findViewById(305).performClick());
    }

    @Test
    public void voteIsCountedAndItsBarsGrowInTurnAndASecondVoteIsRefused() throws Exception {
        VoteDialog vote = (VoteDialog) open("dg-vote", "tag-vote", 5, -1);
        // Selects option 0; the confirm view is then found among all TextViews by its label.
        vote.radioButtons.get(0).performClick();
        View confirm = find(vote.container, TextView.class).stream()
                .filter(v -> "确认投票".contentEquals(v.getText())).findFirst().get();
        // The bars grow one after another, 300 ms apart, each to its share of the leader's.
        long[] shown = new long[3];
        for (int i = 0; i < 3; i++) {
            int option = i;
            // Notes the first uptime at which each count view is laid out with a non-zero width,
            // when its bar first shows. Later layouts keep the value already noted.
            vote.countViews.get(i).addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
                shown[option] = shown[option] == 0 && v.getWidth() > 0 ? SystemClock.uptimeMillis() : shown[option];
            });
        }
        confirm.performClick();
        // The count changes at once on the click, before any bar animation runs.
        assertEquals("13", ((TextView) vote.countViews.get(0)).getText().toString());
        // Three seconds of looper time cover the staggered start, where the third bar begins at
        // least 600 ms after the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shown[0] > 0 && shown[1] - shown[0] >= 300 && shown[2] - shown[1] >= 300);
        // Option 1 is the leader, with 30 votes, so the other bars scale by count / 30. For
        // example, option 0 gets 13/30 of the leader's width, within one pixel for rounding.
        int leader = width(vote, 1);
        assertEquals(leader * 13 / 30, width(vote, 0), 1);
        assertEquals(leader * 7 / 30, width(vote, 2), 1);
        // The faded button stays in place but takes no second vote.
        confirm.performClick();
        assertEquals("13", ((TextView) vote.countViews.get(0)).getText().toString());
        // The vote post names the dialog, option, tag and video ids. It is waited for because it
        // reaches the server in real time.
        waitFor(() -> received("POST /api/dgs/vote {dgId=dg-vote, optionId=opt-1, tagId=tag-vote, videoId=video-demo"));
        vote.dismiss();
        settle();

        // The server kept the vote; the same video and tag vote no more that day.
        vote = (VoteDialog) open("dg-vote", "tag-vote", 5, -1);
        // Reopened, the dialog shows the kept count and has no confirm label at all.
        assertEquals("13", ((TextView) vote.countViews.get(0)).getText().toString());
        assertFalse(texts(vote.container).contains("确认投票"));
    }

    @Test
    public void anEmptyVoteStyleOrPageCatTakesTheDefault() {
        // Built and filled straight from parsed JSON, with no tag click and no server.
        // onUrlChanged gets the video id and tag id joined, the same key form the popup card uses.
        VoteDialog vote = (VoteDialog) VenvyBaseDialog.create(activity, 5);
        vote.onUrlChanged("video-demotag-vote");
        vote.bindData(JsonParser.parseDetailResult("{\"status\":0,\"msg\":{\"_id\":\"dg\",\"cat\":\"5\","
                + "\"vote\":{\"style\":\"\",\"options\":[{\"_id\":\"o\",\"title\":\"a\",\"count\":1}]}}}")
                .getPage(), activity);
        // An empty vote style falls back to this background colour on the scroll view.
        assertEquals(Color.parseColor("#006bb2"), ((ColorDrawable) vote.scrollView.getBackground()).getColor());

        ProductDialog product = (ProductDialog) VenvyBaseDialog.create(activity, 1);
        // With an empty cat, the product page still takes its one link's url as its target.
        product.bindData(JsonParser.parseDetailResult("{\"status\":0,\"msg\":{\"_id\":\"dg\",\"cat\":\"\","
                + "\"link\":[{\"name\":\"more\",\"url\":\"https://wiki.example/\"}]}}").getPage(), activity);
        assertEquals("https://wiki.example/", product.targetUrl);
    }

    @Test
    public void aButtonGetsItsShadowColorBackWhenEnabledAgain() {
        // Disabling and enabling again must restore the shadow colour. Layer 0 of the
        // LayerDrawable background is the shadow shape.
        ActionButton button = new ActionButton(activity);
        button.setBaseColor(Color.parseColor("#EC9800"));
        button.setShadowColorValue(Color.parseColor("#F0C869"));
        button.setEnabled(false);
        button.setEnabled(true);
        Drawable shadow = ((LayerDrawable) button.getBackground()).getDrawable(0);
        assertEquals(Color.parseColor("#F0C869"), ((ShapeDrawable) shadow).getPaint().getColor());
    }

    /**
     * Clicks the tag through the overlay and waits until a request for this dialog's page appears
     * after the click. It then drains the looper and returns the latest dialog Robolectric has
     * seen, cast by the caller.
     */
    private VenvyBaseDialog open(String dgId, String tagId, int type, int cardIndex) throws Exception {
        int before = server.requests().size();
        overlay.onTagClick(dgId, tagId, type, cardIndex);
        waitFor(() -> receivedSince(before, "GET /api/dgs/" + dgId));
        settle();
        return (VenvyBaseDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /**
     * The width the dialog set in layout params, not a measured width.
     */
    private static int width(VoteDialog vote, int option) {
        return vote.countViews.get(option).getLayoutParams().width;
    }

    /**
     * Drags along the centre line from 80 % to 20 % of the height, in six moves 10 ms apart (0.7,
     * 0.6 … 0.2), then lifts at 70 ms.
     */
    private static void swipeUp(View pager) {
        long t = SystemClock.uptimeMillis();
        float x = pager.getWidth() / 2f;
        float h = pager.getHeight();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * 0.8f, 0));
        for (int i = 1; i <= 6; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, h * (0.8f - 0.1f * i), 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, x, h * 0.2f, 0));
    }

    /**
     * Searches every request since the server started.
     */
    private boolean received(String part) {
        return receivedSince(0, part);
    }

    /**
     * from is a request count taken earlier; any later request that contains the substring counts.
     */
    private boolean receivedSince(int from, String part) {
        List<String> requests = server.requests();
        return requests.subList(from, requests.size()).stream().anyMatch(r -> r.contains(part));
    }

    /**
     * Five rounds of a 30 ms real sleep, each followed by running every pending main-looper task,
     * about 150 ms in all.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Polls for up to 200 settles, about 30 s, then settles once more and fails if the condition
     * still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            settle();
        }
        settle();
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Text of each TextView under root, root included, in depth-first order.
     */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : find(root, TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /**
     * Keeps descending into a match that is also a ViewGroup, so nested views of the same type are
     * all returned.
     */
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        }
        }
        return found;
    }
}

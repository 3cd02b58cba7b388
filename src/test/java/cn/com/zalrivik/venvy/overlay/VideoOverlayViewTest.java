/*
 * Robolectric tests of VideoOverlayView against a local OverlayServer that records each request as
 * a string; at mdpi one dp is one pixel. setUp starts the server, points "venvy.server" at it,
 * builds the overlay in an activity and feeds it position as the playback position. It also sets
 * the render view to 720x400, the base for tag placement. start() supplies key, page name and
 * video path, then waits for the video id. Tests then move position, drain the main looper through
 * waitFor, and assert on the overlay's fields, its view tree and the recorded requests.
 */
package cn.com.zalrivik.venvy.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrivik.venvy.dialog.PopupCard;
import cn.com.zalrivik.venvy.data.overlay.Widget;
import cn.com.zalrivik.venvy.dialog.ProductDialog;
import cn.com.zalrivik.venvy.dialog.VenvyBaseDialog;
import cn.com.zalrivik.venvy.dialog.VoteDialog;
import cn.com.zalrivik.venvy.dialog.WebCard;
import cn.com.zalrivik.venvy.util.JsonParser;
import cn.com.zalrivik.venvy.view.ChatView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import overlayserver.OverlayServer;

/**
 * The overlay's jobs against the overlay server stand-in, in a landscape screen of 720x400 px.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h400dp-land-mdpi")
public class VideoOverlayViewTest {
    private static final String VIDEO = "http://media.example/videos/demo.mp4";

    private OverlayServer server;
    private VideoOverlayView overlay;
    /**
     * Written by the test thread and read through the current listener; volatile, so a read on any
     * thread sees the latest write.
     */
    private volatile long position;

    @Before
    public void setUp() throws Exception {
        server = OverlayServer.start();
        System.setProperty("venvy.server", "http://127.0.0.1:" + OverlayServer.PORT);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        overlay = new VideoOverlayView(activity);
        activity.setContentView(overlay);
        overlay.setCurrentListener(() -> position);
        overlay.setVideoRenderView(720, 400);
    }

    @After
    public void tearDown() {
        overlay.release();
        server.stop();
    }

    private void start() {
        overlay.setVenvyKey("test-app-key");
        overlay.setVenvyPageName("org.example.player");
        overlay.setVideoPath(VIDEO);
        // mVideoId is set only once the registration reply has been handled.
        waitFor(() -> overlay.mVideoId != null);
    }

    @Test
    public void setVideoPathRegistersTheVideoOnlyOnceKeyAndPageNameAreSet() throws Exception {
        // These are static fields, so they are cleared by reflection to drop values left by
        // earlier tests. While they are null, setVideoPath sends nothing.
        for (String name : new String[]{"mAppKey", "mBase64AppKey", "mPackage"}) {
            Field field = VideoOverlayView.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        overlay.setVideoPath(VIDEO);
        // 200 ms of real time gives any request that would be made the chance to arrive before the
        // check that none did.
        Thread.sleep(200);
        assertTrue(server.requests().isEmpty());

        start();
        assertEquals("video-demo", overlay.mVideoId);
        // The video URL is sent Base64-encoded without line wraps, next to local=3.
        String url = Base64.encodeToString(VIDEO.getBytes(), Base64.NO_WRAP);
        assertTrue(received("POST /api/videos {local=3, url=" + url));
        waitFor(() -> received("event=video, v=video-demo"));
    }

    @Test
    public void tagsShowAtTheirPlaceFollowTheirPathFlashTheHintAndHide() {
        // At position 1100, one wiki tag is due on the hide chain and one shop tag on the show
        // chain.
        position = 1100;
        start();
        waitFor(() -> tags(overlay.mHideChainLayout).size() == 1 && tags(overlay.mShowChainLayout).size() == 1);
        // The titled wiki tag at its dot (0.3, 0.45) of the render view; its title is in the hint.
        TagItem wiki = tags(overlay.mHideChainLayout).get(0);
        assertEquals(1, wiki.getTagType());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wiki.getLayoutParams();
        // The margins place the tag at its dot: 0.3 × 720 = 216 and 0.45 × 400 = 180.
        assertEquals(216, params.leftMargin);
        assertEquals(180, params.topMargin);
        assertNotNull(findText(overlay, TouchHintView.class, "城市百科"));
        // The shop tag moves from its first dot (0.55, 0.15) to its last (0.5, 0.4).
        TagItem shop = tags(overlay.mShowChainLayout).get(0);
        assertEquals(2, shop.getTagType());
        // Five seconds of looper time finish the path. The translation is then last dot minus
        // first dot: (0.5 − 0.55) × 720 = −36 and (0.4 − 0.15) × 400 = 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(-36f, shop.getTranslationX(), 1f);
        assertEquals(100f, shop.getTranslationY(), 1f);
        waitFor(() -> received("event=tagShow, tagId=tag-wiki") && received("event=tagShow, tagId=tag-shop"));

        // At 20000 both tags are past their time and are removed from both chains.
        position = 20000;
        waitFor(() -> tags(overlay.mHideChainLayout).isEmpty() && tags(overlay.mShowChainLayout).isEmpty());
    }

    @Test
    public void theHintClosesItselfAndToggleOnTap() throws Exception {
        // The hint view exists, expanded, as soon as the overlay is built.
        TouchHintView hint = find(overlay, TouchHintView.class).get(0);
        assertTrue(hint.expanded);
        // The hint ignores a close within 1260 ms of showing, and a show within 1080 ms of closing.
        Thread.sleep(1300);
        // The guard is passed in real time by the sleep above; only then does the looper run the
        // close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(hint.expanded);
        // 1100 ms of real time clears the 1080 ms guard after closing, so the tap on view id 1
        // expands the hint again.
        Thread.sleep(1100);
        hint.findViewById(1).performClick();
        assertTrue(hint.expanded);
    }

    @Test
    public void bubblesShowAtTheirTimesAndTheUsersOwnIsSentUnlessEmpty() {
        List<String> sent = new ArrayList<>();
        overlay.setOnSendChatListener(sent::add);
        // Bubbles are switched on before start, so those due at 1300 appear.
        overlay.onOpenCloudbubble();
        position = 1300;
        start();
        // Two bubbles are due at 1300. The first shows its text in view 501 and an avatar in view
        // 500.
        waitFor(() -> find(overlay, ChatView.class).size() == 2);
        ChatView first = find(overlay, ChatView.class).get(0);
        assertEquals("开始了", ((TextView) first.findViewById(501)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(500)).getDrawable());

        // A text of only spaces is not sent. The listener gets just the second message, and the
        // server gets exactly one bubble post, stamped with the current position 1300.
        overlay.mShowTagLayout.inputEditText.setText("   ");
        overlay.mShowTagLayout.findViewById(2002).performClick();
        overlay.mShowTagLayout.inputEditText.setText("我也来一条");
        overlay.mShowTagLayout.findViewById(2002).performClick();
        assertEquals(List.of("我也来一条"), sent);
        waitFor(() -> findText(overlay, ChatView.class, "我也来一条") != null);
        waitFor(() -> received("POST /api/bubbles {time=1300, title=我也来一条"));
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("POST /api/bubbles ")).count());
    }

    @Test
    public void furtherBubblePagesAreAskedForByNumberWithOneScheduler() throws Exception {
        start();
        // The first page brings six bubbles and starts at least one scheduler thread.
        waitFor(() -> overlay.mChatDatas.size() == 6 && schedulers() > 0);
        long schedulers = schedulers();
        // A reply whose total says more pages follow.
        new ChatListCallback(overlay).onResult("{\"status\":0,\"msg\":{\"total\":\"2500\",\"data\":"
                + "[{\"time\":\"100\",\"title\":\"more\"}]}}");
        // A total of 2500 makes the overlay ask for page 2. The reply's single item is appended,
        // giving 7, and the scheduler thread count stays the same.
        waitFor(() -> received("pn=2"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, overlay.mChatDatas.size());
        assertEquals(schedulers, schedulers());
    }

    @Test
    public void aTagTapOpensItsDialogFilledFromTheServerAndClosingReportsTheStay() {
        // Counts of tag clicks and dismisses seen by the host; each of the five tags adds one to
        // both.
        int[] events = new int[2];
        overlay.setTagClickListener(() -> events[0]++);
        overlay.setTagDismissListener(() -> events[1]++);
        position = 3100;
        start();
        // At 3100, five tags are due: four on the show chain and one on the hide chain.
        waitFor(() -> tags(overlay.mShowChainLayout).size() == 4 && tags(overlay.mHideChainLayout).size() == 1);
        List<TagItem> all = tags(overlay.mShowChainLayout);
        all.addAll(tags(overlay.mHideChainLayout));
        // Indexed by tag type. Types 1 and 2 open a ProductDialog, 3 a WebCard, 4 a PopupCard and
        // 5 a VoteDialog; index 0 is unused.
        Class<?>[] dialogs = {null, ProductDialog.class, ProductDialog.class, WebCard.class, PopupCard.class,
                VoteDialog.class};
        for (TagItem tag : all) {
            int type = tag.getTagType();
            // Types 1 and 2 take the click on child id 2; every other type takes it on id 1.
            tag.findViewById(type <= 2 ? 2 : 1).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(dialogs[type], dialog.getClass());
            assertTrue(dialog.isShowing());
            String dg = tag.getTagItem().getDg().getId();
            waitFor(() -> received("GET /api/dgs/" + dg));
            shadowOf(Looper.getMainLooper()).idle();
            // The vote dialog builds its options only after the page reply, so the test waits for
            // an option's radio button.
            if (type == 5) {
                waitFor(() -> findText(dialog.getWindow().getDecorView(), RadioButton.class, "蓝衣") != null);
            }
            dialog.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
            // Each dismiss sends an event naming the video, tag and dialog, plus a stay field.
            waitFor(() -> received("event=dismiss, v=video-demo, tagId=" + tag.getTagItem().getId() + ", dgId=" + dg
                    + ", stay="));
        }
        assertEquals(5, events[0]);
        assertEquals(5, events[1]);
        waitFor(() -> received("event=tagClick, tagId=tag-vote"));
    }

    @Test
    public void aPageWithAnEmptyCatNoLinksOrFewerThanThreePicsStillFillsItsCard() {
        // CardCallback is handed JSON directly and fills the dialog put into overlay.mDg
        // beforehand.
        overlay.mDg = VenvyBaseDialog.create(overlay.getContext(), 1);
        new CardCallback(overlay).onResult("{\"status\":0,\"msg\":{\"_id\":\"dg\",\"cat\":\"\",\"title\":\"城市百科\"}}");
        assertNotNull(findText(overlay.mDg.getWindow().getDecorView(), TextView.class, "城市百科"));

        // A popup card with cardIndex 2 but only two pictures must still fill its title.
        overlay.mCardIndex = 2;
        overlay.mDg = VenvyBaseDialog.create(overlay.getContext(), 4);
        overlay.mDg.onUrlChanged("video-demotag-card");
        new CardCallback(overlay).onResult("{\"status\":0,\"msg\":{\"_id\":\"dg\",\"cat\":\"4\",\"title\":\"集卡\","
                + "\"cards\":{\"pics\":[{\"url\":\"http://img.example/1.png\"},{\"url\":\"http://img.example/2.png\"}]}}}");
        assertNotNull(findText(overlay.mDg.getWindow().getDecorView(), TextView.class, "集卡"));
    }

    @Test
    public void anImageTagWithoutSizesTitleFlagOrPanelIsBuiltAndIgnoresItsClick() {
        // A tag with only an id and an empty dot_user comes out as type 4. With no page attached,
        // its click opens no dialog.
        Widget widget = JsonParser.parseBannerResult("{\"status\":0,\"msg\":[{\"_id\":\"tag\",\"dot_user\":{}}]}")
                .getItems().get(0);
        widget.setDg(null);
        TagItem tag = new TagItem(overlay.getContext(), widget, overlay);
        assertEquals(4, tag.getTagType());
        tag.findViewById(1).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void playbackEventsReachTheTrackingPath() {
        // Each playback call becomes one event carrying the video id and the time given; the seek
        // event also carries the duration.
        start();
        overlay.onStartPlayerTrack(1000);
        overlay.onPausePlayerTrack(2000);
        overlay.onSeekBarChangePlayerTrack(3000, 60000);
        overlay.onReleasePlayerTrack(3000);
        waitFor(() -> received("event=start, v=video-demo, time=1000") && received("event=pause, v=video-demo, time=2000")
                && received("event=seek, v=video-demo, time=3000, duration=60000")
                && received("event=release, v=video-demo, time=3000"));
    }

    /**
     * True if any recorded request so far contains the substring.
     */
    private boolean received(String part) {
        for (String request : server.requests()) {
            if (request.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts live threads that have a ChatScheduler frame anywhere in their stack.
     */
    private static long schedulers() {
        return Thread.getAllStackTraces().values().stream().filter(stack -> {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(ChatScheduler.class.getName())) {
                    return true;
                }
            }
            return false;
        }).count();
    }

    /**
     * Runs the UI thread's messages until the condition holds, for at most ten seconds.
     */
    private static void waitFor(BooleanSupplier condition) {
        // The condition is checked after each idle, with a 20 ms real sleep between rounds, so
        // replies arriving in real time are picked up.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static List<TagItem> tags(ViewGroup layout) {
        return find(layout, TagItem.class);
    }

    /**
     * The children of a match are not searched, so a view of the type nested inside another one is
     * not returned.
     */
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * The first view of the type that holds a TextView showing the text.
     */
    private static <T extends View> T findText(View root, Class<T> type, String text) {
        // The search includes the view itself when it is a TextView.
        for (T view : find(root, type)) {
            for (TextView textView : find(view, TextView.class)) {
                if (text.equals(textView.getText().toString())) {
                    return view;
                }
            }
        }
        return null;
    }
}

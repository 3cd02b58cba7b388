package overlayexample;

import static overlayexample.OverlayExample.draw;
import static overlayexample.OverlayExample.find;
import static overlayexample.OverlayExample.findAll;
import static overlayexample.OverlayExample.moveTo;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import cn.com.zalrivik.venvy.overlay.TagItem;
import cn.com.zalrivik.venvy.view.ActionButton;
import cn.com.zalrivik.venvy.view.BannerPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import overlayserver.OverlayServer;

/**
 * The overlay's four tag dialogs, each opened by a tap on its tag over the video as a user would:
 * the product pages (wiki and shop) with their picture pager, the web card, the popup card
 * unlocked by its three tags, and the vote. Each is drawn to target/screens/dialog-*.png; what the
 * host and the server received is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h400dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogsExample {
    /**
     * The one position reported in every moveTo below, so the tags stay showing.
     */
    static final long POSITION = 3700;

    @Test
    public void run() throws Exception {
        // Points the overlay at the local OverlayServer port. It is set before the activity is
        // built.
        System.setProperty("venvy.server", "http://127.0.0.1:" + OverlayServer.PORT);
        OverlayServer server = OverlayServer.start();
        OverlayExample.OverlayActivity activity = Robolectric.buildActivity(OverlayExample.OverlayActivity.class)
                .setup().get();
        try {
            // Every tag is over the video at this position.
            for (int i = 0; i < 8; i++) {
                // Eight steps give 2 s on the UI clock and 2.4 s of real waiting for the tag
                // requests to finish.
                moveTo(activity, POSITION, 250);
            }
            Dialog wiki = tap(activity, "tag-wiki", "dialog-wiki");
            // The 1000 ms that follow let the pager settle before it is drawn.
            swipeUp(find(wiki.getWindow().getDecorView(), BannerPager.class));
            moveTo(activity, POSITION, 1000);
            draw(wiki.getWindow().getDecorView(), "dialog-wiki-swiped");
            wiki.getWindow().getDecorView().findViewById(200).performClick();
            close(activity, wiki);

            Dialog shop = tap(activity, "tag-shop", "dialog-shop");
            shop.getWindow().getDecorView().findViewById(200).performClick();
            close(activity, shop);

            // No name is given, because the page's progress is set before drawing.
            Dialog web = tap(activity, "tag-web", null);
            // No web engine runs here: the page's progress is told as the engine would tell it.
            WebView page = find(web.getWindow().getDecorView(), WebView.class);
            System.out.println("web card loads " + shadowOf(page).getLastLoadedUrl());
            shadowOf(page).getWebChromeClient().onProgressChanged(page, 60);
            draw(web.getWindow().getDecorView(), "dialog-web");
            close(activity, web);

            // Each card tag unlocks its own small picture; with all three the button opens the prize.
            close(activity, tap(activity, "tag-card", "dialog-card-1"));
            close(activity, tap(activity, "tag-card-2", null));
            Dialog card = tap(activity, "tag-card-3", "dialog-card-3");
            card.getWindow().getDecorView().findViewById(305).performClick();
            close(activity, card);

            Dialog vote = tap(activity, "tag-vote", null);
            // The first radio button found depth-first.
            find(vote.getWindow().getDecorView(), RadioButton.class).performClick();
            moveTo(activity, POSITION, 250);
            draw(vote.getWindow().getDecorView(), "dialog-vote");
            find(vote.getWindow().getDecorView(), ActionButton.class).performClick();
            // The 3000 ms let the vote's result arrive before it is drawn.
            moveTo(activity, POSITION, 3000);
            draw(vote.getWindow().getDecorView(), "dialog-vote-result");
            close(activity, vote);
            // A second vote on the same video and tag that day: the result only.
            close(activity, tap(activity, "tag-vote", "dialog-vote-again"));

            System.out.println("overlay server received:");
            for (String request : server.requests()) {
                // Only dialog API calls, link clicks and dismisses are printed.
                if (request.contains("/api/dgs") || request.contains("event=linkClick")
                        || request.contains("event=dismiss")) {
                    System.out.println("  " + request);
                }
            }
        } finally {
            // Runs even when a step throws. The overlay is released before the server stops.
            activity.overlay.release();
            server.stop();
        }
    }

    /**
     * Taps the tag as a user would, lets the dialog fill from the server and finish its entry,
     * and draws it when a name is given.
     */
    static Dialog tap(OverlayExample.OverlayActivity activity, String tagId, String name) throws Exception {
        // Every tag with a matching id is tapped. If none matches, nothing is tapped and the
        // latest dialog, possibly an earlier one, is returned.
        for (TagItem tag : findAll(activity.overlay)) {
            if (tag.getTagItem().getId().equals(tagId)) {
                tag.findViewById(tag.getTagType() <= 2 ? 2 : 1).performClick();
            }
        }
        // The 1000 ms let the dialog fill from the server before it is drawn.
        moveTo(activity, POSITION, 1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (name != null) {
            draw(dialog.getWindow().getDecorView(), name);
        }
        return dialog;
    }

    static void close(OverlayExample.OverlayActivity activity, Dialog dialog) throws InterruptedException {
        dialog.dismiss();
        // The 250 ms let the dismiss run, and its requests go out, before the next tap.
        moveTo(activity, POSITION, 250);
    }

    /**
     * A finger drawn up the pager, to the next picture.
     */
    static void swipeUp(View pager) {
        long t = SystemClock.uptimeMillis();
        // The finger starts at 80% of the height and moves up in six steps of 10%, 10 ms apart.
        // For h 500 that is 400, 350 … 100, lifting at 100.
        float x = pager.getWidth() / 2f;
        float h = pager.getHeight();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * 0.8f, 0));
        for (int i = 1; i <= 6; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, h * (0.8f - 0.1f * i), 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, x, h * 0.2f, 0));
    }
}

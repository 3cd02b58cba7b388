/*
 * Drives VideoOverlayView inside a landscape Robolectric activity against a local OverlayServer.
 * The overlay reads the playback position through a listener backed by the activity's volatile
 * field. moveTo() advances that field, gives background threads wall-clock time, then runs the
 * main looper and moves its clock forward. run() steps the position from 0 to 4000, sends a
 * bubble, exercises the player-track calls, seeks past the tags and back, opens the vote dialog,
 * and prints every request the server got. The static helpers are also used by DialogsExample.
 */
package overlayexample;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.com.zalrivik.venvy.overlay.TagItem;
import cn.com.zalrivik.venvy.overlay.VideoOverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import overlayserver.OverlayServer;

/**
 * The host's part of the overlay start: a landscape screen with the video's render view and the
 * VideoOverlayView over it, fed by the overlay server stand-in. The position moves on as a player
 * would; each screen is drawn to target/screens/overlay-*.png and what the server received is
 * printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h400dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayExample {
    /**
     * Handed to setVideoPath once the render view has been laid out.
     */
    static final String VIDEO = "http://media.example/videos/demo.mp4";

    /**
     * The host's screen. The render view stands for the video picture.
     */
    public static class OverlayActivity extends Activity {
        volatile long position;
        View renderView;
        VideoOverlayView overlay;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate, so the window is created with the full-screen, no-title
            // theme.
            setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
            super.onCreate(savedInstanceState);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            FrameLayout root = new FrameLayout(this);
            renderView = new View(this);
            renderView.setBackgroundColor(0xFF1F3A4D);
            // A size of -1 means MATCH_PARENT. Both views fill the root, and the overlay is added
            // second so it draws on top.
            root.addView(renderView, new FrameLayout.LayoutParams(-1, -1));
            overlay = new VideoOverlayView(this);
            root.addView(overlay, new FrameLayout.LayoutParams(-1, -1));
            setContentView(root);
            overlay.setVenvyKey("demo-app-key");
            overlay.setVenvyPageName(getPackageName());
            overlay.setCurrentListener(() -> position);
            // Each host callback only prints, so the output shows which listener the overlay
            // called.
            overlay.setTagClickListener(() -> System.out.println("host: onTagClick"));
            overlay.setTagDismissListener(() -> System.out.println("host: onTagDismiss"));
            overlay.setOnSendChatListener(text -> System.out.println("host: onSendChat " + text));
            overlay.setonShowKeyboardListener(() -> System.out.println("host: onShowKeyboard"));
            overlay.setOutsideLinkClickClickListener(url -> System.out.println("host: onLinkClick " + url));
            // The render view has its size once laid out.
            renderView.post(() -> {
                overlay.setVideoRenderView(renderView);
                overlay.setVideoPath(VIDEO);
            });
        }
    }

    @Test
    public void run() throws Exception {
        // Points the venvy.server property at the local server's port before any overlay exists.
        System.setProperty("venvy.server", "http://127.0.0.1:" + OverlayServer.PORT);
        OverlayServer server = OverlayServer.start();
        OverlayActivity activity = Robolectric.buildActivity(OverlayActivity.class).setup().get();
        try {
            activity.overlay.onOpenCloudbubble();
            activity.overlay.onOpenWindmill();
            // This runs 17 steps, at positions 0, 250, up to 4000. Snapshots are taken only at 750
            // and 3500.
            for (long position = 0; position <= 4000; position += 250) {
                moveTo(activity, position, 250);
                if (position == 750 || position == 3500) {
                    draw(activity.getWindow().getDecorView(), "overlay-" + position);
                }
            }
            // A bubble of the user's own.
            activity.overlay.findViewById(100).performClick();
            // find() returns the first EditText in depth-first order, so the text goes into the
            // earliest one in the overlay's tree.
            find(activity.overlay, EditText.class).setText("我也来一条");
            activity.overlay.findViewById(2002).performClick();
            moveTo(activity, 4250, 250);
            draw(activity.getWindow().getDecorView(), "overlay-sent");

            activity.overlay.onStartPlayerTrack(4250);
            activity.overlay.onPausePlayerTrack(4500);
            // Seeks to 9500 of a 60000 total.
            activity.overlay.onSeekBarChangePlayerTrack(9500, 60000);
            // Past every tag's time: all are hidden.
            moveTo(activity, 9500, 250);
            draw(activity.getWindow().getDecorView(), "overlay-end");
            // Seeking back shows the tags again; a tap on the vote tag opens its dialog.
            activity.overlay.onSeekBarChangePlayerTrack(4000, 60000);
            moveTo(activity, 4000, 250);
            TagItem vote = null;
            for (TagItem tag : findAll(activity.overlay)) {
                // Later matches overwrite earlier ones, so the last type-5 tag in tree order is
                // kept.
                if (tag.getTagType() == 5) {
                    vote = tag;
                }
            }
            vote.findViewById(1).performClick();
            // The longer step gives the dialog time to fill from the server before it is drawn.
            moveTo(activity, 4250, 1000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            draw(dialog.getWindow().getDecorView(), "overlay-dialog");
            dialog.dismiss();
            activity.overlay.onReleasePlayerTrack(4250);
            moveTo(activity, 4250, 250);
            System.out.println("overlay server received:");
            for (String request : server.requests()) {
                System.out.println("  " + request);
            }
        } finally {
            // Runs even if a step throws, so the overlay is released and the server's port is
            // freed.
            activity.overlay.release();
            server.stop();
        }
    }

    /**
     * Sets the position, lets the overlay's threads and requests run, then the UI thread's clock
     * move on by the step.
     */
    static void moveTo(OverlayActivity activity, long position, long stepMillis) throws InterruptedException {
        activity.position = position;
        // Six rounds of a 50ms sleep followed by a looper idle allow about 300ms of real time for
        // background threads to post their results.
        for (int i = 0; i < 6; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Then advances the main looper's clock by stepMillis, running tasks that fall due in that
        // span. For example, moveTo(a, 4250, 1000) advances it by one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
    }

    static void draw(View view, String name) throws Exception {
        // The view must already be laid out, because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("drawn: " + file);
    }

    /**
     * This is a depth-first, pre-order search that includes the view itself. It returns the first
     * match, or null when there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<TagItem> findAll(View view) {
        List<TagItem> tags = new ArrayList<>();
        // A TagItem is collected without searching inside it, so nested tags are not returned.
        if (view instanceof TagItem) {
            tags.add((TagItem) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tags.addAll(findAll(((ViewGroup) view).getChildAt(i)));
            }
        }
        return tags;
    }
}

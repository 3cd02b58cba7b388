/*
 * The host's part for the video player: Android starts VideoPlayerActivity for the engine with
 * the extras URL, TIME, TITLE and ISFEE. Robolectric's VideoView and MediaPlayer shadows stand in
 * for the device's player: the MediaPlayer gets its DataSource and MediaInfo here and is handed to
 * the VideoView's prepared listener, and its buffering events are sent, as the device would (the
 * position moves by seeks only). JjVideoView's overlay registers the video with the overlay
 * server stand-in and shows its tags. Then it uses the controller as a user would, prints what
 * the screen shows, the server received and the result, and draws the screen to
 * target/screens/player-*.png; last it opens a paid video and seeks past its limit.
 * Run: mvn -B test -Dtest=PlayerExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import cn.com.oblenex.venvy.param.JjVideoView;
import cn.com.zalrivik.venvy.overlay.TagItem;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

import overlayserver.OverlayServer;

/**
 * activity and video always hold the screen from the latest start call, and view, text, shown,
 * tap, swipe, drag, touch and draw all read activity. start therefore has to run before any of
 * them, and the second start in run points every helper at the new screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerExample {

    /** A video that the overlay server stand-in holds tags for. */
    static final String URL = "http://media.example/videos/demo.mp4";
    /**
     * This field is replaced on each start call.
     */
    private VideoPlayerActivity activity;
    /**
     * This is read from VideoPlayerActivity's static mVideoView right after setup.
     */
    private JjVideoView video;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EUExUtil.init(app);
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The server address is set as a system property before the overlay server starts and
        // before the first start call builds the activity.
        System.setProperty("venvy.server", "http://127.0.0.1:" + OverlayServer.PORT);
        OverlayServer server = OverlayServer.start();
        // The player is a landscape screen: Android shows it turned.
        RuntimeEnvironment.setQualifiers("land");
        // TIME is "2000" and ISFEE is "0" here. The last part of run uses ISFEE "30000", which its
        // printout calls a paid video.
        ActivityController<VideoPlayerActivity> c = start("2000", "0");
        draw("player-1-opening");
        System.out.println("opening: loading text " + text("sdk_ijk_progress_bar_text"));

        // The 120000 ms duration goes both to the MediaPlayer's media info and to the shadow
        // VideoView.
        MediaPlayer mp = open(video, URL, 120000);
        System.out.println("open: loading shown " + shown("sdk_ijk_progress_bar_layout")
                + ", position " + video.getCurrentPosition() + ", playing " + video.isPlaying());
        // The loop polls up to 20 times, with 100 ms of real time and 100 ms of looper time each,
        // giving the overlay about 2 s to fetch and show tags. It stops early once tags(video)
        // finds a shown TagItem.
        for (int i = 0; i < 20 && tags(video).isEmpty(); i++) {
            Thread.sleep(100);
            idle(100);
        }
        System.out.println("overlay: " + tags(video).size() + " tags shown at "
                + video.getCurrentPosition() + " ms");
        draw("player-2-tags");
        // Buffering is reported in the device's order: info START, a 40 percent update through the
        // player's own listener, then info END.
        shadowOf(mp).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        buffered(mp, 40);
        System.out.println("buffering: " + text("sdk_sdk_ijk_load_buffer_text"));
        draw("player-3-buffering");
        shadowOf(mp).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        System.out.println("buffered: buffering shown " + shown("sdk_load_layout"));

        // This single tap lands near the middle of the landscape screen. The next tap at the same
        // point is followed by a check of whether the controller panel is still shown.
        tap(235, 160);
        System.out.println("tap: controller shown " + shown("sdk_media_controller_panel")
                + ", " + text("sdk_media_controller_video_name") + " "
                + text("sdk_media_controller_time_current") + " / "
                + text("sdk_media_controller_time_total"));
        draw("player-4-controller");
        tap(235, 160);
        System.out.println("tap: controller shown " + shown("sdk_media_controller_panel"));
        // Two double taps run in a row, and the playing state is printed after each.
        doubleTap(235, 160);
        System.out.println("double tap: playing " + video.isPlaying());
        doubleTap(235, 160);
        System.out.println("double tap: playing " + video.isPlaying());
        // The play/pause button is clicked directly, and its effect is printed after each of the
        // two clicks.
        view("sdk_media_controller_play_pause").performClick();
        System.out.println("pause button: playing " + video.isPlaying());
        view("sdk_media_controller_play_pause").performClick();
        System.out.println("play button: playing " + video.isPlaying());

        // The two vertical swipes move 100 px upward, one near the right edge (x 400) and one near
        // the left (x 60). The printouts read the stream volume after the first and the window
        // brightness after the second.
        swipe(400, 250, 400, 150);
        System.out.println("swipe up on the right: volume "
                + am.getStreamVolume(AudioManager.STREAM_MUSIC) + " of "
                + am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        swipe(60, 250, 60, 150);
        System.out.println("swipe up on the left: brightness "
                + activity.getWindow().getAttributes().screenBrightness);
        // This horizontal swipe moves 100 px to the right along the middle row.
        swipe(150, 160, 250, 160);
        System.out.println("swipe right: position " + video.getCurrentPosition());
        drag(view("sdk_media_controller_seek"), 0.5f);
        System.out.println("seek bar to the middle: position " + video.getCurrentPosition()
                + ", " + text("sdk_media_controller_time_current"));
        // The key event is dispatched through the activity, so the activity's own key handling
        // sees it first.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        System.out.println("volume up key: volume " + am.getStreamVolume(AudioManager.STREAM_MUSIC)
                + ", shown " + text("sdk_media_controller_tv_volume_percentage") + "%");

        view("sdk_media_controller_video_lock").performClick();
        draw("player-5-locked");
        // While locked, the double tap, pause and back are all tried. The printout then shows
        // whether playback and the activity were affected.
        doubleTap(235, 160);
        view("sdk_media_controller_play_pause").performClick();
        view("sdk_media_controller_back").performClick();
        System.out.println("locked (" + text("sdk_ijk_show_popup_view") + "): after a double tap,"
                + " pause and back still playing " + video.isPlaying() + ", finishing "
                + activity.isFinishing());
        tap(235, 160);
        view("sdk_media_controller_video_lock").performClick();
        System.out.println("unlocked: " + text("sdk_ijk_show_popup_view"));

        view("sdk_media_controller_direction").performClick();
        System.out.println("direction: requested orientation " + activity.getRequestedOrientation());
        // configurationChange passes the new portrait configuration to the activity. Robolectric
        // either recreates it or calls onConfigurationChanged, depending on its manifest
        // configChanges.
        RuntimeEnvironment.setQualifiers("port");
        c.configurationChange(app.getResources().getConfiguration());
        idle(1000);
        draw("player-6-portrait");

        // The result code and the "result" extra are read from the shadow after the back key.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        System.out.println("back: finishing " + activity.isFinishing() + ", result code "
                + shadowOf(activity).getResultCode() + ", result "
                + shadowOf(activity).getResultIntent().getStringExtra("result"));
        // Teardown runs in lifecycle order, pause, stop, destroy, before the server's requests are
        // listed.
        c.pause().stop().destroy();
        System.out.println("overlay server received:");
        for (String request : server.requests()) {
            System.out.println("  " + request);
        }

        RuntimeEnvironment.setQualifiers("land");
        // A fresh activity and video replace the fields, so every helper from here on acts on the
        // paid screen.
        start("0", "30000");
        open(video, URL, 120000);
        tap(235, 160);
        drag(view("sdk_media_controller_seek"), 0.5f);
        System.out.println("paid video (ISFEE 30000), seek bar to the middle: position "
                + video.getCurrentPosition());
        // This waits 1.5 s of real time, then idle(0) runs only tasks already due on the main
        // looper without moving its clock.
        Thread.sleep(1500);
        idle(0);
        System.out.println("fee limit: finishing " + activity.isFinishing() + ", result code "
                + shadowOf(activity).getResultCode() + ", result "
                + shadowOf(activity).getResultIntent().getStringExtra("result"));
        server.stop();
    }

    /** The overlay's tags now shown over the video. */
    static List<TagItem> tags(View view) {
        // This is a depth-first walk. A shown TagItem is collected and its children are not
        // searched. A TagItem that is not shown falls to the ViewGroup branch if it is a
        // ViewGroup.
        List<TagItem> tags = new ArrayList<>();
        if (view instanceof TagItem && view.isShown()) {
            tags.add((TagItem) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tags.addAll(tags(((ViewGroup) view).getChildAt(i)));
            }
        }
        return tags;
    }

    private ActivityController<VideoPlayerActivity> start(String time, String fee) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("URL", URL).putExtra("TIME", time).putExtra("TITLE", "Demo video")
                .putExtra("ISFEE", fee);
        ActivityController<VideoPlayerActivity> c =
                Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        activity = c.get();
        video = VideoPlayerActivity.mVideoView;
        // Android starts the screen in the orientation its manifest entry asks for.
        activity.setRequestedOrientation(activity.getPackageManager()
                .getActivityInfo(activity.getComponentName(), 0).screenOrientation);
        return c;
    }

    /** What the device's VideoView does once the video is open: hands its prepared player on. */
    static MediaPlayer open(JjVideoView jj, String url, int duration) throws Exception {
        // ShadowMediaPlayer needs media info registered for the data source before setDataSource
        // and prepare. MediaInfo(duration, 0) gives the duration and a 0 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(url);
        mp.prepare();
        // This expects JjVideoView's first child to be its VideoView; any other view makes the
        // cast throw.
        VideoView videoView = (VideoView) jj.getChildAt(0);
        shadowOf(videoView).setDuration(duration);
        // The prepared listener is the one the player code set on that VideoView. Calling it hands
        // over the already prepared MediaPlayer.
        shadowOf(videoView).getOnPreparedListener().onPrepared(mp);
        idle(0);
        return mp;
    }

    /** The device's player reports how much it has buffered. */
    static void buffered(MediaPlayer mp, int percent) {
        // The listener is read from MediaPlayer's private field, where
        // setOnBufferingUpdateListener stored it.
        MediaPlayer.OnBufferingUpdateListener listener =
                ReflectionHelpers.getField(mp, "mOnBufferingUpdateListener");
        listener.onBufferingUpdate(mp, percent);
    }

    static void idle(long ms) {
        // This advances the main looper's clock by ms and runs every task that falls due; with 0,
        // it runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View view(String name) {
        return activity.findViewById(EUExUtil.getResIdID(name));
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    private boolean shown(String name) {
        return view(name).isShown();
    }

    /**
     * Down and up come 50 ms apart at one point. The 500 ms idle outlasts the usual 300 ms
     * double-tap timeout, so a delayed single-tap confirmation runs before the caller reads state.
     */
    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(t, t + 50, MotionEvent.ACTION_UP, x, y);
        idle(500);
    }

    /**
     * The second down comes 150 ms after the first, inside the usual 300 ms double-tap window.
     */
    private void doubleTap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(t, t + 50, MotionEvent.ACTION_UP, x, y);
        touch(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y);
        touch(t + 150, t + 200, MotionEvent.ACTION_UP, x, y);
        idle(500);
    }

    /**
     * All events share down time t, with ten moves every 20 ms along a straight line. For
     * swipe(400, 250, 400, 150), the first move is at y 240 and the tenth at y 150. The up comes
     * at t + 240, 40 ms after the last move.
     */
    private void swipe(float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 10; i++) {
            touch(t, t + i * 20, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10,
                    y1 + (y2 - y1) * i / 10);
        }
        touch(t, t + 240, MotionEvent.ACTION_UP, x2, y2);
        idle(0);
    }

    /** Drags the seek bar's thumb to the given part of its width. */
    private void drag(View bar, float part) {
        // Window coordinates are used because touch dispatches to the decor view. For example, a
        // bar 300 px wide with 16 px padding on each side gives x = left + 16 + 268 * 0.5 = left +
        // 150, at its vertical centre.
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float y = at[1] + bar.getHeight() / 2f;
        float x = at[0] + bar.getPaddingLeft()
                + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * part;
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(t, t + 100, MotionEvent.ACTION_UP, x, y);
        idle(0);
    }

    private void touch(long down, long time, int action, float x, float y) {
        // metaState is 0, and the event is recycled once dispatch returns, so no view may keep it.
        MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(e);
        e.recycle();
    }

    private void draw(String name) throws Exception {
        // idle(0) runs pending tasks first, so posted view updates appear in the drawing.
        idle(0);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Missing directories are created; mkdirs' result is not checked.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

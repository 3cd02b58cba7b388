/*
 * Drives VideoPlayerActivity under Robolectric and checks what its controller does with taps,
 * swipes, clicks and keys. start() builds and sets up the screen from an intent carrying the URL,
 * start time, title and fee position, and records the activity and the static video view. open()
 * then finishes preparation by hand: it gives the shadow player a 120000 ms length for the URL and
 * passes a prepared MediaPlayer to the inner VideoView's prepared listener. Touches go to the
 * "main_controller" view through touch(), and idle() and tick() advance the main looper and real
 * time so that posted work and the background position check can run.
 */
package com.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import cn.com.oblenex.venvy.dialog.DgDialog;
import cn.com.oblenex.venvy.domain.tags.VideoSDKTagBean;
import cn.com.oblenex.venvy.domain.tags.VideoSDKTagDg;
import cn.com.oblenex.venvy.domain.tags.VideoSDKTagDgVote;
import cn.com.oblenex.venvy.domain.tags.VideoSDKTagMsg;
import cn.com.oblenex.venvy.param.JjVideoView;
import cn.com.oblenex.venvy.widget.UserMediaContoller;
import cn.com.zalrivik.venvy.overlay.TagItem;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

import overlayserver.OverlayServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPlayerActivityTest {

    /**
     * Not final because overlayRegistersVideoAndShowsItsTags replaces it before start(). open()
     * registers media info under this same value so that it matches the player's data source.
     */
    private String url = "http://127.0.0.1/videos/test.mp4";
    /** The controller is delivered touches as if it sat this far below the screen's top. */
    private static final int TOP = 50;
    private OverlayServer server;
    private VideoPlayerActivity activity;
    private JjVideoView video;
    private MediaPlayer player;

    @Before
    public void startOverlayServer() throws Exception {
        // Published before each test starts a screen, so anything that reads this property during
        // the test gets the local overlay server's port.
        System.setProperty("venvy.server", "http://127.0.0.1:" + OverlayServer.PORT);
        server = OverlayServer.start();
    }

    @After
    public void stopOverlayServer() {
        server.stop();
    }

    @Test
    public void opensAtTimeAndShowsBuffering() throws Exception {
        // A start time of 12000 ms is shown as 00:12 on the buffering layout even before the video
        // is open.
        start("12000", "0");
        assertTrue(view("sdk_ijk_progress_bar_layout").isShown());
        assertEquals("00:12", text("sdk_ijk_progress_bar_text"));
        // Once prepared, the buffering layout hides and the player sits at the requested start
        // time.
        open();
        assertFalse(view("sdk_ijk_progress_bar_layout").isShown());
        assertEquals(12000, video.getCurrentPosition());
        assertTrue(video.isPlaying());

        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        // The shadow offers no helper for buffering updates, so the listener is read from
        // MediaPlayer's private field and called directly; 40 is shown as "40%".
        MediaPlayer.OnBufferingUpdateListener buffering =
                ReflectionHelpers.getField(player, "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(player, 40);
        assertTrue(view("sdk_load_layout").isShown());
        assertEquals("40%", text("sdk_sdk_ijk_load_buffer_text"));
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertFalse(view("sdk_load_layout").isShown());

        // The tap brings up the controller panel. The total of 02:00 comes from the 120000 ms that
        // open() sets.
        tap();
        assertEquals("Test video", text("sdk_media_controller_video_name"));
        assertEquals("00:12", text("sdk_media_controller_time_current"));
        assertEquals("02:00", text("sdk_media_controller_time_total"));
    }

    @Test
    public void tapsAndPlayButtonControlPlayback() throws Exception {
        start("0", "0");
        open();
        tap();
        assertTrue(view("sdk_media_controller_panel").isShown());
        tap();
        assertFalse(view("sdk_media_controller_panel").isShown());
        // Single taps toggle the panel, while a double tap toggles pause and play.
        doubleTap();
        assertFalse(video.isPlaying());
        doubleTap();
        assertTrue(video.isPlaying());
        view("sdk_media_controller_play_pause").performClick();
        assertFalse(video.isPlaying());
        view("sdk_media_controller_play_pause").performClick();
        assertTrue(video.isPlaying());
    }

    @Test
    public void swipesSetVolumeBrightnessAndPosition() throws Exception {
        start("60000", "0");
        open();
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        swipe(280, 300, 280, 100);
        // 200 of the screen's 470 px of 15 steps, measured in the view's own coordinates.
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        swipe(40, 300, 40, 100);
        // From a starting brightness of 0.5, 200 px of 470 gives 0.5 + 0.4255, which is about
        // 0.926.
        assertEquals(0.5f + 200f / 470, activity.getWindow().getAttributes().screenBrightness,
                0.001f);
        // A 100 px swipe to the right seeks forward from 60000 ms, and the reverse swipe seeks
        // back from wherever that left the position.
        swipe(100, 200, 200, 200);
        assertTrue(video.getCurrentPosition() > 60000);
        long forward = video.getCurrentPosition();
        swipe(200, 200, 100, 200);
        assertTrue(video.getCurrentPosition() < forward);
    }

    @Test
    public void seekBarSeeks() throws Exception {
        start("0", "0");
        open();
        tap();
        SeekBar bar = (SeekBar) view("sdk_media_controller_seek");
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // Points a quarter of the way along the track inside the padding, in window coordinates,
        // because the touch is dispatched to the decor view.
        float x = at[0] + bar.getPaddingLeft()
                + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 4f;
        float y = at[1] + bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View decor = activity.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(250, bar.getProgress(), 5);
        assertEquals(120000L * bar.getProgress() / 1000, video.getCurrentPosition());
        assertEquals("00:30", text("sdk_media_controller_time_current"));
    }

    @Test
    public void lockBlocksGesturesAndButtonsUntilUnlocked() throws Exception {
        start("0", "0");
        open();
        tap();
        view("sdk_media_controller_video_lock").performClick();
        assertFalse(view("sdk_media_controller_seek").isEnabled());
        // While locked, a double tap, the play button, a seek swipe and the back button must all
        // do nothing: playback stays on, the position stays 0 and the screen does not finish.
        doubleTap();
        view("sdk_media_controller_play_pause").performClick();
        swipe(100, 200, 200, 200);
        view("sdk_media_controller_back").performClick();
        assertTrue(video.isPlaying());
        assertEquals(0, video.getCurrentPosition());
        assertFalse(activity.isFinishing());

        // Unlocking makes the play button work again.
        view("sdk_media_controller_video_lock").performClick();
        view("sdk_media_controller_play_pause").performClick();
        assertFalse(video.isPlaying());
    }

    @Test
    public void directionButtonTurnsAndVolumeKeysStep() throws Exception {
        start("0", "0");
        open();
        tap();
        // start() applied the manifest orientation, so the first click turns to portrait and the
        // second turns back to landscape.
        view("sdk_media_controller_direction").performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        view("sdk_media_controller_direction").performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Each volume key steps the music stream by one from 5.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void backReturnsPositionReached() throws Exception {
        start("45000", "0");
        open();
        // Back finishes the screen with RESULT_OK and the position reached as a string, which here
        // is still the start time.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("45000", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void feeLimitEndsPlaybackAtItsPosition() throws Exception {
        // A fee of "0" sets no limit, so seeking far ahead and letting a check run does not finish
        // the screen.
        start("0", "0");
        open();
        video.seekTo(100000);
        tick();
        assertFalse("no limit for a free video", activity.isFinishing());

        // A second screen in the same test, opened at 10000 with a limit of 30000, finishes once a
        // check sees 31000 and returns that position.
        start("10000", "30000");
        open();
        tick();
        assertFalse(activity.isFinishing());
        video.seekTo(31000);
        tick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("31000", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void positionCheckEndsWhenReopenedAndWhenTheScreenCloses() throws Exception {
        // The controller is kept so that the test can later drive pause, stop and destroy itself.
        ActivityController<VideoPlayerActivity> screen = start("0", "30000");
        open();
        // The static "thread" field holds the running position check. Opening again must end the
        // old thread within 3 s and install a new one.
        Thread first = ReflectionHelpers.getStaticField(UserMediaContoller.class, "thread");
        open();
        first.join(3000);
        assertFalse(first.isAlive());
        Thread second = ReflectionHelpers.getStaticField(UserMediaContoller.class, "thread");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Tearing the screen down must end the second thread too.
        screen.pause().stop().destroy();
        second.join(3000);
        assertFalse(second.isAlive());
    }

    @Test
    public void tagWithAVoteIsWrittenAndDialogIsNotKept() throws Exception {
        VideoSDKTagDg dg = new VideoSDKTagDg();
        dg.setVote(new VideoSDKTagDgVote());
        VideoSDKTagMsg msg = new VideoSDKTagMsg();
        msg.setDg(dg);
        VideoSDKTagBean bean = new VideoSDKTagBean();
        bean.setMsg(Collections.singletonList(msg));
        // writeObject throws NotSerializableException if anything reachable from the bean,
        // including the vote, cannot be serialized.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(bean);

        // The dialog is held only weakly. The loop runs GC up to 20 times, 50 ms apart, and the
        // assert fails if anything else keeps the dialog reachable.
        WeakReference<DgDialog> dialog =
                new WeakReference<>(DgDialog.create(RuntimeEnvironment.getApplication()));
        for (int i = 0; i < 20 && dialog.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(dialog.get());
    }

    @Test
    @Config(qualifiers = "land")
    public void overlayRegistersVideoAndShowsItsTags() throws Exception {
        url = "http://media.example/videos/demo.mp4";
        start("2000", "0");
        open();
        // Polls up to 50 times, each with 100 ms of real sleep and 100 ms of looper time, until
        // four shown tags appear.
        for (int i = 0; i < 50 && tags(video) < 4; i++) {
            Thread.sleep(100);
            idle(100);
        }
        // At 2000 ms the stand-in's data has four of the video's five tags on screen.
        assertEquals(4, tags(video));
        // Checks the first request the server recorded, which registers the video.
        assertTrue(server.requests().get(0).startsWith("POST /api/videos {local=3"));
    }

    private ActivityController<VideoPlayerActivity> start(String time, String fee) throws Exception {
        // Must run before view() or text() look up resource IDs by name.
        EUExUtil.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("URL", url).putExtra("TIME", time).putExtra("TITLE", "Test video")
                .putExtra("ISFEE", fee);
        // setup() moves the activity through create, start, postCreate, resume and visible.
        ActivityController<VideoPlayerActivity> screen =
                Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        activity = screen.get();
        // Read from a static field, so it refers to the view of the screen most recently created.
        video = VideoPlayerActivity.mVideoView;
        // Android starts the screen in the orientation its manifest entry asks for.
        activity.setRequestedOrientation(activity.getPackageManager()
                .getActivityInfo(activity.getComponentName(), 0).screenOrientation);
        return screen;
    }

    /** The device's VideoView hands its prepared player on once the video is open. */
    private void open() throws Exception {
        // Gives the shadow player a 120000 ms length for this source so that setDataSource and
        // prepare succeed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                new ShadowMediaPlayer.MediaInfo(120000, 0));
        player = new MediaPlayer();
        player.setDataSource(url);
        player.prepare();
        // The VideoView is the first child of the JjVideoView.
        VideoView videoView = (VideoView) video.getChildAt(0);
        shadowOf(videoView).setDuration(120000);
        // Also makes the field player the one that the buffering test reaches through reflection.
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        idle(0);
    }

    /** Lets the controller's once-a-second position check run. */
    private static void tick() throws InterruptedException {
        // 1300 ms of real time covers one cycle of the once-a-second check with some margin, and
        // idle(0) then runs whatever that check posted to the main looper.
        Thread.sleep(1300);
        idle(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Counts shown TagItem views recursively. A TagItem counts only itself, and any view that is
     * not a group contributes 0 because the loop condition fails.
     */
    private static int tags(View view) {
        if (view instanceof TagItem) {
            return view.isShown() ? 1 : 0;
        }
        int count = 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += tags(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    private View view(String name) {
        // IDs are resolved by name through EUExUtil rather than generated R constants.
        return activity.findViewById(EUExUtil.getResIdID(name));
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    /**
     * The down and up are 50 ms apart at (300, 200). Then 500 ms of looper time lets any delayed
     * single-tap handling fire.
     */
    private void tap() {
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, 300, 200);
        touch(t, t + 50, MotionEvent.ACTION_UP, 300, 200);
        idle(500);
    }

    private void doubleTap() {
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, 300, 200);
        touch(t, t + 50, MotionEvent.ACTION_UP, 300, 200);
        // The second tap begins 150 ms after the first, well inside the usual double-tap window.
        touch(t + 150, t + 150, MotionEvent.ACTION_DOWN, 300, 200);
        touch(t + 150, t + 200, MotionEvent.ACTION_UP, 300, 200);
        idle(500);
    }

    private void swipe(float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, x1, y1);
        // Sends ten moves 20 ms apart at even steps; for swipe(280, 300, 280, 100), y goes 280,
        // 260, and so on down to 100, with the up at 240 ms.
        for (int i = 1; i <= 10; i++) {
            touch(t, t + i * 20, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10,
                    y1 + (y2 - y1) * i / 10);
        }
        touch(t, t + 240, MotionEvent.ACTION_UP, x2, y2);
        idle(0);
    }

    /** A touch at (x, y) in the controller, which Android hands on in the view's coordinates. */
    private void touch(long down, long time, int action, float x, float y) {
        // The event is made at y + TOP and shifted back, so getY() reads y while the raw y keeps
        // the extra 50, because offsetLocation leaves raw coordinates alone.
        MotionEvent e = MotionEvent.obtain(down, time, action, x, y + TOP, 0);
        e.offsetLocation(0, -TOP);
        view("main_controller").dispatchTouchEvent(e);
        e.recycle();
    }
}

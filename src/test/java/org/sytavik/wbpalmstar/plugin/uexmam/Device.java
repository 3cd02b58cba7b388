/*
 * Stand-ins for the device the plug-in's screens run on, shared by its tests and examples: storage
 * and memory for the camera, the media provider Android asks when a camera is started for a file,
 * and the camera app that answers such a start.
 */
package org.sytavik.wbpalmstar.plugin.uexmam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public final class Device {

    private Device() {
    }

    /** A mounted storage card and memory to spare for the camera. */
    public static void storageAndMemory() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512 MiB, which is 536870912 bytes.
        memory.availMem = 512L << 20;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
    }

    /** Puts the media provider below where Android looks for it. */
    public static void mediaProvider() {
        // Registered under MediaStore.AUTHORITY, so resolver calls to that authority reach this
        // provider.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
    }

    /**
     * The device's media provider, as far as Android asks it when a camera is started for a file
     * (it scans the file and gives the Uri the camera is to write to: here the file's own).
     */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every call answers with a file Uri for the path in arg, whatever the method. A null arg
         * throws NullPointerException from new File.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * The other operations answer nothing.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    /** A 320x240 picture of one colour, as a camera's JPEG. */
    public static byte[] jpeg(int color) {
        Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90, so a camera JPEG of a few kilobytes.
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Clicks the screen's photo button and, as the camera app does, writes a picture where it is
     * asked to, then answers.
     */
    public static void takePhoto(Activity screen, View button) throws IOException {
        button.performClick();
        // Takes the started camera request off the queue. A second call would not see it again.
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        // EXTRA_OUTPUT must be a file Uri, because only its path is used.
        File out = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The picture's folder may not exist yet.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            stream.write(jpeg(Color.rgb(70, 130, 90)));
        }
        // The same intent is answered, so the screen gets its own request code. The data is null,
        // as the picture is already in the file.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
    }
}

/*
 * Checks four UI pieces of the MAM screens in isolation, each built directly without a widget:
 * WheelView dragging, ActionSheetDialog callbacks, ImageLoaderManager background loading and
 * caching, and the CustomCamera screen's result. The tests share no state; findByText and touch
 * are their only helpers.
 */
package org.sytavik.wbpalmstar.plugin.uexmam.mam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.sytavik.wbpalmstar.plugin.uexmam.cache.BytesArrayFactory.BytesArray;
import org.sytavik.wbpalmstar.plugin.uexmam.cache.ImageLoadTask;
import org.sytavik.wbpalmstar.plugin.uexmam.cache.ImageLoaderManager;
import org.sytavik.wbpalmstar.plugin.uexmam.mam.ActionSheetDialog.ActionSheetDialogItemClickListener;
import org.sytavik.wbpalmstar.plugin.uexmam.uexcamera.CustomCamera;

/** The picker wheel, the action sheet, the image cache and the camera screen. */
@RunWith(RobolectricTestRunner.class)
public class MamWidgetsTest {

	/**
	 * Depth first, returning the first TextView whose text equals the string exactly. Unlike
	 * EngineHost.text, it matches hidden views and EditTexts too.
	 */
	static View findByText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findByText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Sends a single-pointer event at x = 50 whose down time equals its event time, which is
	 * enough for a vertical drag.
	 */
	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 50, y, 0));
	}

	@Test
	public void dragTurnsTheWheelOneItemPerItemHeightAndStopsAtTheEnds() {
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication(), null);
		wheel.setVisibleItems(5);
		wheel.setAdapter(new ArrayWheelAdapter<String>(new String[] { "a", "b", "c", "d" }));
		wheel.setCurrentItem(0);
		final List<String> changes = new ArrayList<String>();
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changes.add(oldValue + ">" + newValue);
			}
		});
		// Width 300 exactly and height 0 unspecified, so the wheel picks its own height for 5
		// visible rows; a fifth of it is one item.
		wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
		float item = wheel.getMeasuredHeight() / 5f;
		touch(wheel, MotionEvent.ACTION_DOWN, 400);
		// Up by two items steps 0 to 1 to 2. Then down by twelve steps 2 to 1 to 0 and goes no
		// further, as the expected list shows.
		touch(wheel, MotionEvent.ACTION_MOVE, 400 - 2 * item);
		touch(wheel, MotionEvent.ACTION_MOVE, 400 + 10 * item);
		touch(wheel, MotionEvent.ACTION_UP, 400 + 10 * item);
		assertEquals("[0>1, 1>2, 2>1, 1>0]", changes.toString());
	}

	@Test
	public void sheetTellsTheItemTappedOrTheCancel() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		final List<String> got = new ArrayList<String>();
		ActionSheetDialogItemClickListener listener = new ActionSheetDialogItemClickListener() {
			@Override
			public void onItemClicked(ActionSheetDialog dialog, int position) {
				got.add("item " + position);
			}

			@Override
			public void onCanceled(ActionSheetDialog dialog) {
				got.add("canceled");
			}
		};
		// Empty title and "取消" as the cancel button; item 1 is "相册".
		ActionSheetDialog.show(activity, new String[] { "拍照", "相册" }, "", "取消", listener);
		Dialog sheet = ShadowDialog.getLatestDialog();
		findByText(sheet.getWindow().getDecorView(), "相册").performClick();
		assertFalse(sheet.isShowing());
		ActionSheetDialog.show(activity, new String[] { "拍照", "相册" }, "", "取消", listener);
		findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消").performClick();
		// The cancel is checked only after the main looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[item 1, canceled]", got.toString());
	}

	@Test
	public void imageLoadsOffTheUiThreadAndIsKeptUnderItsPath() throws Exception {
		ImageLoaderManager manager = ImageLoaderManager.initImageLoaderManager(RuntimeEnvironment.getApplication());
		// A null key and an unloaded URL both miss the cache.
		assertNull(manager.getCacheBitmap(null));
		assertNull(manager.getCacheBitmap("http://127.0.0.1/none.png"));
		final Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		final Thread[] threads = new Thread[2];
		final Bitmap[] loaded = new Bitmap[1];
		// The task hands back a prepared bitmap and no byte array, so only the in-memory cache can
		// keep it.
		manager.asyncLoad(new ImageLoadTask("http://127.0.0.1/icon.png") {
			@Override
			protected Bitmap doInBackground() {
				threads[0] = Thread.currentThread();
				return bitmap;
			}

			@Override
			protected BytesArray transBitmapToBytesArray(Bitmap b) {
				return null;
			}
		}.addCallback(new ImageLoadTask.ImageLoadTaskCallback() {
			@Override
			public void onImageLoaded(ImageLoadTask task, Bitmap b) {
				threads[1] = Thread.currentThread();
				loaded[0] = b;
			}
		}));
		// Polls for up to 2 s, idling the main looper each round so the callback posted there can
		// run.
		for (int i = 0; i < 100 && loaded[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertSame(bitmap, loaded[0]);
		assertTrue(threads[0] != Looper.getMainLooper().getThread());
		assertSame(Looper.getMainLooper().getThread(), threads[1]);
		assertSame(bitmap, manager.getCacheBitmap("http://127.0.0.1/icon.png"));
	}

	@Test
	public void cameraWritesThePictureToPhotoPathAndReturnsItsUri() {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
		// "photoPath" gives the file the picture is written to; the screen returns its file Uri.
		CustomCamera camera = Robolectric.buildActivity(CustomCamera.class,
				new Intent().putExtra("photoPath", photo.getAbsolutePath())).setup().get();
		findByText(camera.getWindow().getDecorView(), "拍照").performClick();
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		assertEquals(Uri.fromFile(photo), shadowOf(camera).getResultIntent().getData());
		assertTrue(photo.exists());
	}
}

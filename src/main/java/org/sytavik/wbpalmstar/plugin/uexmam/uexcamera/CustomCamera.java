/*
 * Builds its layout in code: a black frame holding a preview SurfaceView and a shutter button
 * anchored bottom-centre. The camera is held only between onResume and onPause. surfaceCreated
 * starts the preview only when a camera is held, so the preview starts whichever of the surface or
 * the camera arrives second. A shutter tap passes this object to takePicture as the JPEG callback,
 * and onPictureTaken ends the screen either way.
 */
package org.sytavik.wbpalmstar.plugin.uexmam.uexcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows the camera's preview and a shutter button; the picture is written as the camera's JPEG to
 * the path in the extra "photoPath", and the screen ends with RESULT_OK and that file's Uri.
 */
public class CustomCamera extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {

	/**
	 * Set once in onCreate from the launching intent and read only in onPictureTaken.
	 */
	private String photoPath;
	private SurfaceHolder holder;
	/**
	 * Non-null only between a successful open in onResume and the release in onPause. The click
	 * handler, surfaceCreated and onPause each check it for null before use.
	 */
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photoPath = getIntent().getStringExtra("photoPath");
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		SurfaceView preview = new SurfaceView(this);
		holder = preview.getHolder();
		holder.addCallback(this);
		root.addView(preview);
		Button shutter = new Button(this);
		shutter.setText("拍照");
		shutter.setTextColor(Color.WHITE);
		shutter.setBackgroundColor(Color.parseColor("#0A5FB4"));
		shutter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (camera != null) {
					// Disabling the button stops a second takePicture while one is pending. The
					// button is never enabled again, because onPictureTaken finishes the screen on
					// both of its paths.
					v.setEnabled(false);
					// Only the JPEG callback is given; the shutter and raw callbacks are null, so
					// onPictureTaken receives the compressed image bytes.
					camera.takePicture(null, null, CustomCamera.this);
				}
			}
		});
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// Pixels, not dp.
		params.bottomMargin = 40;
		root.addView(shutter, params);
		setContentView(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() throws RuntimeException when the camera is busy or unavailable, and
			// returns null when there is no back-facing camera. Both cases reach the same cancel
			// branch below.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			finish();
		} else if (holder.getSurface() != null && holder.getSurface().isValid()) {
			surfaceCreated(holder);
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// Releasing on every pause frees the camera for other apps; onResume opens it again.
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	/**
	 * The camera is released in onPause, not when the surface goes away.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}

	@Override
	public void onPictureTaken(byte[] data, Camera cam) {
		File file = new File(photoPath);
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		} catch (Exception e) {
			Toast.makeText(this, "照片保存失败", Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// The result Uri is a file Uri for the same path the bytes were written to.
		setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		finish();
	}
}

package org.sytavik.wbpalmstar.plugin.uexmam.cache;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.plugin.uexmam.cache.BytesArrayFactory.BytesArray;

/**
 * A picture to load off the UI thread, kept by ImageLoaderManager under filePath.
 */
public abstract class ImageLoadTask {

	public interface ImageLoadTaskCallback {

		void onImageLoaded(ImageLoadTask task, Bitmap bitmap);
	}

	protected String filePath;
	private final List<ImageLoadTaskCallback> callbacks = new ArrayList<ImageLoadTaskCallback>();

	public ImageLoadTask(String filePath) {
		this.filePath = filePath;
	}

	/** Loads the picture; runs on a worker thread. Null when it cannot be had. */
	protected abstract Bitmap doInBackground();

	/** The bytes to keep on disk for the picture, or null to keep it in memory only. */
	protected abstract BytesArray transBitmapToBytesArray(Bitmap bitmap);

	/**
	 * Returns this so calls chain. Add every callback before asyncLoad, because the UI thread
	 * reads the list when loading ends.
	 */
	public ImageLoadTask addCallback(ImageLoadTaskCallback callback) {
		callbacks.add(callback);
		return this;
	}

	/**
	 * Called on the UI thread, also with a null bitmap.
	 */
	void notifyLoaded(Bitmap bitmap) {
		for (ImageLoadTaskCallback callback : callbacks) {
			callback.onImageLoaded(this, bitmap);
		}
	}
}

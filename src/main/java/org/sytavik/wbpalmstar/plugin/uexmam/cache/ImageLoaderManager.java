/*
 * A process-wide picture loader and cache. asyncLoad runs a task's doInBackground on one of two
 * worker threads and keeps a non-null result in memory under the task's filePath. It writes any
 * bytes the task returns to a file in the cache directory, then calls the task's callbacks on the
 * main thread. getCacheBitmap looks in memory first, then in that file, and puts a decoded file
 * back in memory.
 */
package org.sytavik.wbpalmstar.plugin.uexmam.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.sytavik.wbpalmstar.plugin.uexmam.analytics.AnalyticsUtility;
import org.sytavik.wbpalmstar.plugin.uexmam.cache.BytesArrayFactory.BytesArray;

/**
 * Loads pictures on worker threads and keeps them by key: in memory, and on disk where the task
 * gives their bytes. Callbacks run on the UI thread.
 */
public class ImageLoaderManager {

	private static ImageLoaderManager sInstance;

	private final LruCache<String, Bitmap> memoryCache;
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private File cacheDir;

	private ImageLoaderManager() {
		// The budget is a sixteenth of the heap limit in bytes, and sizeOf counts each bitmap by
		// its bytes; e.g. a 256 MB limit gives a 16 MB cache, beyond which the least recently used
		// pictures are dropped.
		memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	/**
	 * The only way to get the instance, since the constructor is private; each call points the
	 * disk cache at the given context's cache directory.
	 */
	public static synchronized ImageLoaderManager initImageLoaderManager(Context context) {
		if (sInstance == null) {
			sInstance = new ImageLoaderManager();
		}
		sInstance.cacheDir = context.getCacheDir();
		return sInstance;
	}

	/** The picture kept under key, or null. */
	public Bitmap getCacheBitmap(String key) {
		if (key == null) {
			return null;
		}
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap == null) {
			File file = diskFile(key);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (bitmap != null) {
					memoryCache.put(key, bitmap);
				}
			}
		}
		return bitmap;
	}

	public void asyncLoad(final ImageLoadTask task) {
		// A handler on the main looper, so callbacks reach the UI thread whichever thread called
		// asyncLoad.
		final Handler uiHandler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = task.doInBackground();
				// A null picture or a null key is not cached, but the callbacks still run with the
				// result.
				if (bitmap != null && task.filePath != null) {
					memoryCache.put(task.filePath, bitmap);
					BytesArray bytes = task.transBitmapToBytesArray(bitmap);
					if (bytes != null) {
						try {
							FileOutputStream out = new FileOutputStream(diskFile(task.filePath));
							out.write(bytes.data, 0, bytes.length);
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						task.notifyLoaded(bitmap);
					}
				});
			}
		});
	}

	private File diskFile(String key) {
		// Hashing the key turns any path into a flat file name; e.g. "a/b.png" becomes "img_" plus
		// its 32-digit MD5.
		return new File(cacheDir, "img_" + AnalyticsUtility.getMD5Code(key));
	}
}

package cn.com.zalrivik.venvy.image.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.com.zalrivik.venvy.http.VenvyRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An ImageView that shows a picture from a URL.
 */
public class NetworkImageView extends ImageView {
    /**
     * Shared by every instance: at most two fetches run at once and the rest wait.
     */
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The latest URL asked for; a fetch for an older URL is not shown.
     */
    private volatile String imageUrl;

    public NetworkImageView(Context context) {
        super(context);
    }

    /**
     * Fetches the picture in the background and shows it on the UI thread, unless another URL has
     * been set meanwhile. A failed fetch or an undecodable picture leaves the view as it is.
     */
    public void setImageUrl(final String url) {
        imageUrl = url;
        // An empty URL still replaces imageUrl, so pending fetches are not shown, but the current
        // picture stays.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    VenvyRequest request = VenvyRequest.get(url);
                    // The timeouts must be set before isOk sends the request.
                    request.configure().apply();
                    if (!request.isOk()) {
                        return;
                    }
                    byte[] data = request.bytes();
                    // Decoded off the UI thread; null when the bytes are not a picture.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // If a newer URL was set meanwhile, this picture is dropped, even
                                // when it finishes last.
                                if (url.equals(imageUrl)) {
                                    setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure is only logged.
                    e.printStackTrace();
                }
            }
        });
    }
}

/*
 * Loads a bitmap from a URL into the fading image view, using a shared in-memory bitmap cache
 * keyed by URL. On a cache hit, setImageUrl shows the bitmap at once with no fade. On a miss it
 * starts a FetchImage task, which downloads and decodes the image off the main thread and stores
 * it in the cache. Back on the main thread, the task fades the image in only if the view still
 * points at that URL. The view's monitor guards the current URL between setImageUrl and that final
 * check.
 */
package com.garvonix.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.tordevia.braingames.java.memory.MemoryCache;

import java.io.InputStream;
import java.net.URL;

public class WebImageView extends AnimatedImageView {

    /**
     * URL of the image currently requested; each finished download is compared with it so stale
     * results are dropped.
     */
    private String mImageUrl = null;

    public WebImageView(Context context) {
        this(context, null);
    }

    public WebImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public synchronized void setImageUrl(String url) {
        // do nothing if nothing has changed
        if (mImageUrl != null && mImageUrl.equals(url))
            return;

        // set image to new URL
        mImageUrl = url;

        // if we don't have one, clear the image
        if (mImageUrl == null){
            clearCurrentImage();
        }
        else{
            // get cached bitmap if exists
            Bitmap bitmap = getBitmapFromMemCache(mImageUrl);

            // do we have a cached bitmap?
            if (bitmap != null) {
                setImage(bitmap, false);
            } else {
                // spawn new fetcher task
                FetchImage fetchImageTask = new FetchImage(mImageUrl);
                // Each cache miss starts its own task, so earlier tasks for other URLs keep
                // running, and the URL check in onPostExecute discards their results.
                fetchImageTask.execute();
            }
        }
    }

    private class FetchImage extends AsyncTask<Void, Void, Void> {

        private final String mFetchUrl;
        /**
         * Written in doInBackground and read in onPostExecute; it stays null if the download or
         * decoding fails, and then nothing is shown.
         */
        private Bitmap mFetchImage = null;

        public FetchImage(String url) {
            mFetchUrl = url;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                URL bitmapURL = new URL(mFetchUrl);
                InputStream in = bitmapURL.openConnection().getInputStream();
                mFetchImage = BitmapFactory.decodeStream(in);
                in.close();

                // cache the image
                if (mFetchImage != null)
                    addBitmapToMemoryCache(mFetchUrl, mFetchImage);
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // set image
            if (mFetchImage != null) {
                synchronized (WebImageView.this) {
                    // set image only if still relevant
                    if (mFetchUrl.equals(mImageUrl))
                        setImage(mFetchImage, true);
                }
            }

            super.onPostExecute(aVoid);
        }
    }

    private Bitmap getBitmapFromMemCache(String key) {
        return MemoryCache.BitmapCache().get(key);
    }

    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        MemoryCache.BitmapCache().put(key, bitmap);
    }
}

/*
 * The setters store the size, placeholder, error image and URL, and return the view so calls can
 * be chained. load() shows the placeholder, then fetches and decodes the URL on a shared
 * two-thread pool, scaling the bitmap when a size is set. The result is posted back to the main
 * thread through Application's handler. There the bitmap, or the error image on failure, is
 * applied only while url still equals the value the load started with, so a later setImage call
 * wins over an older load.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jallafen.android.common.app.Application;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An ImageView that loads its image from a URL off the main thread, showing the placeholder while
 * it loads and the error image when it can't.
 */
public class AsyncImageView extends ImageView {
    private static final ExecutorService loader = Executors.newFixedThreadPool(2);

    private int width;
    private int height;
    private int placeHolder;
    private int error;
    private String url;

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scaling happens only when both values are positive; if either is zero, the decoded bitmap
     * keeps its own size.
     */
    public AsyncImageView resize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public AsyncImageView setPlaceHolder(int placeHolder) {
        this.placeHolder = placeHolder;
        return this;
    }

    public AsyncImageView setError(int error) {
        this.error = error;
        return this;
    }

    public AsyncImageView setImage(String url) {
        this.url = url;
        return this;
    }

    /**
     * Shows the image resource now; a load still under way no longer replaces it.
     */
    public AsyncImageView setImage(int resource) {
        url = null;
        setImageResource(resource);
        return this;
    }

    public void load() {
        final String loading = url;
        setImageResource(placeHolder);
        loader.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(loading).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null && width > 0 && height > 0) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    }
                } catch (Exception e) {
                    // Network, decode and scaling failures all land here and leave bitmap null,
                    // which selects the error image once back on the main thread.
                    bitmap = null;
                }
                final Bitmap loaded = bitmap;
                Application.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (loading == null || !loading.equals(url)) {
                            return;
                        }
                        if (loaded != null) {
                            setImageBitmap(loaded);
                        } else {
                            setImageResource(error);
                        }
                    }
                });
            }
        });
    }
}

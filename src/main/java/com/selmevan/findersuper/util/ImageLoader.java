package com.selmevan.findersuper.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thumbnails of the image rows, decoded off the main thread and kept in a small cache.
 */
public final class ImageLoader
{
	private static final ImageLoader instance = new ImageLoader();
	private static final int SIZE = 96;
	
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);
	private final Handler main = new Handler(Looper.getMainLooper());
	private ExecutorService worker;
	
	private ImageLoader()
	{
	}
	
	public static ImageLoader getInstance()
	{
		return instance;
	}
	
	/**
	 * Puts the thumbnail of an image (type 1) on the view once decoded; the view keeps its icon
	 * otherwise. A view reused for another path drops the old result.
	 */
	public final synchronized void load(final ImageView view, Object options, final String path, int type, int flags)
	{
		if (view == null) return;
		view.setTag(path);
		if (path == null || type != 1) return;
		final Bitmap cached = cache.get(path);
		if (cached != null)
		{
			view.setImageBitmap(cached);
			return;
		}
		if (worker == null) worker = Executors.newSingleThreadExecutor();
		worker.execute(new Runnable()
		{
			@Override
			public void run()
			{
				final Bitmap bitmap = decode(path);
				if (bitmap == null) return;
				cache.put(path, bitmap);
				main.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (path.equals(view.getTag())) view.setImageBitmap(bitmap);
					}
				});
			}
		});
	}
	
	private static Bitmap decode(String path)
	{
		final BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = Math.max(1, Math.min(bounds.outWidth, bounds.outHeight) / SIZE);
		return BitmapFactory.decodeFile(path, options);
	}
	
	/**
	 * Drops the pending work and the cache.
	 */
	public final synchronized void release(Context context)
	{
		if (worker != null) worker.shutdownNow();
		worker = null;
		cache.evictAll();
	}
}

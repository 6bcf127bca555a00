/*
 * Starts MainActivity on an emulated device with mounted storage, five standard folders and
 * storage permissions granted. It then renders the window's decor view to a PNG for each of the
 * two pager pages. settle() runs before each picture so that queued main-looper work, and anything
 * posted during its short sleeps, has run first.
 */
package com.selmevan.findersuper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a device would, and writes a picture of each page to target/page0.png and
 * target/page1.png. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher
{
	@Test
	public void start() throws Exception
	{
		// The device: mounted storage with its standard folders, and the user granting storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (String dir : new String[] {Environment.DIRECTORY_DCIM, Environment.DIRECTORY_DOWNLOADS,
				Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DOCUMENTS})
			new File(Environment.getExternalStorageDirectory(), dir).mkdirs();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		final View root = activity.getWindow().getDecorView();
		save(root, "target/page0.png");
		((ViewPager) activity.findViewById(R.id.w)).setCurrentItem(1, false);
		settle();
		save(root, "target/page1.png");
	}
	
	private static void settle() throws InterruptedException
	{
		// Forty rounds of idling the main looper with 25 ms pauses, about one second in all, give
		// work started on other threads time to post back.
		for (int i = 0; i < 40; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}
	
	private static void save(View root, String path) throws Exception
	{
		// The bitmap takes the root's laid-out size, so the view must already be measured; the
		// quality value of 100 is ignored for lossless PNG.
		final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote " + new File(path).getAbsolutePath());
	}
}

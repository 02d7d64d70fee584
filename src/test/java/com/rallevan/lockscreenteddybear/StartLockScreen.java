/*
 * Starts the app the way a launcher would and writes one rendered frame of its window to a PNG
 * file. The launcher activity is looked up from the manifest's launch intent, driven through its
 * lifecycle, and then drawn.
 */
package com.rallevan.lockscreenteddybear;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host here: opens the launcher activity as the launcher
 * does and writes one frame of its window to target/lockscreen.png. Run with
 * mvn test -Dtest=StartLockScreen
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLockScreen {

	@Test
	public void start() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		// If the manifest declares no launcher activity, this intent is null and the next line
		// throws, failing the test.
		final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws a ClassCastException if the launch component is not an Activity.
		final Class<? extends Activity> launcher =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() drives the activity through create, start, resume and visible, so the decor view
		// is laid out. Without that, its width and height would be 0, and createBitmap rejects
		// zero sizes.
		final View window = Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView();
		final Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		// Real pixels are drawn only because the class runs in native graphics mode.
		window.draw(new Canvas(frame));
		// The relative path resolves against the working directory, and the target folder must
		// already exist, or the stream fails to open.
		final File png = new File("target/lockscreen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Lock screen written to " + png.getAbsolutePath());
	}
}

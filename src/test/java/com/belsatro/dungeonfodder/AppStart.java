package com.belsatro.dungeonfodder;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: Robolectric stands in for Android and launches MainActivity, then this prints
 * what the screen shows and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		MainActivity activity = Screen.launch().get();
		System.out.println(Screen.describe(activity));
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Screen.snapshot(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}

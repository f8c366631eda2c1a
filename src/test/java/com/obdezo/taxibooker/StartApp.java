/*
 * Two text snapshots bracket three seconds of idled main-looper time, so both the first view and
 * what follows it are printed. The window is then measured, laid out and drawn at a fixed 480 by
 * 800 pixels before the bitmap is written.
 */
package com.obdezo.taxibooker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app from its manifest's launcher under Robolectric, with the stand-in server running,
 * prints what the first screen shows and draws it to target/start-screen.png. A launcher, not a test:
 * run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		App.server();
		Activity screen = App.launch();
		View root = screen.getWindow().getDecorView();
		System.out.println("Started " + screen.getClass().getName() + "; its splash shows:");
		System.out.print(App.text(root));
		// Three seconds of looper time is the same span StartTest idles for the splash to give way
		// to the next view.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		System.out.println("Then the screen shows:");
		System.out.print(App.text(root));
		// The decor view is measured and laid out explicitly at the bitmap's size, so the drawing
		// fills exactly the 480 by 800 picture.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// The path is relative to the working directory. try-with-resources closes the file even
		// if compress throws.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/start-screen.png");
	}
}

/*
 * Launches the app from its splash through App.start, then prints the action bar title, the home
 * list's row titles and the message of any open dialog. It then draws the window's decor view into
 * a bitmap and writes it as a PNG. Native graphics mode makes the drawing produce real pixels.
 */
package com.dalvimex.tunisieemploi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn -q test -Dtest=LaunchApp): starts the server replacement
 * unless one listens, launches the app from SplashActivity, prints what the main screen shows and
 * leaves a picture of it in target/main-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		EmploiFragmentActivity main = App.start();
		System.out.println("Tunisie Emploi: " + main.getSupportActionBar().getTitle());
		// The rows live in the pull-to-refresh wrapper's inner ListView, not in the wrapper
		// itself.
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.plvAccueil)).getRefreshableView();
		for (String titre : App.titles(list)) {
			System.out.println("  - " + titre);
		}
		if (App.dialog() != null) {
			System.out.println("Message: " + App.message());
		}
		View screen = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws if either
		// size is zero.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/main-screen.png");
		// PNG is lossless, so the quality argument of 100 has no effect.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture of the main screen: target/main-screen.png");
	}
}

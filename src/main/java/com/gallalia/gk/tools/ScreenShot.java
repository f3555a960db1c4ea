/*
 * Renders an activity's decor view into a bitmap and writes it as a JPEG to a given path. It then
 * calls back the one listener held by a lazily created shared instance.
 */
package com.gallalia.gk.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the window of an activity as a JPEG file.
 */
public class ScreenShot {

	private static final String TAG = "ScreenShot";
	/**
	 * Created on the first getInstance call; every caller gets this one object and so shares its
	 * listener.
	 */
	private static ScreenShot instance;
	private OnScreenShotListener listener;

	public interface OnScreenShotListener {
		void onScreenShootFinish(String fileName);
	}

	public static ScreenShot getInstance() {
		if (instance == null) {
			instance = new ScreenShot();
		}
		return instance;
	}

	public void setOnScreenShotListener(OnScreenShotListener listener) {
		this.listener = listener;
	}

	/**
	 * Draws the activity's window into filePath; the listener is told once the file is written.
	 */
	public void shoot(Activity activity, String filePath) {
		View view = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's current size. A view not yet laid out has width or
		// height 0, which createBitmap rejects.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try {
			FileOutputStream out = new FileOutputStream(filePath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + filePath, e);
			// A failed write returns here, so the listener is not called.
			return;
		} finally {
			// Runs on both paths before the listener is called, so the listener gets only the
			// path, never the bitmap.
			bitmap.recycle();
		}
		if (listener != null) {
			listener.onScreenShootFinish(filePath);
		}
	}
}

package com.gallalia.gk.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.gallalia.gk.BiBiApplication;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

	@Test
	public void applicationStartsAndSplashInflates() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof BiBiApplication);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(activity.findViewById(android.R.id.content));
		assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
	}
}

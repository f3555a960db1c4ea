/*
 * Runs PersonalJobsTest's bag helper with the stored game orientation set to portrait and checks
 * that the portrait fragment draws item counts as digit images. It borrows a PersonalJobsTest
 * instance, so that class's helpers and its standIns and screens fields are used, and stop hands
 * the clean-up to it.
 */
package com.gallalia.gk.app.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.gallalia.gk.R;

/** The bag in a portrait game, apart: the portrait setting outlives its test in Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class PortraitBagJobsTest {

	private final PersonalJobsTest personal = new PersonalJobsTest();

	@After
	public void stop() throws Exception {
		personal.stop();
	}

	@Test
	public void portraitBagDrawsTheItemCountsAsDigitImages() throws Exception {
		// The orientation has to be stored in data_center before the bag opens, because the bag
		// picks its fragment when it opens.
		RuntimeEnvironment.getApplication().getSharedPreferences("data_center", 0).edit()
				.putString("gameOrientation", "portrait").commit();
		GameBagActivity bag = personal.bag();
		assertTrue(bag.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof GameBagPortFragment);
		View item = personal.itemNamed(bag.getWindow().getDecorView(), "小喇叭");
		Spanned count = (Spanned) ((TextView) item.findViewById(R.id.rkgk_bag_game_item_num)).getText();
		assertEquals("3", count.toString());
		// The single digit in the count "3" is expected to carry exactly one ImageSpan.
		assertEquals(1, count.getSpans(0, 1, ImageSpan.class).length);
		for (int digit = 0; digit < 10; digit++) {
			// Checks that the drawables for digits 1 to 9 follow
			// rkgk_scratch_card_notwinning_first in id order, with each one's name ending in its
			// digit. For example, first + 3 must end in "_3". Digit 0 is not checked.
			String name = bag.getResources().getResourceEntryName(R.drawable.rkgk_scratch_card_notwinning_first + digit);
			assertTrue(name, digit == 0 || name.endsWith("_" + digit));
		}
	}

}

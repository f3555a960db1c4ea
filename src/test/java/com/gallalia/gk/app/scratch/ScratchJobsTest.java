/*
 * Opens the scratch card from the hall as a guest against the StandIns servers and checks the
 * scratch and the rules dialog. Native graphics mode lets the scratch area really be drawn on.
 * card waits for the hall and then for the card screen, and checks that the lottery.show request
 * was flagged first_into. The tests then dispatch touch events or clicks and compare the view
 * texts and StandIns call counts with the served data.
 */
package com.gallalia.gk.app.scratch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.gallalia.gk.R;
import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.app.MainActivity;

import standin.Screens;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchJobsTest {

	private StandIns standIns;
	private Screens screens;

	/** guest login to the hall, then a tap on the scratch card entry */
	private ScratchCardActivity card() throws Exception {
		standIns = StandIns.start(0, new File("stubs/data"));
		screens = Screens.pointedAt(standIns);
		screens.launch();
		assertTrue(screens.run(60000, screens.showing(HallActivity.class, "欢乐自由赛")) instanceof HallActivity);
		screens.last().findViewById(R.id.match_hot_event_linearlayout).performClick();
		assertTrue(screens.run(5000, screens.showing(ScratchCardActivity.class, "恭喜获得100酷币")) instanceof ScratchCardActivity);
		// The first opening of the card is expected to send first_into as "true".
		assertEquals("true", standIns.http.lastParams.get("lottery.show").get("first_into"));
		return (ScratchCardActivity) screens.last();
	}

	/**
	 * Reads the text of the TextView with the given id; a missing id or a view of another type
	 * throws.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@After
	public void stop() throws Exception {
		standIns.stop();
	}

	@Test
	public void scratchingTheCardDrawsTheServedPrize() throws Exception {
		ScratchCardActivity card = card();
		View area = card.findViewById(10010);
		long t = SystemClock.uptimeMillis();
		area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The touch path zigzags down the area in 10-pixel steps and swaps x between the right and
		// left edges, so the whole surface is scratched. For example, a height of 100 gives 11
		// moves.
		for (int y = 0; y <= area.getHeight(); y += 10) {
			area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (y / 10) % 2 == 0 ? area.getWidth() : 0, y, 0));
		}
		area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, area.getWidth(), area.getHeight(), 0));
		// The card is done once a close prompt appears; the draw result is checked after that.
		screens.run(3000, () -> Screens.texts(card.getWindow().getDecorView()).contains("点击关闭"));
		// One scratch is expected to give exactly one lottery.draw request.
		assertEquals(Integer.valueOf(1), standIns.http.calls.get("lottery.draw"));
		assertEquals("1300", text(card.getWindow().getDecorView(), 10012));
		assertEquals("1", text(card.getWindow().getDecorView(), 10007));
		List<String> texts = Screens.texts(card.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("点击关闭"));
	}

	@Test
	public void rulesShowTheServedHelp() throws Exception {
		ScratchCardActivity card = card();
		card.findViewById(10002).performClick();
		// The rules dialog is looked up by its fragment tag once it has been added.
		screens.run(1000, () -> card.getSupportFragmentManager().findFragmentByTag("rule") != null);
		DialogFragment rule = (DialogFragment) card.getSupportFragmentManager().findFragmentByTag("rule");
		List<String> texts = Screens.texts(rule.getDialog().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("每天登录送1张刮刮卡，刮开涂层即可领奖。"));
		rule.getDialog().findViewById(R.id.back_btn).performClick();
		screens.run(600, null);
		// After the back button and a short run, the rule fragment is expected to have been
		// removed.
		assertEquals(null, card.getSupportFragmentManager().findFragmentByTag("rule"));
	}
}

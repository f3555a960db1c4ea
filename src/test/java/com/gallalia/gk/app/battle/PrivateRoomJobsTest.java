package com.gallalia.gk.app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.gallalia.gk.R;
import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.app.MainActivity;
import com.gallalia.gk.battle.BattleData;

import standin.Screens;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class PrivateRoomJobsTest {

	private StandIns standIns;
	private Application app;
	private Screens screens;

	/** the app at the hall, logged in as a guest on the stand-in */
	private void hall() throws Exception {
		standIns = StandIns.start(0, new File("stubs/data"));
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("CustomUrl", 0).edit().putString("url", standIns.http.getBaseUrl()).commit();
		screens = new Screens(app);
		screens.start(MainActivity.class, new Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity.class.getName()));
		screens.run(60000, () -> screens.last() instanceof HallActivity);
	}

	@Test
	public void createReservesAnIdThenOpensTheRoomAndGoesToMatching() throws Exception {
		hall();
		PrivateRoomCreateActivity screen = screens.start(PrivateRoomCreateActivity.class,
				new Intent(app, PrivateRoomCreateActivity.class));
		screens.run(3000, screens.showing(PrivateRoomCreateActivity.class, "开房需消耗100酷币，房间保留30分钟"));
		screen.findViewById(R.id.ok).performClick();
		screens.run(3000, screens.showing(PrivateRoomCreateActivity.class, "52013"));
		assertEquals("确定", ((TextView) screen.findViewById(R.id.ok)).getText().toString());
		screens.run(600, null); // the button takes one click per 500 ms
		screen.findViewById(R.id.ok).performClick();
		screens.run(3000, () -> screens.last() instanceof MatchingActivity);
		assertEquals("52013", standIns.http.lastParams.get("private_room.create_room").get("room_id"));
		assertEquals("room-52013", BattleData.getInstance().getSignUp().getMatchId());
		assertTrue(screen.isFinishing());
		assertTrue(screens.last() instanceof MatchingActivity);
	}

	@After
	public void stop() throws Exception {
		standIns.stop();
	}
}

/*
 * Robolectric tests for the private-room screens: creating a room, and the result screen in its
 * won, lost and portrait forms. hall() starts StandIns on the stock data and launches
 * MainActivity, then waits for the hall and for DataCenter to hold a positive level experience.
 * result() sets DataCenter's orientation and BattleData's room, then opens
 * PrivateRoomResultActivity with the stub result reply and opens its record. stop() shuts StandIns
 * down after each test.
 */
package com.gallalia.gk.app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.app.MainActivity;
import com.gallalia.gk.battle.BattleData;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.battle.PrivateRoomInfo;
import com.gallalia.gk.storage.DataCenter;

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
		screens = Screens.pointedAt(standIns);
		screens.start(MainActivity.class, new Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity.class.getName()));
		// Both must hold, the hall on screen and a positive level-experience value in DataCenter,
		// before a test opens any screen.
		screens.run(60000, () -> screens.last() instanceof HallActivity && DataCenter.getDataCenter().getCurrGameCeilLevelExp() > 0);
	}

	@Test
	public void createReservesAnIdThenOpensTheRoomAndGoesToMatching() throws Exception {
		hall();
		// The screen is opened directly, and it must first show the room's cost and how long the
		// room is kept.
		PrivateRoomCreateActivity screen = screens.start(PrivateRoomCreateActivity.class,
				new Intent(app, PrivateRoomCreateActivity.class));
		screens.run(3000, screens.showing(PrivateRoomCreateActivity.class, "开房需消耗100酷币，房间保留30分钟"));
		// The first click reserves a room id; the button then reads 确定, and the second click
		// creates the room with that id.
		screen.findViewById(R.id.ok).performClick();
		screens.run(3000, screens.showing(PrivateRoomCreateActivity.class, "52013"));
		assertEquals("确定", ((TextView) screen.findViewById(R.id.ok)).getText().toString());
		screens.run(600, null); // the button takes one click per 500 ms
		screen.findViewById(R.id.ok).performClick();
		screens.run(3000, () -> screens.last() instanceof MatchingActivity);
		// The id reserved by the first click is the one sent to create the room.
		assertEquals("52013", standIns.http.lastParams.get("private_room.create_room").get("room_id"));
		// The sign-up's match id becomes "room-" followed by the room id.
		assertEquals("room-52013", BattleData.getInstance().getSignUp().getMatchId());
		assertTrue(screen.isFinishing());
		assertTrue(screens.last() instanceof MatchingActivity);
	}

	/** the result as the private-room result request answers it, won or lost, in the game's orientation */
	private PrivateRoomResultActivity result(boolean win, String orientation) throws Exception {
		hall();
		// Set before the screen starts; the tests pass landscape or portrait.
		DataCenter.getDataCenter().setGameOrientation(orientation);
		PrivateRoomInfo room = GacObject.Factory.create(PrivateRoomInfo.class);
		// The room id set here is what the join-again request must send.
		room.setProperty("room_id", "52013");
		BattleData.getInstance().setPrivateRoomInfo(room);
		// ${base} is replaced with the StandIns base URL, so URLs in the reply resolve to
		// StandIns, and "win": true becomes the chosen outcome.
		String result = new String(Files.readAllBytes(new File("stubs/data/api/private_room.get_result.json").toPath()),
				"UTF-8").replace("${base}", standIns.http.getBaseUrl()).replace("\"win\": true", "\"win\": " + win);
		PrivateRoomResultActivity screen = screens.start(PrivateRoomResultActivity.class,
				new Intent(app, PrivateRoomResultActivity.class).putExtra("privateRoomMatchResult", result));
		// After 1 s, record_show_btn opens the round record whose texts the tests read.
		screens.run(1000, null);
		screen.findViewById(R.id.record_show_btn).performClick();
		return screen;
	}

	@Test
	public void wonResultShowsTheRecordAndJoinsTheRoomAgain() throws Exception {
		PrivateRoomResultActivity screen = result(true, "landscape");
		List<String> texts = Screens.texts(screen.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("再次参赛", "50酷币", "第1局", "胜", "第2局", "败")));
		screens.run(600, null); // the buttons take one click per 500 ms
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device has an SD card
		// With external storage mounted, sharing first saves a screenshot, then shows the no-app
		// toast.
		screen.findViewById(R.id.record_share_btn).performClick();
		String noApp = "您未安装微博或微信无法使用此功能！";
		screens.run(3000, () -> noApp.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(noApp, ShadowToast.getTextOfLatestToast());
		// The screenshot is named after the activity and saved under typ/share on external
		// storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "typ/share/PrivateRoomResultActivity.jpg").exists());
		screens.run(600, null);
		// Clicking 20001 joins room 52013 again and moves to MatchingActivity.
		screen.findViewById(20001).performClick();
		screens.run(3000, () -> screens.last() instanceof MatchingActivity);
		assertEquals("52013", standIns.http.lastParams.get("private_room.sign_up").get("room_id"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void lostResultShowsTheRecordAndGoesBackToTheHall() throws Exception {
		PrivateRoomResultActivity screen = result(false, "landscape");
		List<String> texts = Screens.texts(screen.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("退出赛场", "第1局", "胜", "第2局", "败")));
		screens.run(600, null); // the buttons take one click per 500 ms
		// screens.reached grows with each activity reached; counting before the click makes the
		// wait catch only the screen this click causes.
		int reached = screens.reached.size();
		screen.findViewById(20002).performClick();
		screens.run(3000, () -> screens.reached.size() > reached);
		assertTrue(screens.last() instanceof HallActivity);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void portraitResultKeepsTheRecordOnScreen() throws Exception {
		PrivateRoomResultActivity screen = result(false, "portrait");
		View record = screen.findViewById(R.id.record_show_btn);
		// Climbs from the button to the child placed directly in PrivateRoomResultLoseView, whose
		// FrameLayout params hold its position.
		while (!(record.getParent() instanceof PrivateRoomResultLoseView)) {
			record = (View) record.getParent();
		}
		FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) record.getLayoutParams();
		// Left margin plus width must not pass the screen width; for example, a 600 margin with a
		// 200 width needs screenWidth of at least 800.
		assertTrue(place.leftMargin + " + " + place.width, place.leftMargin + place.width <= FatherFragmentActivity.screenWidth);
	}

	@After
	public void stop() throws Exception {
		standIns.stop();
	}
}

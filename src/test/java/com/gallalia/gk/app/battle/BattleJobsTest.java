/*
 * Robolectric tests that drive the app's match screens against StandIns, whose HTTP replies come
 * from the JSON files under a data directory's api folder and whose standIns.http records each
 * method's call count and last parameters. Most tests reach the hall through hall(), which starts
 * StandIns, points Screens at it and opens the app as the game would. From there, lobby() clicks
 * the activity match's card, and submitted() sets BattleData and BattleCenter as a started battle
 * would before handing over a score. data() copies the stub data and rewrites one reply, so a test
 * can steer a single server answer. The DrawnSurfaceView shadow gives every SurfaceView a holder
 * whose canvas draws into a bitmap, and stop() shuts StandIns down after each test.
 */
package com.gallalia.gk.app.battle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gallalia.gk.R;
import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.app.DialogActivity;
import com.gallalia.gk.battle.BattleData;
import com.gallalia.gk.io.socket.SocketCenter;
import com.gallalia.gk.io.socket.SocketConnectionListener;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.match.Match;
import com.gallalia.gk.battle.BattleCenter;
import com.gallalia.gk.battle.SignUpFreeListener;
import com.gallalia.gk.callback.BattleHttpRequestCallback;
import com.gallalia.gk.logic.BattleModule;
import com.gallalia.gk.model.battle.SignUp;
import com.gallalia.gk.widget.ReadyFight;

import standin.Screens;
import standin.StandInGame;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BattleJobsTest.DrawnSurfaceView.class)
public class BattleJobsTest {

	/** a SurfaceView whose surface gives a canvas to draw on, as Android's does (Robolectric's gives none) */
	@Implements(SurfaceView.class)
	public static class DrawnSurfaceView extends ShadowSurfaceView {
		/**
		 * One 480x800 bitmap per shadowed view; every canvas that lockCanvas hands out draws into
		 * this same bitmap, so frames overwrite each other and nothing reads them back.
		 */
		private final Bitmap surface = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		/**
		 * The holder is made once per shadow, so getHolder and getFakeSurfaceHolder return the
		 * same object: the callbacks the app registers through one are the ones surface() fires
		 * through the other.
		 */
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				// A new Canvas for each lock, over the shared bitmap; the dirty rect is ignored,
				// so each lock may draw over the whole 480x800 area.
				return new Canvas(surface);
			}
		};

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}

		/**
		 * Overridden as well, so that shadowOf(view).getFakeSurfaceHolder() in surface() reaches
		 * the holder the app registered its callbacks on.
		 */
		@Override
		public FakeSurfaceHolder getFakeSurfaceHolder() {
			return holder;
		}
	}

	/**
	 * The package that opens the app; it is also the component and packagename extra the activity
	 * match test expects in the game's launch intent.
	 */
	private static final String GAME = "com.gallalia.standin.game";

	/**
	 * All three are set by hall(); standIns stays null if a test fails before hall() runs, which
	 * is why stop() checks it.
	 */
	private StandIns standIns;
	private Application app;
	private Screens screens;

	/** the stand-in game opens the app, which logs in as a guest and shows the hall */
	private HallActivity hall(File data) throws Exception {
		// The data directory is served as it stands on disk, including any edits data() made to
		// its replies.
		standIns = StandIns.start(0, data);
		app = RuntimeEnvironment.getApplication();
		screens = Screens.pointedAt(standIns);
		// Opens the app as if GameActivity of GAME had launched it; the 60-second wait that
		// follows covers the guest login up to the hall.
		screens.openedBy(GAME, GAME + ".GameActivity", "7");
		// run(ms, condition) runs the app for up to ms until the condition holds; hall() returns
		// screens.last() rather than the run's result.
		screens.run(60000, () -> screens.last() instanceof HallActivity);
		return (HallActivity) screens.last();
	}

	/** the hall's card for the activity match opens its lobby */
	private ActivityMatchActivity lobby(File data) throws Exception {
		HallActivity hall = hall(data);
		// Waits until some TextView under the hall reads the activity match's title, because
		// find() returns null before the list is filled.
		screens.run(5000, () -> find(hall.getWindow().getDecorView(), "周末象棋嘉年华") != null);
		View card = find(hall.getWindow().getDecorView(), "周末象棋嘉年华");
		// Climbs from the title to the nearest ancestor that contains a signup_btn, so the click
		// lands on this card's button and not another card's.
		while (card.findViewById(R.id.signup_btn) == null) {
			card = (View) card.getParent();
		}
		card.findViewById(R.id.signup_btn).performClick();
		// showing(class, text) waits for that screen showing that text; the cast relies on run
		// returning the activity it matched.
		return (ActivityMatchActivity) screens.run(5000, screens.showing(ActivityMatchActivity.class, "周末象棋嘉年华"));
	}

	/**
	 * Depth-first search for the first TextView whose whole text equals text; a view is checked
	 * before its children, and children are checked in index order. Returns null when nothing
	 * matches; the loop condition also covers non-group views, which have no children to visit.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** behind the signature check: the sign-up callback has set the match and its sign-up, MatchingActivity has
	 * started the battle, and the game submits its score, which the relay hands to BattleCenter */
	private Activity submitted(String match, String score) throws Exception {
		// The match JSON chooses the result screen: is_activity_match true leads to
		// ActivityMatchResultActivity, and false to FreeMatchResultActivity, whose request then
		// carries the score.
		BattleData.getInstance().setCurrentMatch(GacObject.Factory.create(new JSONObject(match), Match.class));
		// This id is what the free-result request is expected to send as match_id.
		BattleData.getInstance().getSignUp().setProperty("match_id", "m20240615001");
		// The static flag is set directly, as MatchingActivity would set it, so submitBattleScore
		// sees a battle under way.
		BattleCenter.isBattleStarted = true;
		// Hands the score over as the relay would; the result request and screen follow from this
		// call.
		BattleCenter.submitBattleScore(app, score);
		return screens.run(5000, () -> screens.last() instanceof ActivityMatchResultActivity
				|| screens.last() instanceof FreeMatchResultActivity);
	}

	/** the seconds the lobby's clock shows */
	private static int clock(ActivityMatchActivity lobby) {
		// Reads the private char[] field digits of the time view and splits it on ':' into hours,
		// minutes and seconds; for example, 01:59:55 gives 3600 + 3540 + 55 = 7195.
		String[] time = new String((char[]) ReflectionHelpers.getField(lobby.findViewById(R.id.time_tv), "digits")).split(":");
		return Integer.parseInt(time[0]) * 3600 + Integer.parseInt(time[1]) * 60 + Integer.parseInt(time[2]);
	}

	/** a copy of the stand-in data with one reply changed */
	private static File data(String method, String from, String to) throws Exception {
		// Each call makes a fresh temp directory, so edits never touch stubs/data; only the files
		// under api are copied.
		File data = Files.createTempDirectory("data").toFile();
		Path api = new File(data, "api").toPath();
		Files.createDirectory(api);
		for (File f : new File("stubs/data/api").listFiles()) {
			Files.copy(f.toPath(), api.resolve(f.getName()), StandardCopyOption.REPLACE_EXISTING);
		}
		Path file = api.resolve(method + ".json");
		String text = new String(Files.readAllBytes(file), "UTF-8");
		// The assertion makes an edit whose text is missing fail the test instead of leaving the
		// reply unchanged; replace changes every occurrence, not only the first.
		assertTrue(text.contains(from));
		Files.write(file, text.replace(from, to).getBytes("UTF-8"));
		return data;
	}

	/** what Android does with a SurfaceView's surface as its window shows or goes */
	private static void surface(SurfaceView view, boolean created) {
		// On create, fires surfaceCreated and then surfaceChanged (translucent, 480x800) on each
		// registered callback in turn; on teardown, it fires surfaceDestroyed on each.
		SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			if (created) {
				callback.surfaceCreated(holder);
				callback.surfaceChanged(holder, PixelFormat.TRANSLUCENT, 480, 800);
			} else {
				callback.surfaceDestroyed(holder);
			}
		}
	}

	@After
	public void stop() throws Exception {
		if (standIns != null) {
			standIns.stop();
		}
	}

	@Test
	public void activityMatchRunsFromSignUpThroughTheGameToItsResult() throws Exception {
		// The lobby's match status goes from 1 to 2, which per the comment below makes the sign-up
		// fire by itself.
		File data = data("match.activity_match_info", "\"match_status\": 1", "\"match_status\": 2");
		// The sign-up reply is marked as an activity match, so the submitted score later goes to
		// the activity match result.
		Path signUp = new File(data, "api/match.sign_up.json").toPath();
		Files.write(signUp, new String(Files.readAllBytes(signUp), "UTF-8")
				.replace("\"is_activity_match\": false", "\"is_activity_match\": true").getBytes("UTF-8"));
		ActivityMatchActivity lobby = lobby(data);
		// status 2: the sign-up fires by itself and stops behind the game's signature check
		screens.run(4000, () -> "当前游戏安全验证不通过，请您从正规渠道下载游戏！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("当前游戏安全验证不通过，请您从正规渠道下载游戏！", ShadowToast.getTextOfLatestToast());
		// entered behind it as the sign-up callback enters it
		SignUpFreeListener listener = new SignUpFreeListener(lobby, "1004");
		BattleModule.signUp("1004", ReflectionHelpers.<BattleHttpRequestCallback<SignUp>>getField(listener, "mCallback"));
		// the ready animation draws once Android has made its surface
		MatchingActivity matching = (MatchingActivity) screens.run(5000, () -> screens.last() instanceof MatchingActivity
				&& ReflectionHelpers.getField(screens.last(), "readyFight") != null);
		ReadyFight readyFight = ReflectionHelpers.getField(matching, "readyFight");
		assertTrue(Screens.texts(matching.getWindow().getDecorView()).contains("机器人"));
		// Creating the surface lets the ready animation draw; the test then waits up to 8 s for
		// the battle to be marked started.
		surface(readyFight, true);
		screens.run(8000, () -> BattleCenter.isBattleStarted);
		// The surface is destroyed after the start, as when the screen goes away, and the screen
		// is then expected to be finishing.
		surface(readyFight, false);
		assertTrue(matching.isFinishing());
		assertEquals("user.get_record_iq", 2, (int) standIns.http.calls.get("user.get_record_iq"));
		assertEquals("101", standIns.http.lastParams.get("match.start_battle").get("battle_id"));
		// screens.others holds intents for activities outside the app; the last one must be the
		// game's launch, with the start flag and its parameter bundle.
		Intent start = screens.others.get(screens.others.size() - 1);
		assertEquals(new ComponentName(GAME, GAME + ".GameActivity"), start.getComponent());
		assertTrue(start.getBooleanExtra("rkgk_flag_start_game", false));
		assertEquals(GAME, start.getBundleExtra("rkgk_flag_start_game_param").getString("packagename"));
		// the game binds the relay, gets ready, plays against the bot and submits its score
		StandInGame game = new StandInGame();
		game.start(app, GAME);
		screens.run(3000, () -> game.connected);
		assertEquals("101", game.platform.getRoomID());
		assertEquals("100862", game.platform.getPlayer());
		assertTrue(game.platform.getParticipants().contains("\"uid\":\"bot1\""));
		game.ready();
		// The first message back is the READY bytes; the move sent next comes back unchanged, with
		// bot1 as its sender.
		screens.run(3000, () -> game.received.size() == 1);
		assertArrayEquals(StandInGame.READY, game.received.get(0));
		game.send("move e2e4".getBytes());
		screens.run(3000, () -> game.received.size() == 2);
		assertEquals("move e2e4", new String(game.received.get(1)));
		assertEquals("bot1", game.senders.get(1));
		game.submit("{\"score\":3}");
		ActivityMatchResultActivity result = (ActivityMatchResultActivity) screens.run(5000,
				screens.showing(ActivityMatchResultActivity.class, "获得积分 30"));
		assertEquals("{\"score\":3}", standIns.http.lastParams.get("match.get_activity_match_result").get("battle_score"));
		assertEquals(Arrays.asList("login", "roomcreate", "getready"), standIns.battle.actions);
		assertTrue(game.closed);
		List<String> texts = Screens.texts(result.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("比赛结果 3:1"));
	}

	@Test
	public void framesSplitAcrossReadsArriveWholeAndInOrder() throws Exception {
		// Each frame is a 4-byte big-endian length that counts itself, followed by the JSON
		// payload; for example, {"action":"frame0"} is 19 bytes, so its frame is 23 bytes with 23
		// in the length field.
		byte[][] frames = new byte[4][];
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		for (int i = 0; i < frames.length; i++) {
			byte[] payload = ("{\"action\":\"frame" + i + "\"}").getBytes("UTF-8");
			frames[i] = ByteBuffer.allocate(4 + payload.length).putInt(4 + payload.length).put(payload).array();
			stream.write(frames[i]);
		}
		byte[] bytes = stream.toByteArray();
		int a = frames[0].length, b = frames[1].length, c = frames[2].length;
		// each piece arrives in a read of its own: B and C are cut in two, and C's rest fills a read
		int[] cuts = {0, a + 10, a + b + 10, a + b + c, bytes.length};
		// Port 0 picks a free port on loopback, with a backlog of one for the single connection.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The listener's callbacks are left empty, since only the received queue is checked.
			SocketCenter center = new SocketCenter();
			center.registerConnectionListener(new SocketConnectionListener() {
				public void onConnectionComplete() {}
				public void onConnectionFail() {}
				public void onDisconnected() {}
			});
			center.connect("127.0.0.1", server.getLocalPort());
			try (Socket peer = server.accept()) {
				// TCP_NODELAY and the 200 ms pause after each write keep each piece in a read of
				// its own, so the reader really sees the cuts.
				peer.setTcpNoDelay(true);
				for (int i = 1; i < cuts.length; i++) {
					peer.getOutputStream().write(bytes, cuts[i - 1], cuts[i] - cuts[i - 1]);
					Thread.sleep(200);
				}
				for (byte[] frame : frames) {
					// Each poll waits up to 3 s, and null means a frame never arrived whole. Only
					// the first frame.length bytes of the buffer's array are compared, length
					// prefix included, so every frame must come out in its original order.
					ByteBuffer got = center.getReceivedMsgQueue().poll(3, TimeUnit.SECONDS);
					assertNotNull(got);
					assertEquals(new String(frame, "UTF-8"), new String(got.array(), 0, frame.length, "UTF-8"));
				}
			} finally {
				// Disconnecting in finally closes the client side even when an assertion fails.
				center.disconnect();
			}
		}
	}

	@Test
	public void activityMatchLobbyShowsASingleReward() throws Exception {
		// The edit closes the reward list after its first entry and moves the 1000酷币 entry into an
		// "unlisted" array, so only the first reward should show.
		ActivityMatchActivity lobby = lobby(data("match.activity_match_info", "},\n    {\n      \"reward_desc\": \"1000酷币\"",
				"}\n  ],\n  \"unlisted\": [\n    {\n      \"reward_desc\": \"1000酷币\""));
		List<String> texts = Screens.texts(lobby.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("移动电源") && !texts.contains("1000酷币"));
	}

	@Test
	public void activityMatchLobbyCountsDownAndShowsItsRewards() throws Exception {
		ActivityMatchActivity lobby = lobby(new File("stubs/data"));
		// The lobby asks for its info with the activity match's id, 1004.
		assertEquals("1004", standIns.http.lastParams.get("match.activity_match_info").get("competition_system_id"));
		List<String> texts = Screens.texts(lobby.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("移动电源", "1000酷币", "500酷币", "上期排名")));
		int before = clock(lobby);
		// The match is expected about two hours away: the clock starts between 7191 and 7200 s
		// and, after 3 s of running, has dropped by at least 3 while staying above 7100.
		assertTrue("" + before, before <= 7200 && before > 7190);
		// A null condition just runs the app for the whole time given.
		screens.run(3000, null);
		int after = clock(lobby);
		assertTrue(before + " -> " + after, after <= before - 3 && after > 7100);
	}

	@Test
	public void endedActivityMatchShowsItsResultsAndTheShareCard() throws Exception {
		// Status 3 makes the lobby show the ended match; the 1.5 s run lets its results and share
		// card fill in.
		ActivityMatchActivity lobby = lobby(data("match.activity_match_info", "\"match_status\": 1", "\"match_status\": 3"));
		screens.run(1500, null);
		List<String> texts = Screens.texts(lobby.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("15", "比赛已结束，奖励将在3个工作日内发放", "棋圣小李", "楚河汉界",
				"您获得第15名", "获得100酷币奖励")));
		assertEquals(View.VISIBLE, lobby.findViewById(R.id.share_page).getVisibility());
	}

	@Test
	public void lastRanksShowTheLastPeriodsWinners() throws Exception {
		ActivityMatchActivity lobby = lobby(new File("stubs/data"));
		lobby.findViewById(R.id.last_rank_btn).performClick();
		// Waits for the request, then another 500 ms for the fragment to show the answer.
		screens.run(3000, () -> standIns.http.calls.containsKey("match.last_activity_rank"));
		screens.run(500, null);
		assertEquals("1004", standIns.http.lastParams.get("match.last_activity_rank").get("competition_system_id"));
		View ranks = lobby.getSupportFragmentManager().findFragmentByTag("last_rank").getView();
		List<String> texts = Screens.texts(ranks);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("上期您排名第15名", "棋圣小李", "快乐象棋", "移动电源")));
	}

	@Test
	public void moreRewardsListEveryRank() throws Exception {
		ActivityMatchActivity lobby = lobby(new File("stubs/data"));
		lobby.findViewById(R.id.more_reward_info_btn).performClick();
		screens.run(500, null);
		View rewards = lobby.getSupportFragmentManager().findFragmentByTag("more_reward_info").getView();
		List<String> texts = Screens.texts(rewards);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("移动电源", "1000酷币", "500酷币", "4-10", "100酷币")));
	}

	/** an activity match's round result, which pops up its reward */
	private ActivityMatchResultActivity rewardShown() throws Exception {
		// The hall is reached only for the login; submitted() opens the result directly, without
		// the lobby or the game.
		hall(new File("stubs/data"));
		ActivityMatchResultActivity result = (ActivityMatchResultActivity) submitted(
				"{\"competition_system_id\":\"1004\",\"match_type\":2,\"is_activity_match\":true}", "{\"score\":1}");
		// 600 ms gives the reward dialog time to appear.
		screens.run(600, null);
		return result;
	}

	@Test
	public void roundResultPopsUpItsRewardUntilTapped() throws Exception {
		ActivityMatchResultActivity result = rewardShown();
		DialogFragment reward = (DialogFragment) result.getSupportFragmentManager().findFragmentByTag("reward");
		List<String> texts = Screens.texts(reward.getView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("50酷币", "连胜奖励")));
		((ViewGroup) reward.getView()).getChildAt(0).performClick();
		screens.run(300, null);
		assertNull(result.getSupportFragmentManager().findFragmentByTag("reward"));
	}

	@Test
	public void roundResultRewardClosesWhenTheScreenSavesItsState() throws Exception {
		ActivityMatchResultActivity result = rewardShown();
		assertNotNull(result.getSupportFragmentManager().findFragmentByTag("reward"));
		// the user presses home
		new Instrumentation().callActivityOnSaveInstanceState(result, new Bundle());
		screens.run(300, null);
		assertNull(result.getSupportFragmentManager().findFragmentByTag("reward"));
	}

	@Test
	public void wonFreeMatchShowsTheWinAndGoesBackToTheHall() throws Exception {
		hall(new File("stubs/data"));
		Activity result = submitted("{\"competition_system_id\":\"1001\",\"match_type\":2,\"is_activity_match\":false}",
				"{\"score\":3}");
		assertEquals("{\"score\":3}", standIns.http.lastParams.get("match.get_free_result").get("battle_score"));
		assertEquals("m20240615001", standIns.http.lastParams.get("match.get_free_result").get("match_id"));
		assertNotNull(ReflectionHelpers.getField(result, "mWinView"));
		// The view with id 20002 becomes visible only after a delay, so the test waits for it
		// before reading texts and clicking.
		screens.run(5000, () -> result.findViewById(20002).getVisibility() == View.VISIBLE);
		List<String> texts = Screens.texts(result.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("3:1", "50酷币", "退出赛场")));
		result.findViewById(20002).performClick();
		// The click is expected both to return to the hall and to send match.free_sign_out.
		screens.run(3000, () -> screens.last() instanceof HallActivity && standIns.http.calls.containsKey("match.free_sign_out"));
		assertTrue(result.isFinishing());
	}

	@Test
	public void lostFreeMatchShowsTheLossAndSignsUpAgain() throws Exception {
		// The free result's win flag is turned to false, so the screen builds its lose view.
		hall(data("match.get_free_result", "\"win\": true", "\"win\": false"));
		Activity result = submitted("{\"competition_system_id\":\"1001\",\"match_type\":2,\"is_activity_match\":false}",
				"{\"score\":0}");
		assertNotNull(ReflectionHelpers.getField(result, "mLoseView"));
		List<String> texts = Screens.texts(result.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("3:1", "再次参赛")));
		// Clicking 20001 signs up again, which here again stops at the signature-check toast.
		result.findViewById(20001).performClick();
		screens.run(500, null);
		assertEquals("当前游戏安全验证不通过，请您从正规渠道下载游戏！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fixedTimeReminderOffersTheMatchAndSignsOut() throws Exception {
		hall(new File("stubs/data"));
		// The ActivityManager shadow gets one task whose top and base are HallActivity, so the app
		// appears to be in front when the alarm broadcast arrives.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = new ComponentName(app, HallActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// The broadcast carries this app's package and a JSON payload; the dialog quotes the match
		// name from it, and its id 1002 is the one that must reach match.sign_out.
		app.sendBroadcast(new Intent("GK_ALARM_ACTION").putExtra("package", app.getPackageName()).putExtra("data",
				"{\"type\":1,\"competition_system_id\":\"1002\",\"match_name\":\"晚间定时赛\",\"title\":\"定时赛\",\"content\":\"1分钟后开始\"}"));
		DialogActivity dialog = (DialogActivity) screens.run(3000, screens.showing(DialogActivity.class,
				"您报名的比赛“晚间定时赛”1分钟后开始，是否立即进入？"));
		// btn2 is expected to sign out of match 1002 and close the dialog.
		dialog.findViewById(R.id.btn2).performClick();
		screens.run(3000, () -> standIns.http.calls.containsKey("match.sign_out"));
		assertEquals("1002", standIns.http.lastParams.get("match.sign_out").get("competition_system_id"));
		assertTrue(dialog.isFinishing());
	}
}

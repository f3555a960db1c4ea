package com.gallalia.gk.app.battle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gallalia.gk.R;
import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.app.MainActivity;
import com.gallalia.gk.battle.AcitivityMatchClickListener;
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
		private final Bitmap surface = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas(surface);
			}
		};

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}

		@Override
		public FakeSurfaceHolder getFakeSurfaceHolder() {
			return holder;
		}
	}

	private static final String GAME = "com.gallalia.standin.game";

	private StandIns standIns;
	private Application app;
	private Screens screens;

	/** the stand-in game opens the app, which logs in as a guest and shows the hall */
	private HallActivity hall(File data) throws Exception {
		standIns = StandIns.start(0, data);
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("CustomUrl", 0).edit().putString("url", standIns.http.getBaseUrl()).commit();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = new ComponentName(GAME, GAME + ".GameActivity");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		screens = new Screens(app);
		screens.start(MainActivity.class, new Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity.class.getName())
				.putExtra("gameInfos", new String[] { GAME, GAME + ".GameActivity", "7" }));
		screens.run(60000, () -> screens.last() instanceof HallActivity);
		return (HallActivity) screens.last();
	}

	/** a copy of the stand-in data with one reply changed */
	private static File data(String method, String from, String to) throws Exception {
		File data = Files.createTempDirectory("data").toFile();
		Path api = new File(data, "api").toPath();
		Files.createDirectory(api);
		for (File f : new File("stubs/data/api").listFiles()) {
			Files.copy(f.toPath(), api.resolve(f.getName()), StandardCopyOption.REPLACE_EXISTING);
		}
		Path file = api.resolve(method + ".json");
		String text = new String(Files.readAllBytes(file), "UTF-8");
		assertTrue(text.contains(from));
		Files.write(file, text.replace(from, to).getBytes("UTF-8"));
		return data;
	}

	/** what Android does with a SurfaceView's surface as its window shows or goes */
	private static void surface(SurfaceView view, boolean created) {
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
		standIns.stop();
	}

	@Test
	public void activityMatchRunsFromSignUpThroughTheGameToItsResult() throws Exception {
		File data = data("match.activity_match_info", "\"match_status\": 1", "\"match_status\": 2");
		Path signUp = new File(data, "api/match.sign_up.json").toPath();
		Files.write(signUp, new String(Files.readAllBytes(signUp), "UTF-8")
				.replace("\"is_activity_match\": false", "\"is_activity_match\": true").getBytes("UTF-8"));
		HallActivity hall = hall(data);
		new AcitivityMatchClickListener("1004", hall).onClick(hall.findViewById(R.id.back_game));
		ActivityMatchActivity lobby = (ActivityMatchActivity) screens.run(5000, screens.showing(ActivityMatchActivity.class, "周末象棋嘉年华"));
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
		surface(readyFight, true);
		screens.run(8000, () -> BattleCenter.isBattleStarted);
		surface(readyFight, false);
		assertTrue(matching.isFinishing());
		assertEquals("user.get_record_iq", 2, (int) standIns.http.calls.get("user.get_record_iq"));
		assertEquals("101", standIns.http.lastParams.get("match.start_battle").get("battle_id"));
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
		game.ready();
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
}

/*
 * Robolectric tests for non-free and compliance matches, from sign-up through waiting, pairing and
 * round results to final results. data() copies the stub data, rewrites the sign-up reply to the
 * given match type with a 100酷币 demand, then applies further (method, from, to) edits three at a
 * time. signedUp() reaches the hall and feeds the sign-up answer through the chosen listener's
 * callback, so BattleData holds the current match and its sign-up before a test opens a screen
 * directly. Because Robolectric windows have no surface, drawing() draws the screen on each tick
 * of a wait, and surface() swaps a drawing holder into a SurfaceView's shadow.
 */
package com.gallalia.gk.app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.gallalia.gk.NotificationCenter;
import com.gallalia.gk.NotificationItem;
import com.gallalia.gk.R;
import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.app.MainActivity;
import com.gallalia.gk.battle.BattleCenter;
import com.gallalia.gk.battle.BattleData;
import com.gallalia.gk.battle.RoomListener;
import com.gallalia.gk.battle.SignUpComplianceListener;
import com.gallalia.gk.battle.SignUpNonFreeListener;
import com.gallalia.gk.battle.SignUpListener;
import com.gallalia.gk.battle.model.Participant;
import com.gallalia.gk.defanimation.AnimationView;
import com.gallalia.gk.callback.BattleHttpRequestCallback;
import com.gallalia.gk.logic.BattleModule;
import com.gallalia.gk.model.battle.SignUp;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.widget.SuperManProgress;

import standin.Screens;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class RoundJobsTest {

	private static final String GAME = "com.gallalia.standin.game";

	private StandIns standIns;
	private Application app;
	private Screens screens;

	/** the stand-in game opens the app, which logs in as a guest and shows the hall */
	private HallActivity hall(File data) throws Exception {
		standIns = StandIns.start(0, data);
		app = RuntimeEnvironment.getApplication();
		screens = Screens.pointedAt(standIns);
		screens.openedBy(GAME, GAME + ".GameActivity", "7");
		// The hall alone is not enough: DataCenter must also hold a positive level experience.
		return (HallActivity) screens.run(60000, () -> screens.last() instanceof HallActivity
				&& DataCenter.getDataCenter().getCurrGameCeilLevelExp() > 0);
	}

	/** a copy of the stand-in data where the sign-up answers a match of this type, with further edits
	 * (method, from, to) */
	private static File data(int matchType, String... edits) throws Exception {
		File data = Files.createTempDirectory("data").toFile();
		Path api = new File(data, "api").toPath();
		Files.createDirectory(api);
		for (File f : new File("stubs/data/api").listFiles()) {
			Files.copy(f.toPath(), api.resolve(f.getName()), StandardCopyOption.REPLACE_EXISTING);
		}
		// Every copy turns the sign-up into a paid match of matchType; edit() fails the test if
		// the free text is missing.
		edit(api, "match.sign_up", "\"match_type\": 2", "\"match_type\": " + matchType);
		edit(api, "match.sign_up", "\"match_demand\": \"免费\"", "\"match_demand\": \"100酷币\"");
		// Edits come in threes; for example, ("match.get_pair", "\"step\": 1,", "\"ret\": 10001,
		// \"step\": 1,") makes one edit() call. A count not divisible by three throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < edits.length; i += 3) {
			edit(api, edits[i], edits[i + 1], edits[i + 2]);
		}
		return data;
	}

	private static void edit(Path api, String method, String from, String to) throws Exception {
		Path file = api.resolve(method + ".json");
		// Replaces every occurrence in the reply; the assertion makes a missing text fail the test
		// instead of leaving the reply as it was.
		String text = new String(Files.readAllBytes(file), "UTF-8");
		assertTrue(text.contains(from));
		Files.write(file, text.replace(from, to).getBytes("UTF-8"));
	}

	/** the hall, then the sign-up (which stops behind the signature check) answered as its listener's
	 * callback takes it: non-free 1002 (type 0) or compliance 1003 (type 3) */
	private HallActivity signedUp(File data, int matchType) throws Exception {
		HallActivity hall = hall(data);
		// Type 3 selects the compliance listener and match 1003; any other type selects the
		// non-free listener and match 1002.
		String id = matchType == 3 ? "1003" : "1002";
		SignUpListener listener = matchType == 3 ? new SignUpComplianceListener(hall, id) : new SignUpNonFreeListener(hall, id);
		BattleModule.signUp(id, ReflectionHelpers.<BattleHttpRequestCallback<SignUp>>getField(listener, "mCallback"));
		// The wait ends once the callback has stored the current match with this id.
		screens.run(3000, () -> id.equals(BattleData.getInstance().getCurrentMatch().getCompetitionSystemId()));
		assertEquals("m20240615001", BattleData.getInstance().getSignUp().getMatchId());
		return hall;
	}

	@Test
	public void waitingRoomShowsTheMatchAndSignsOut() throws Exception {
		// started false keeps the room waiting, and sign_up_num 12 sets the progress value the
		// test waits for.
		signedUp(data(0, "match.get_sign_up_num", "\"started\": true", "\"started\": false",
				"match.get_sign_up_num", "\"sign_up_num\": 2", "\"sign_up_num\": 12"), 0);
		SignUpStatusImmediateActivity room = screens.start(SignUpStatusImmediateActivity.class,
				new Intent(app, SignUpStatusImmediateActivity.class));
		SuperManProgress progress = (SuperManProgress) room.findViewById(R.id.progress);
		screens.run(3000, () -> progress.getProgress() == 12);
		List<String> texts = Screens.texts(room.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("2人PK赛", "100酷币场", "冠军奖励", "前三名有奖励")));
		// the count draws both of its digits, in order
		List<Bitmap> drawn = new ArrayList<Bitmap>();
		// Calls the private doDraw with a Canvas whose drawBitmap records each bitmap; for 12,
		// bigNum[1] must be drawn directly before bigNum[2].
		ReflectionHelpers.callInstanceMethod(progress, "doDraw", ClassParameter.from(Canvas.class,
				new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
					@Override
					public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
						drawn.add(bitmap);
					}
				}));
		Bitmap[] bigNum = ReflectionHelpers.getField(progress, "bigNum");
		assertEquals(drawn.indexOf(bigNum[1]) + 1, drawn.indexOf(bigNum[2]));
		// The screen reached right after the sign-out must be MainActivity, so the count is taken
		// before the click.
		int reached = screens.reached.size();
		room.findViewById(R.id.sign_out).performClick();
		screens.run(2000, () -> standIns.http.calls.containsKey("match.sign_out"));
		assertEquals("1002", standIns.http.lastParams.get("match.sign_out").get("competition_system_id"));
		assertTrue(room.isFinishing());
		assertTrue(screens.reached.get(reached) instanceof MainActivity);
	}

	/** Robolectric's windows have no surface, so nothing draws them: draw the screen once per tick, as
	 * the display would, until done */
	private static Screens.Condition drawing(Activity screen, Screens.Condition done) {
		// One canvas is reused on every tick; each check draws first and then asks done, so it
		// sees the state after a frame.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		return () -> {
			screen.getWindow().getDecorView().draw(canvas);
			return done.met();
		};
	}

	/** the opponent as the matching screens store it when the stand-in's bot joins */
	private static void opponent() {
		// Stores the bot in BattleData as the result screens read it; the tests check its nickname
		// on screen.
		Participant bot = new Participant();
		bot.setRkUid("bot1");
		bot.setNickname("机器人");
		bot.setAvatar(Uri.parse("http://127.0.0.1/avatar/bot.png"));
		bot.setSeat_id("2");
		BattleData.getInstance().setOponent(bot);
	}

	@Test
	public void roundResultPlaysTheWinAndRelaunchesTheGame() throws Exception {
		signedUp(data(0), 0);
		opponent();
		// 3:1 becomes 12:7, so my_score must show two digit images, 1 then 2, and opponent_score
		// one, 7.
		String result = new String(Files.readAllBytes(new File("stubs/data/api/match.submit_score.json").toPath()), "UTF-8")
				.replace("\"3:1\"", "\"12:7\"");
		NonFreeBattleResultActivity screen = screens.start(NonFreeBattleResultActivity.class,
				new Intent(app, NonFreeBattleResultActivity.class).putExtra("battleResult", result));
		assertEquals(Arrays.asList(R.drawable.rkgk_battle_result_1, R.drawable.rkgk_battle_result_2), digits(screen, R.id.my_score));
		assertEquals(Arrays.asList(R.drawable.rkgk_battle_result_7), digits(screen, R.id.opponent_score));
		List<String> texts = Screens.texts(screen.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("机器人", "168")));
		AnimationView win = (AnimationView) screen.findViewById(R.id.animationview);
		assertEquals("animation/win/win.anu", win.getAnimationFilePath());
		// The screen is drawn each tick so the win animation gets frames, until its animation id
		// reaches 1.
		screens.run(10000, drawing(screen, () -> win.getAnimationId() == 1));
		assertEquals(1, win.getAnimationId());
		// After the win, the screen starts the game again, which sets
		// BattleCenter.isBattleStarted, and finishes.
		screens.run(5000, () -> BattleCenter.isBattleStarted);
		assertTrue(screen.isFinishing());
	}

	/** the instant-PK waiting room sees the match start and opens the auto-pair screen, which pairs
	 * with the stand-in's bot and starts the game */
	private MatchingBattleActivity paired() throws Exception {
		signedUp(data(0), 0);
		screens.start(SignUpStatusImmediateActivity.class, new Intent(app, SignUpStatusImmediateActivity.class));
		// Once the waiting room sees the match start, it opens the auto-pair screen.
		MatchingBattleActivity screen = (MatchingBattleActivity) screens.run(5000,
				() -> screens.last() instanceof MatchingBattleActivity);
		// The auto-pair screen is drawn each tick until pairing has started the battle.
		screens.run(8000, drawing(screen, () -> BattleCenter.isBattleStarted));
		return screen;
	}

	@Test
	public void autoPairConnectsAndStartsTheGame() throws Exception {
		MatchingBattleActivity screen = paired();
		assertEquals("m20240615001", standIns.http.lastParams.get("match.get_pair").get("match_id"));
		assertEquals(Arrays.asList("login", "roomcreate"), standIns.battle.actions);
		assertEquals("bot1", standIns.http.lastParams.get("user.get_record_iq").get("player_uid"));
		assertTrue(BattleCenter.isBattleStarted);
		List<String> texts = Screens.texts(screen.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("机器人"));
		assertEquals("第1轮 第1局", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void reMatchingCreatesTheNextRoomOnTheOpenConnection() throws Exception {
		// Android destroys the finished auto-pair screen, which then stops observing the room
		new Instrumentation().callActivityOnDestroy(paired());
		// The iq call count after pairing; the rematch must add exactly one.
		int iq = standIns.http.calls.get("user.get_record_iq");
		ReMatchingActivity screen = screens.start(ReMatchingActivity.class, new Intent(app, ReMatchingActivity.class));
		ViewGroup root = (ViewGroup) screen.findViewById(R.id.root);
		// Waits, drawing each tick, until a ready-go animation has been added to the root.
		screens.run(8000, drawing(screen, () -> readyGos(root) > 0));
		// a join while the ready-go plays re-arms the start, which must not start the game again
		NotificationCenter.defaultCenter().postNotification(new NotificationItem(NotificationItem.TYPE_ROOM_ONPEERJOINED,
				new RoomListener.RoomUpdate(null, new ArrayList<Participant>())));
		screens.run(8000, drawing(screen, () -> screen.isFinishing()));
		// Runs another 4 s after the screen finishes, so a second start would have time to show;
		// there must still be one ready-go, and one more roomcreate on the same login.
		screens.run(4000, null);
		assertEquals(1, readyGos(root));
		assertTrue(screen.isFinishing());
		assertEquals(Arrays.asList("login", "roomcreate", "roomcreate"), standIns.battle.actions);
		assertTrue(standIns.http.calls.get("match.get_pair") > 1);
		assertEquals(iq + 1, (int) standIns.http.calls.get("user.get_record_iq"));
		assertTrue(Screens.texts(screen.getWindow().getDecorView()).contains("机器人"));
	}

	/** the ready-go animations the matching screen has added */
	private static int readyGos(ViewGroup root) {
		int count = 0;
		for (int i = 0; i < root.getChildCount(); i++) {
			// Only AnimationViews with no id are counted, which are the ready-go animations the
			// screen adds at run time.
			if (root.getChildAt(i) instanceof AnimationView && root.getChildAt(i).getId() == View.NO_ID) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void reMatchingClosesWithoutAPairOrARoom() throws Exception {
		// Inserting ret 10001 into the pair reply makes pairing fail, so the first screen closes
		// by itself.
		File data = data(0, "match.get_pair", "\"step\": 1,", "\"ret\": 10001, \"step\": 1,");
		signedUp(data, 0);
		ReMatchingActivity failed = screens.start(ReMatchingActivity.class, new Intent(app, ReMatchingActivity.class));
		screens.run(3000, () -> failed.isFinishing());
		assertTrue(failed.isFinishing());
		// a pair, but no battle connection to create the room on: the screen gives up after 10 s
		edit(new File(data, "api").toPath(), "match.get_pair", "\"ret\": 10001, ", "");
		ReMatchingActivity noRoom = screens.start(ReMatchingActivity.class, new Intent(app, ReMatchingActivity.class));
		// The 15 s wait covers the 10 s after which the screen gives up and shows the network
		// toast.
		screens.run(15000, () -> noRoom.isFinishing());
		assertEquals("当前网络状况不太好！请检查网络...", ShadowToast.getTextOfLatestToast());
		assertTrue(noRoom.isFinishing());
	}

	/** the digit images a result screen shows in this layout */
	private static List<Integer> digits(Activity screen, int layout) {
		List<Integer> digits = new ArrayList<Integer>();
		ViewGroup group = (ViewGroup) screen.findViewById(layout);
		for (int i = 0; i < group.getChildCount(); i++) {
			// getCreatedFromResId gives the drawable resource each child was made from, in child
			// order; any child that is not an ImageView throws ClassCastException.
			digits.add(shadowOf(((ImageView) group.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
		return digits;
	}

	@Test
	public void roundWaitCountsDownAndOpensTheFinalResult() throws Exception {
		// remain_time 0 makes the countdown show a single 0 and lets the screen move on to the
		// final result.
		signedUp(data(0, "match.get_round_result", "\"remain_time\": 5", "\"remain_time\": 0"), 0);
		RoundWaitActivity screen = screens.start(RoundWaitActivity.class,
				new Intent(app, RoundWaitActivity.class).putExtra("rank", 1));
		screens.run(2000, () -> standIns.http.calls.containsKey("match.get_round_result"));
		screens.run(1000, null);
		assertEquals(Arrays.asList(R.drawable.rkgk_small_0), digits(screen, R.id.remaining));
		screens.run(8000, () -> screens.last() instanceof NonFreeMatchResultActivity);
		// The round result is expected to say the player did not advance, then ask for the normal
		// final result with the sign-up's match id.
		assertEquals("很遗憾，本轮未能晋级", ShadowToast.getTextOfLatestToast());
		assertEquals("m20240615001", standIns.http.lastParams.get("match.get_normal_result").get("match_id"));
		assertTrue(screens.last() instanceof NonFreeMatchResultActivity);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void rankInMatchListsThePlayers() throws Exception {
		signedUp(data(0), 0);
		RoundWaitActivity screen = screens.start(RoundWaitActivity.class,
				new Intent(app, RoundWaitActivity.class).putExtra("rank", 1));
		// Clicking match_status loads the in-match rank, which the fragment tagged rank_in_battle
		// lists.
		screen.findViewById(R.id.match_status).performClick();
		screens.run(3000, () -> standIns.http.calls.containsKey("match.get_match_rank"));
		screens.run(500, null);
		RankInBattleFragment rank = (RankInBattleFragment) screen.getSupportFragmentManager().findFragmentByTag("rank_in_battle");
		ListView list = (ListView) rank.getView().findViewById(R.id.rkgk_in_battle_rank_lv);
		// Two rows come from the stub reply; each row view is built through the adapter and its
		// texts are read.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(Screens.texts(list.getAdapter().getView(0, null, list)).contains("棋圣小李"));
		assertTrue(Screens.texts(list.getAdapter().getView(1, null, list)).contains("游客100862"));
	}

	@Test
	public void finalResultShowsTheRankAndSignsUpAgain() throws Exception {
		signedUp(data(0), 0);
		String result = new String(Files.readAllBytes(new File("stubs/data/api/match.get_normal_result.json").toPath()), "UTF-8")
				.replace("${base}", standIns.http.getBaseUrl());
		NonFreeMatchResultActivity screen = screens.start(NonFreeMatchResultActivity.class,
				new Intent(app, NonFreeMatchResultActivity.class).putExtra("nonFreeMatchResult", result));
		// The rank shows as one digit image, 3.
		assertEquals(Arrays.asList(R.drawable.rkgk_battle_result_3), digits(screen, R.id.rank));
		List<String> texts = Screens.texts(screen.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("+20", "500")));
		// Signing up again from here stops at the signature check, as the toast shows.
		screen.findViewById(R.id.continue_game).performClick();
		String refused = "当前游戏安全验证不通过，请您从正规渠道下载游戏！";
		screens.run(3000, () -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.back).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void complianceRoomPairsWithTheBotAndStartsTheGame() throws Exception {
		signedUp(data(3), 3);
		CompliancePrepare screen = screens.start(CompliancePrepare.class, new Intent(app, CompliancePrepare.class));
		// The compliance prepare screen is drawn each tick until pairing with the bot has started
		// the battle.
		screens.run(8000, drawing(screen, () -> BattleCenter.isBattleStarted));
		assertTrue(screen.isFinishing());
		assertEquals(Arrays.asList("login", "roomcreate"), standIns.battle.actions);
		assertEquals("bot1", standIns.http.lastParams.get("user.get_record_iq").get("player_uid"));
		List<String> texts = Screens.texts(screen.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("奖励:1:2000酷币", "获胜条件:3局2胜", "机器人", "12冠/8负")));
		// The sign-out button is hidden once the battle starts.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.sign_out).getVisibility());
	}

	/** a surface as the display gives it: its callbacks fire and its canvas draws into a bitmap */
	private static ShadowSurfaceView.FakeSurfaceHolder surface(SurfaceView view) {
		// Each lockCanvas returns a canvas over a fresh 480x800 bitmap, so the drawing code always
		// gets a surface to draw on.
		ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
			}
		};
		// Copies the callbacks already registered on the shadow's holder, so the view keeps
		// receiving surface events through the new holder.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			holder.addCallback(callback);
		}
		// Sets the new holder into the shadow's private fakeSurfaceHolder field, so later lookups
		// reach it; surfaceCreated then fires on each callback. Callers must fire surfaceDestroyed
		// when they are done, as the tests do in finally.
		ReflectionHelpers.setField(shadowOf(view), "fakeSurfaceHolder", holder);
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return holder;
	}

	@Test
	public void complianceRoundResultShowsTheScoreAndOpensTheFinalResult() throws Exception {
		ComplianceBattleResult screen = lastRoundResult();
		List<String> texts = Screens.texts(screen.getWindow().getDecorView());
		// The texts expected here come from the stub reply and the bot set by opponent().
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("机器人", "102", "168", "2胜1负", "1胜2负", "第0-3局结束")));
		assertEquals(Arrays.asList(R.drawable.rkgk_battle_result_3), digits(screen, R.id.my_score));
		assertEquals(Arrays.asList(R.drawable.rkgk_battle_result_1), digits(screen, R.id.opponent_score));
		SurfaceView progress = (SurfaceView) screen.findViewById(R.id.progress);
		ShadowSurfaceView.FakeSurfaceHolder holder = surface(progress);
		try {
			// Drawing each tick lets the progress run to the final result; the finally fires
			// surfaceDestroyed even if the wait throws, so the surface is always torn down.
			screens.run(15000, drawing(screen, () -> screens.last() instanceof ComplianceFinalResultActivity));
		} finally {
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
				callback.surfaceDestroyed(holder);
			}
		}
		assertTrue(screens.last() instanceof ComplianceFinalResultActivity);
		assertEquals("m20240615001", standIns.http.lastParams.get("match.get_attainment_final_result").get("match_id"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void complianceProgressFinishesWhenItsSurfaceIsRemadeDuringTheDrop() throws Exception {
		ComplianceBattleResult screen = lastRoundResult();
		SurfaceView progress = (SurfaceView) screen.findViewById(R.id.progress);
		ShadowSurfaceView.FakeSurfaceHolder holder = surface(progress);
		try {
			// Waits until the progress view's private animationStarted flag is set, so the surface
			// is remade while the panel is dropping.
			screens.run(15000, drawing(screen, () -> ReflectionHelpers.<Boolean>getField(progress, "animationStarted")));
			// the app goes to the background while the panel drops, and comes back
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
				callback.surfaceDestroyed(holder);
				callback.surfaceCreated(holder);
			}
			screens.run(15000, drawing(screen, () -> screens.last() instanceof ComplianceFinalResultActivity));
		} finally {
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
				callback.surfaceDestroyed(holder);
			}
		}
		assertTrue(screens.last() instanceof ComplianceFinalResultActivity);
	}

	private ComplianceBattleResult lastRoundResult() throws Exception {
		signedUp(data(3), 3);
		opponent();
		String result = new String(Files.readAllBytes(new File("stubs/data/api/match.get_attainment_result.json").toPath()),
				"UTF-8").replace("\"terminated\": 0", "\"terminated\": 1");
		return screens.start(ComplianceBattleResult.class,
				new Intent(app, ComplianceBattleResult.class).putExtra("battleResult", result));
	}

	@Test
	public void complianceFinalResultShowsTheRewardAndSignsUpAgain() throws Exception {
		signedUp(data(3), 3);
		String result = new String(Files.readAllBytes(new File("stubs/data/api/match.get_attainment_final_result.json").toPath()),
				"UTF-8").replace("${base}", standIns.http.getBaseUrl());
		ComplianceFinalResultActivity screen = screens.start(ComplianceFinalResultActivity.class,
				new Intent(app, ComplianceFinalResultActivity.class).putExtra("finalResult", result));
		List<String> texts = Screens.texts(screen.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("+30", "10")));
		// The crown is expected to be visible for this final result.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.crown).getVisibility());
		screen.findViewById(R.id.continue_game).performClick();
		// The count reaching 2 means one sign-up came from signedUp() and one from this click.
		screens.run(3000, () -> standIns.http.calls.get("match.sign_up") == 2);
		assertEquals("1003", standIns.http.lastParams.get("match.sign_up").get("competition_system_id"));
		screen.findViewById(R.id.back).performClick();
		assertTrue(screen.isFinishing());
	}

	@After
	public void stop() throws Exception {
		standIns.stop();
	}
}

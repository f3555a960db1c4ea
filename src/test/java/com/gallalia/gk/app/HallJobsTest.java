/*
 * Robolectric tests that drive the hall screens end to end. Each test calls serve to start
 * StandIns with its data, launches the app through Screens and waits until a screen shows a given
 * text. It then clicks views and checks which activity the app asked for, which dialogs or toasts
 * appeared, and which parameters it sent per API method through standIns.http.lastParams and
 * calls. serve sets the fields every helper reads, so it runs first in each test, and stop shuts
 * StandIns down afterwards.
 */
package com.gallalia.gk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;

import com.gallalia.gk.R;
import com.gallalia.gk.app.battle.ActivityMatchActivity;
import com.gallalia.gk.app.match.MatchDescActivity;
import com.gallalia.gk.app.match.MatchDescFragment;
import com.gallalia.gk.app.match.TopBoardFragmentActivity;
import com.gallalia.gk.battle.FailedSignUpDialog;

import standin.Screens;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class HallJobsTest {

	/**
	 * The package name of the game, shared with LoginJobsTest.
	 */
	static final String GAME = LoginJobsTest.GAME;

	private StandIns standIns;
	private File data;
	private Application app;
	private Screens screens;

	/** the stand-in data with the given files replaced (method, json, method, json...) */
	private void serve(String... files) throws Exception {
		// Files come in pairs of method name and JSON. serve() changes nothing, while
		// serve("match.sign_up", json) replaces one method's reply.
		data = StandIns.dataWith(files);
		standIns = StandIns.start(0, data);
		app = RuntimeEnvironment.getApplication();
		screens = Screens.pointedAt(standIns);
	}

	private void write(String method, String json) throws Exception {
		// Overwrites api/<method>.json after the server has started. The sign-up test relies on
		// the next call of that method getting the new reply.
		Files.write(new File(data, "api/" + method + ".json").toPath(), json.getBytes("UTF-8"));
	}

	/** launched from the home screen, up to the hall showing text */
	private HallActivity hall(String text) throws Exception {
		return hall(HallActivity.class, text);
	}

	private <T extends Activity> T hall(Class<T> screen, String text) throws Exception {
		screens.launch();
		// Polls for up to 60 seconds until a screen of that class shows text, then casts it to the
		// requested type.
		return screen.cast(screens.run(60000, screens.showing(screen, text)));
	}

	/** opened by the installed game, which keeps running, up to the hall's match cards */
	private HallActivity hallFromGame() throws Exception {
		PackageInfo game = new PackageInfo();
		game.packageName = GAME;
		game.signatures = new Signature[] { new Signature("3082abcd") };
		// Installs a package with the game's name and a fixed signature, so the app finds the game
		// on the device.
		shadowOf(app.getPackageManager()).installPackage(game);
		// Simulates the hall being opened from the game's MainActivity with app id 2001.
		screens.openedBy(GAME, GAME + ".MainActivity", "2001");
		return (HallActivity) screens.run(60000, screens.showing(HallActivity.class, "周末象棋嘉年华"));
	}

	/** the view of the card (match or game) whose title is title */
	private static View card(Activity activity, String title) {
		View view = LoginJobsTest.find(activity.getWindow().getDecorView(), title);
		// Climbs from the view showing title until it reaches a match_item1/2/3 view, so
		// findViewById on the result finds that card's own buttons. The loop also stops one level
		// below match_item1, and the return then takes the parent, so both routes end at the item
		// view.
		while (((View) view.getParent()).getId() != R.id.match_item1 && view.getId() != R.id.match_item1
				&& view.getId() != R.id.match_item2 && view.getId() != R.id.match_item3) {
			view = (View) view.getParent();
		}
		return view.getId() == R.id.match_item1 || view.getId() == R.id.match_item2 || view.getId() == R.id.match_item3
				? view : (View) view.getParent();
	}

	/** clicks the view and waits (up to appMillis) for the screen the app asks for, without starting it */
	private Intent opens(View view, long appMillis) throws Exception {
		// Runs queued main-thread work before the click.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		view.performClick();
		// t counts simulated time: each round sleeps 30 ms of real time for background threads and
		// advances the looper 100 ms, so 5000 gives 50 rounds.
		for (long t = 0; t < appMillis; t += 100) {
			Thread.sleep(30);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			// Robolectric records start requests without launching them, so the hall stays in
			// front for the next click.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		// No request within appMillis gives null.
		return null;
	}

	/** the newest shown dialog of this class */
	private static Dialog shown(Class<? extends Dialog> type, Dialog not) {
		Dialog found = null;
		// Keeps the last matching dialog in shown order, skipping not. This tells a second dialog
		// of the same class apart from the first; not may be null.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(dialog) && dialog != not) {
				found = dialog;
			}
		}
		return found;
	}

	private static List<String> texts(Dialog dialog) {
		return Screens.texts(dialog.getWindow().getDecorView());
	}

	@After
	public void stop() throws Exception {
		// Null when a test failed before serve ran.
		if (standIns != null) {
			standIns.stop();
		}
	}

	@Test
	public void hallShowsTheServedAccountAndItsBottomBarOpensEachScreen() throws Exception {
		serve();
		HallActivity hall = hall("欢乐自由赛");
		List<String> texts = Screens.texts(hall.getWindow().getDecorView());
		// The account values shown in the hall come from the served data.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("游客100862", "棋坛新秀", "智商100", "比赛大厅",
				"20人淘汰赛", "智商达标赛")));
		// Gold amounts appear in GKTools.int2GoldString format, so the expected text is built the
		// same way.
		assertTrue(texts.toString(), texts.contains(com.gallalia.gk.tools.GKTools.int2GoldString(1200)));
		assertTrue(texts.toString(), texts.contains(com.gallalia.gk.tools.GKTools.int2GoldString(20)));
		assertEquals("2", ((android.widget.TextView) hall.findViewById(R.id.award_num_tv)).getText().toString());
		// Each row pairs a clickable view id with the activity class, relative to
		// com.gallalia.gk.app, that its click must request.
		Object[][] buttons = { { R.id.message_iv, "message.MessageActivity" },
				{ R.id.bottom_bag_button, "personalcenter.GameBagActivity" },
				{ R.id.bottom_more_button, "setting.SettingActivity" },
				{ R.id.avatar_rl, "personalcenter.MyInfoActivity" }, { R.id.ingot_rl, "store.ExchangeActivity" },
				{ R.id.bcoin_rl, "store.RechargeActivity" }, { R.id.bottom_reward_ll, "award.AwardActivity" },
				{ R.id.baidu_abroad_iv, "BaiduAbroadActivity" },
				{ R.id.match_hot_event_linearlayout, "scratch.ScratchCardActivity" },
				{ R.id.speaker_iv, "bulletin.SpeakerActivity" },
				{ R.id.bottom_rank_button, "match.TopBoardFragmentActivity" } };
		for (Object[] button : buttons) {
			Intent next = opens(hall.findViewById((Integer) button[0]), 5000);
			assertNotNull(button[1].toString(), next);
			assertEquals("com.gallalia.gk.app." + button[1], next.getComponent().getClassName());
		}
		// The hall requested lottery.show and trumpet.last_message at least once while it was up.
		assertTrue(standIns.http.lastParams.get("lottery.show") != null);
		assertTrue(standIns.http.lastParams.get("trumpet.last_message") != null);
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		hall.findViewById(R.id.sound_iv).performClick();
		// One click on the sound button stores false under bg_sound_on_off in the setting
		// preferences; an absent key would read true.
		assertFalse(app.getSharedPreferences("setting", 0).getBoolean("bg_sound_on_off", true));
	}

	@Test
	public void choosingAnInstalledGameShowsItsMatchesAndAnotherDownloadsIt() throws Exception {
		// One played game whose package is GAME, and one unplayed game. ${base} is replaced by the
		// server's base URL, as the check on download's data shows.
		serve("game.select_game", "{\"show_games\":true,\"game_list_played\":[{\"name\":\"中国象棋\",\"icon\":\"${base}img/g1.png\","
				+ "\"android_url\":\"${base}apk/chess.apk\",\"appid\":\"2001\",\"players_num\":321,\"package_file_name\":\"" + GAME
				+ "\"}],\"game_list_not_play\":[{\"name\":\"欢乐斗地主\",\"icon\":\"${base}img/g2.png\",\"android_url\":\"${base}apk/ddz.apk\","
				+ "\"appid\":\"2002\",\"players_num\":88,\"package_file_name\":\"com.example.ddz\"}]}");
		PackageInfo game = new PackageInfo();
		game.packageName = GAME;
		// Installing GAME marks the played game as present on the device.
		shadowOf(app.getPackageManager()).installPackage(game);
		HallActivity hall = hall("中国象棋");
		List<String> texts = Screens.texts(hall.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("游戏大厅", "在线321人", "欢乐斗地主")));
		// The not-installed card's enter button asks to view its android_url, base URL plus
		// apk/ddz.apk.
		Intent download = opens(card(hall, "欢乐斗地主").findViewById(R.id.enter), 3000);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(standIns.http.getBaseUrl() + "apk/ddz.apk", download.getDataString());
		// The download count is reported separately, so the test waits up to 3 s for that request
		// before reading its game_id.
		screens.run(3000, () -> standIns.http.lastParams.containsKey("game.add_download_num"));
		assertEquals("2002", standIns.http.lastParams.get("game.add_download_num").get("game_id"));
		// Entering the installed game switches the hall to its match list.
		card(hall, "中国象棋").findViewById(R.id.enter).performClick();
		assertTrue(screens.run(5000, screens.showing(HallActivity.class, "欢乐自由赛")) instanceof HallActivity);
		assertTrue(Screens.texts(hall.getWindow().getDecorView()).contains("比赛大厅"));
	}

	@Test
	public void aGameWithoutDownloadAddressOnlyReportsTheDownload() throws Exception {
		// The unplayed game has no android_url.
		serve("game.select_game", "{\"show_games\":true,\"game_list_played\":[],\"game_list_not_play\":[{\"name\":\"欢乐斗地主\","
				+ "\"icon\":\"${base}img/g2.png\",\"appid\":\"2002\",\"players_num\":88,\"package_file_name\":\"com.example.ddz\"}]}");
		HallActivity hall = hall("欢乐斗地主");
		// Without an address no screen is requested, yet the download is still reported with the
		// game's appid.
		assertEquals(null, opens(card(hall, "欢乐斗地主").findViewById(R.id.enter), 3000));
		screens.run(3000, () -> standIns.http.lastParams.containsKey("game.add_download_num"));
		assertEquals("2002", standIns.http.lastParams.get("game.add_download_num").get("game_id"));
	}

	@Test
	public void activityMatchCardOpensTheLobbyAndPaidSignUpStopsAtTheSignatureCheck() throws Exception {
		serve();
		HallActivity hall = hallFromGame();
		card(hall, "20人淘汰赛").findViewById(R.id.signup_btn).performClick();
		// Sign-up for this card must be refused with this toast, and no match.sign_up request may
		// have been sent.
		String refused = "当前游戏安全验证不通过，请您从正规渠道下载游戏！";
		screens.run(3000, () -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		assertFalse(standIns.http.calls.containsKey("match.sign_up"));
		// The activity-match card's sign-up button opens its lobby instead, which loads
		// match.activity_match_info for id 1004.
		card(hall, "周末象棋嘉年华").findViewById(R.id.signup_btn).performClick();
		Activity lobby = screens.run(5000, screens.showing(ActivityMatchActivity.class, "周末象棋嘉年华"));
		assertTrue(lobby instanceof ActivityMatchActivity);
		assertEquals("1004", standIns.http.lastParams.get("match.activity_match_info").get("competition_system_id"));
		assertTrue(Screens.texts(lobby.getWindow().getDecorView()).contains("移动电源"));
	}

	@Test
	public void signUpWithoutEnoughCoinsOffersTheLowerMatchAndTooManyTheUpperOne() throws Exception {
		// Every sign-up fails with ret 10005 and names 1001 as the match to switch to.
		serve("match.sign_up", "{\"ret\":10005,\"msg\":\"酷币不足\",\"switch_competition_system_id\":\"1001\"}");
		HallActivity hall = hallFromGame();
		card(hall, "智商达标赛").findViewById(R.id.signup_btn).performClick();
		screens.run(5000, () -> shown(FailedSignUpDialog.class, null) != null);
		Dialog failed = shown(FailedSignUpDialog.class, null);
		assertNotNull(failed);
		// The first request carries the clicked card's id, 1003.
		assertEquals("1003", standIns.http.lastParams.get("match.sign_up").get("competition_system_id"));
		assertEquals(View.VISIBLE, failed.findViewById(R.id.rkgk_failed_sign_up_goto_lower_ll).getVisibility());
		// The reply is changed before the lower-match button is clicked, so the retry with 1001
		// gets ret 12019 and an upper-match offer.
		write("match.sign_up", "{\"ret\":12019,\"msg\":\"水平太高\",\"switch_competition_system_id\":\"1002\"}");
		failed.findViewById(R.id.rkgk_failed_sign_up_goto_lower_iv).performClick();
		assertFalse(failed.isShowing());
		// Passing the first dialog as not makes the wait end only when a new FailedSignUpDialog
		// appears.
		screens.run(5000, () -> shown(FailedSignUpDialog.class, failed) != null);
		assertEquals("1001", standIns.http.lastParams.get("match.sign_up").get("competition_system_id"));
		Dialog upper = shown(FailedSignUpDialog.class, failed);
		assertTrue(upper.findViewById(R.id.rkgk_failed_sign_up_goto_upper_iv) != null);
		upper.findViewById(R.id.close).performClick();
		assertFalse(upper.isShowing());
	}

	@Test
	public void leaderboardsSwitchTabsAndShowAPlayer() throws Exception {
		serve();
		HallActivity hall = hall("欢乐自由赛");
		hall.findViewById(R.id.bottom_rank_button).performClick();
		Activity board = screens.run(5000, screens.showing(TopBoardFragmentActivity.class, "棋圣小李"));
		assertTrue(board instanceof TopBoardFragmentActivity);
		// The leaderboard opens on the bcoin ranking.
		assertEquals("bcoin", standIns.http.lastParams.get("rank.rank_list").get("rank_type"));
		assertTrue(Screens.texts(board.getWindow().getDecorView()).contains("我的排名：第128名"));
		board.findViewById(R.id.rkgk_topboard_iq_botton).performClick();
		// The IQ tab sends a new rank.rank_list request with rank_type iq.
		screens.run(5000, () -> "iq".equals(standIns.http.lastParams.get("rank.rank_list").get("rank_type")));
		assertTrue(Screens.texts(board.getWindow().getDecorView()).contains("智商榜"));
		screens.run(3000, () -> Screens.texts(board.getWindow().getDecorView()).contains("炮打翻山"));
		// The list used is the last child of the list parent.
		ListView list = (ListView) ((android.view.ViewGroup) board.findViewById(R.id.rkgk_topboard_listview_parent))
				.getChildAt(((android.view.ViewGroup) board.findViewById(R.id.rkgk_topboard_listview_parent)).getChildCount() - 1);
		// Clicking the first row requests rank.user_info for player 100517 and shows that player's
		// details.
		list.performItemClick(list.getChildAt(0), 0, 0);
		screens.run(5000, () -> Screens.texts(board.getWindow().getDecorView()).contains("昵称：棋圣小李"));
		assertEquals("100517", standIns.http.lastParams.get("rank.user_info").get("player_uid"));
		assertTrue(Screens.texts(board.getWindow().getDecorView()).contains("比赛：356胜/120败"));
	}

	@Test
	public void hotEventsOpenOnceTheServerIntervalHasPassed() throws Exception {
		serve();
		// A last-shown time of 1000 ms after the epoch lies far in the past, so launch goes
		// straight to HotEventActivity.
		app.getSharedPreferences("hotEvent", 0).edit().putLong("hot_event_last_time", 1000L).commit();
		Activity events = hall(HotEventActivity.class, "周末嘉年华");
		assertTrue(events instanceof HotEventActivity);
		assertTrue(Screens.texts(events.getWindow().getDecorView()).contains("新手福利"));
		ViewPager pages = (ViewPager) events.findViewById(R.id.event_content);
		// The second tab button moves the pager to page index 1.
		events.findViewById(R.id.btn2).performClick();
		assertEquals(1, pages.getCurrentItem());
		WebView web = (WebView) pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.webview);
		// The page's WebView loaded the weekend event page.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("page/event_weekend.html"));
		events.findViewById(R.id.back_btn).performClick();
		assertTrue(events.isFinishing());
	}

	@Test
	public void hotEventsDialogOpensFromTheBottomBar() throws Exception {
		serve();
		HallActivity hall = hall("欢乐自由赛");
		hall.findViewById(R.id.bottom_achievement_button).performClick();
		// Waits until the dialog fragment tagged more_reward_info exists and its tab strip is
		// visible.
		screens.run(5000, () -> hall.getSupportFragmentManager().findFragmentByTag("more_reward_info") != null
				&& ((DialogFragment) hall.getSupportFragmentManager().findFragmentByTag("more_reward_info")).getView()
						.findViewById(R.id.tabs).getVisibility() == View.VISIBLE);
		DialogFragment events = (DialogFragment) hall.getSupportFragmentManager().findFragmentByTag("more_reward_info");
		assertTrue(events instanceof HotEventFragment);
		List<String> texts = Screens.texts(events.getView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("新手福利", "周末嘉年华")));
		events.getView().findViewById(R.id.back_btn).performClick();
		screens.run(500, null);
		// After the back button, the dialog fragment is no longer attached.
		assertFalse(events.isAdded());
	}

	/** calls the page's bridge as a page's script can: only methods marked for JavaScript */
	private static void js(Object bridge, String method, Object... args) throws Exception {
		// getMethods also lists inherited public methods; the first one with the name is used and
		// any overloads are ignored.
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				// A WebView exposes only methods marked @JavascriptInterface to page scripts, so
				// an unmarked method fails here.
				assertTrue(method + " is not exposed to JavaScript", m.isAnnotationPresent(JavascriptInterface.class));
				m.invoke(bridge, args);
				return;
			}
		}
		// No method with that name on the bridge.
		throw new AssertionError(method);
	}

	private Activity hotEvents() throws Exception {
		serve();
		app.getSharedPreferences("hotEvent", 0).edit().putLong("hot_event_last_time", 1000L).commit();
		return hall(HotEventActivity.class, "周末嘉年华");
	}

	private static Object bridge(Activity events) {
		ViewPager pages = (ViewPager) events.findViewById(R.id.event_content);
		// The interface the first page's WebView registered under the name Android.
		return shadowOf((WebView) pages.getChildAt(0).findViewById(R.id.webview)).getJavascriptInterface("Android");
	}

	@Test
	public void hotEventPageScriptsOpenTheirScreens() throws Exception {
		Activity events = hotEvents();
		Object bridge = bridge(events);
		// Each bridge call must request the given activity.
		String[][] calls = { { "gotoStore", "store.RechargeActivity" }, { "gotoRecharge", "store.RechargeActivity" },
				{ "gotoBlueDiamond", "store.ExchangeActivity" }, { "gotoGameItem", "personalcenter.GameItemActivity" },
				{ "gotoEntity", "personalcenter.RealPrideViewActivity" }, { "gotoMoreGame", "game.GameActivity" } };
		for (String[] call : calls) {
			js(bridge, call[0]);
			// Runs the main-thread work the call queued before the request is read.
			ShadowLooper.idleMainLooper();
			assertEquals("com.gallalia.gk.app." + call[1], shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		// These calls also finish the events screen.
		assertTrue(events.isFinishing());
		// gotoRank leads to the leaderboard showing the served top player.
		js(bridge, "gotoRank");
		assertTrue(screens.run(5000, screens.showing(TopBoardFragmentActivity.class, "棋圣小李")) != null);
		// downloadApk asks to view the given URL unchanged.
		js(bridge, "downloadApk", "https://example.com/chess.apk");
		assertEquals("https://example.com/chess.apk", shadowOf(app).getNextStartedActivity().getDataString());
		js(bridge, "showToast", "页面消息");
		ShadowLooper.idleMainLooper();
		assertEquals("页面消息", ShadowToast.getTextOfLatestToast());
	}

	/** a page's script calls the bridge on the WebView's own thread: signing up and a toast from there */
	@Test
	public void hotEventPageSignsUpFromTheBridgeThread() throws Exception {
		Activity events = hotEvents();
		Object bridge = bridge(events);
		Throwable[] thrown = new Throwable[1];
		// The bridge runs on a separate thread, as it would in a WebView. Any throwable is kept
		// and rethrown on the test thread, since an exception on another thread would not fail the
		// test.
		Thread page = new Thread(() -> {
			try {
				js(bridge, "signUp", "1004", 2);
				js(bridge, "showToast", "页面消息");
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		page.start();
		page.join();
		if (thrown[0] != null) throw new AssertionError(thrown[0]);
		// Runs what the bridge thread posted to the main thread before the checks.
		ShadowLooper.idleMainLooper();
		// The signUp call finishes the events screen.
		assertTrue(events.isFinishing());
		assertEquals("页面消息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void howToPlayShowsTheMatchRules() throws Exception {
		serve();
		HallActivity hall = hall("周末象棋嘉年华");
		card(hall, "周末象棋嘉年华").findViewById(R.id.signup_btn).performClick();
		Activity lobby = screens.run(5000, screens.showing(ActivityMatchActivity.class, "周末象棋嘉年华"));
		// How-to-play opens a MatchDescFragment dialog, which loads match.get_match_desc for the
		// lobby's match, 1004.
		lobby.findViewById(R.id.how_to_play).performClick();
		screens.run(5000, () -> ShadowDialog.getLatestDialog() instanceof MatchDescFragment
				&& texts(ShadowDialog.getLatestDialog()).toString().contains("比赛规则"));
		Dialog rules = ShadowDialog.getLatestDialog();
		assertTrue(texts(rules).toString(), texts(rules).toString().contains("中途退出按失败计算"));
		assertEquals("1004", standIns.http.lastParams.get("match.get_match_desc").get("competition_system_id"));
		rules.findViewById(R.id.back_btn).performClick();
		// The back button closes the rules dialog.
		assertFalse(rules.isShowing());
	}

	@Test
	public void matchRulesScreenShowsTheRulesOfItsMatch() throws Exception {
		serve();
		hall("欢乐自由赛");
		// Starts the rules screen directly with match_id 1002 once the hall has loaded; that id
		// must reach the match.get_match_desc request.
		Activity rules = screens.start(MatchDescActivity.class,
				new Intent(app, MatchDescActivity.class).putExtra("match_id", "1002"));
		screens.run(5000, () -> Screens.texts(rules.getWindow().getDecorView()).toString().contains("比赛规则"));
		assertTrue(Screens.texts(rules.getWindow().getDecorView()).toString().contains("中途退出按失败计算"));
		assertEquals("1002", standIns.http.lastParams.get("match.get_match_desc").get("competition_system_id"));
	}
}

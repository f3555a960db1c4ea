/*
 * Robolectric tests that start the app from its launcher against a local HTTP server (StandIns)
 * fed from a data directory, then check the requests it sends and the screens, dialogs and toasts
 * that follow. data() and write() decide what the server answers, and write() can change an answer
 * mid-test. app() and launch() start the server and point the app's "CustomUrl" preference at it,
 * and tasks() sets what ActivityManager reports as running. A test must call launch() or app()
 * before it touches app, screens or write(), since those helpers set the fields. stop() shuts the
 * server down after each test.
 */
package com.gallalia.gk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.WebView;

import com.gallalia.gk.GKClient;
import com.gallalia.gk.R;
import com.gallalia.gk.app.message.MessageActivity;
import com.gallalia.gk.app.personalcenter.MyInfoActivity;
import com.gallalia.gk.app.setting.SettingActivity;
import com.gallalia.gk.app.store.RechargeActivity;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;
import com.tencent.tauth.Tencent;

import standin.Screens;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	/**
	 * Package name of the game this file installs; it is also used for the running game task and
	 * the gameInfos extra.
	 */
	static final String GAME = "com.example.chess";

	/**
	 * All four fields start null and are set by data(), app() and launch() inside each test.
	 */
	private StandIns standIns;
	private File data;
	private Application app;
	private Screens screens;

	/** the stand-in data with the given files replaced (name, json, name, json...) */
	private File data(String... files) throws Exception {
		// Kept so that write() can later change files in this same directory.
		data = StandIns.dataWith(files);
		return data;
	}

	private void write(String method, String json) throws Exception {
		// Each answer is the file api/<method>.json in the data directory, so overwriting one
		// after launch changes what later calls of that method get back, e.g. login.auth once the
		// login chooser is up.
		Files.write(new File(data, "api/" + method + ".json").toPath(), json.getBytes("UTF-8"));
	}

	private Screens app(int port, File data) throws Exception {
		// With null data no server starts here; the network error test uses this to aim the app at
		// a port where nothing listens yet.
		if (data != null) {
			standIns = StandIns.start(port, data);
		}
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("CustomUrl", 0).edit().putString("url", "http://127.0.0.1:" + port + "/").commit();
		screens = new Screens(app);
		return screens;
	}

	private Screens launch(File data) throws Exception {
		// Port 0 lets the server pick a free port.
		standIns = StandIns.start(0, data);
		return app(Integer.parseInt(standIns.http.getBaseUrl().replaceAll(".*:(\\d+)/", "$1")), null);
	}

	private Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, MainActivity.class.getName());
	}

	/** the app is the front task, as when the user has it open; given a game: that game is running */
	private void tasks(String... game) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = new ComponentName(app, MainActivity.class);
		ActivityManager.RunningTaskInfo gameTask = new ActivityManager.RunningTaskInfo();
		gameTask.topActivity = gameTask.baseActivity = new ComponentName(GAME, GAME + ".MainActivity");
		// With no argument the only task is the app's own MainActivity; with any argument the list
		// holds only the game's task, so the app is no longer in front. Only the argument count
		// matters, not the values.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(game.length == 0 ? Arrays.asList(task) : Arrays.asList(gameTask));
	}

	@After
	public void stop() throws Exception {
		// Clears any security manager left from the test, so it cannot affect later tests.
		System.setSecurityManager(null);
		// standIns is still null if a test failed before any server started.
		if (standIns != null) {
			standIns.stop();
		}
	}

	@Test
	public void aGameOpensTheHallOnItsMatchesAndSignUpStopsAtTheSignatureCheck() throws Exception {
		// The installed game has a signature and landscape metadata, and MainActivity gets
		// gameInfos of package, activity and "2001", as if the game had started it.
		launch(data());
		PackageInfo game = new PackageInfo();
		game.packageName = GAME;
		game.signatures = new Signature[] { new Signature("3082abcd") };
		game.applicationInfo = new android.content.pm.ApplicationInfo();
		game.applicationInfo.packageName = GAME;
		game.applicationInfo.metaData = new Bundle();
		game.applicationInfo.metaData.putString("GAME_ORIENTATION", "landscape");
		shadowOf(app.getPackageManager()).installPackage(game);
		screens.start(MainActivity.class, launcher().putExtra("gameInfos",
				new String[] { GAME, GAME + ".MainActivity", "2001" }));
		assertTrue(screens.run(60000, screens.showing(HallActivity.class, "欢乐自由赛")) instanceof HallActivity);
		// The three gameInfos entries come back joined with "|" in the game parameter.
		assertEquals(GAME + "|" + GAME + ".MainActivity|2001", standIns.http.lastParams.get("user.get_last_game").get("game"));
		// The game's signature goes to the server as its md5 in game_sig.
		assertEquals(AppUtils.md5("3082abcd"), standIns.http.lastParams.get("game.add_game").get("game_sig"));
		assertTrue(Screens.texts(screens.last().getWindow().getDecorView()).contains("比赛大厅"));
		assertFalse(standIns.http.calls.containsKey("game.select_game"));
		// Before sign-up the only running task becomes the game's, which is the state in which the
		// hall checks the game.
		tasks(GAME);
		View title = find(screens.last().getWindow().getDecorView(), "欢乐自由赛");
		// Climbs from the title's text view until a parent holds a signup_btn, so the button
		// clicked is the one in that title's row.
		while (((View) title.getParent()).findViewById(R.id.signup_btn) == null) {
			title = (View) title.getParent();
		}
		((View) title.getParent()).findViewById(R.id.signup_btn).performClick();
		String refused = "当前游戏安全验证不通过，请您从正规渠道下载游戏！";
		// The wait may end without the toast; the assertion below is what fails then.
		screens.run(3000, () -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		// The refusal stops the flow before any match.sign_up request.
		assertFalse(standIns.http.calls.containsKey("match.sign_up"));
	}

	/**
	 * Depth-first search that checks the view itself before its children, in child order, and
	 * returns the first TextView whose text equals the given text exactly, or null if none does.
	 */
	static View find(View view, String text) {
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

	/** the classes of the screens reached after the first n */
	private List<Class<?>> reachedAfter(int n) {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		// screens.reached lists screens in the order they came up; subList throws if n is past its
		// size.
		for (Activity screen : screens.reached.subList(n, screens.reached.size())) {
			classes.add(screen.getClass());
		}
		return classes;
	}

	@Test
	public void startGKActivityOpensTheScreenOfItsFlagOverTheHall() throws Exception {
		launch(data());
		// No screen was started first: this call alone brings up MainActivity, then the hall, then
		// the store screen, in the order asserted below.
		GKClient.getInstance().startGKActivity(GKClient.GK_ACTIVITY_STORE_FLAG);
		screens.run(60000, () -> screens.last() instanceof RechargeActivity);
		assertEquals(List.of(MainActivity.class, HallActivity.class, RechargeActivity.class), reachedAfter(0));
		assertEquals("login", standIns.http.lastParams.get("statistics.client_log").get("event_id"));
		// the hall stands: MainActivity hands each flag to it at once and again after its login check, and
		// the hall opens the flag's screen; the match flag stays on it
		int[] flags = { GKClient.GK_ACTIVITY_MATCH_FLAG, GKClient.GK_ACTIVITY_USER_CENTER_FLAG,
				GKClient.GK_ACTIVITY_MESSAGE_FLAG, GKClient.GK_ACTIVITY_MORE_FLAG };
		List<Class<?>> opened = List.of(HallActivity.class, MyInfoActivity.class, MessageActivity.class, SettingActivity.class);
		for (int i = 0; i < flags.length; i++) {
			// Marks where this flag's screens begin in screens.reached.
			int from = screens.reached.size();
			GKClient.getInstance().startGKActivity(flags[i]);
			// Each flag passes through the hall twice, so the wait ends on the second visit.
			screens.run(5000, () -> Collections.frequency(reachedAfter(from), HallActivity.class) == 2);
			// Lets 600 more milliseconds run with no condition, so a screen opened late is still
			// recorded before the comparison.
			screens.run(600, null);
			// A set ignores order and the hall's two entries; for the match flag it holds only
			// MainActivity and HallActivity.
			assertEquals(new HashSet<Class<?>>(List.of(MainActivity.class, HallActivity.class, opened.get(i))),
					new HashSet<Class<?>>(reachedAfter(from)));
		}
		// Every HallActivity reached must be the one reached second, so later flags reuse that
		// hall rather than making a new one.
		for (Activity screen : screens.reached) {
			assertTrue(!(screen instanceof HallActivity) || screen == screens.reached.get(1));
		}
	}

	@Test
	public void qqLoginFromTheHallStoresTheNewAccount() throws Exception {
		// award.award_num answers with ret 9030, which brings up the login chooser the next line
		// waits for.
		launch(data("award.award_num", "{\"ret\":9030,\"msg\":\"请登录\"}"));
		screens.start(MainActivity.class, launcher());
		screens.run(60000, () -> loginDialog() != null);
		// Written only after the chooser shows, so the first login gets the default answer and the
		// QQ login gets this one.
		write("login.auth", "{\"access_token\":\"qqtoken\",\"rk_uid\":\"200001\"}");
		// The QQ login reads its token, openid and expiry from these static fields on Tencent.
		Tencent.accessToken = "A1";
		Tencent.openId = "OPEN1";
		Tencent.expiresIn = "7776000";
		loginDialog().findViewById(R.id.rkgk_login_qq_ibtn).performClick();
		screens.run(5000, () -> "200001".equals(DataCenter.getDataCenter().getRKUid()));
		Map<String, String> auth = standIns.http.lastParams.get("login.auth");
		assertEquals("qq", auth.get("platform"));
		assertEquals("OPEN1", auth.get("openid"));
		// ex_uid carries 100862, the account id from the default data's earlier login.
		assertEquals("100862", auth.get("ex_uid"));
		assertEquals("qqtoken", DataCenter.getDataCenter().getAccessToken());
		assertEquals("qq", DataCenter.getDataCenter().getLoginFlag());
	}

	@Test
	public void weiboLoginPageSendsTheTokensOfItsRedirect() throws Exception {
		launch(data("award.award_num", "{\"ret\":9030,\"msg\":\"请登录\"}"));
		screens.start(MainActivity.class, launcher());
		screens.run(60000, () -> loginDialog() != null);
		// The tips value should come back as the toast asserted at the end.
		write("login.auth", "{\"access_token\":\"wbtoken\",\"rk_uid\":\"200002\",\"tips\":\"微博登录成功\"}");
		loginDialog().findViewById(R.id.rkgk_login_sina_ibtn).performClick();
		// The Sina button opens a WebViewActivity whose content's first child is the WebView.
		WebViewActivity page = (WebViewActivity) screens.run(2000, () -> screens.last() instanceof WebViewActivity);
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://api.weibo.com/oauth2/authorize"));
		// Reporting a page start at the redirect URL makes the page read access_token 2.00wb and
		// uid 778899 from the fragment, send them, and finish.
		shadowOf(web).getWebViewClient().onPageStarted(web,
				"https://api.weibo.com/oauth2/default.html#access_token=2.00wb&remind_in=3600&expires_in=3600&uid=778899", null);
		screens.run(5000, () -> page.isFinishing());
		Map<String, String> auth = standIns.http.lastParams.get("login.auth");
		assertEquals("weibo", auth.get("platform"));
		assertEquals("2.00wb", auth.get("weibo_access_token"));
		assertEquals("778899", auth.get("uid"));
		assertEquals("100862", auth.get("ex_uid"));
		assertEquals("200002", DataCenter.getDataCenter().getRKUid());
		assertEquals("微博登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void networkErrorScreenResendsOnATap() throws Exception {
		int port;
		// Opening and closing a ServerSocket on port 0 yields a port where nothing is listening
		// when the app first calls.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		app(port, null);
		tasks();
		screens.start(MainActivity.class, launcher());
		HttpErrorHandler error = (HttpErrorHandler) screens.run(40000, () -> screens.last() instanceof HttpErrorHandler);
		// The server starts on that same port before the tap, so the resent request succeeds.
		standIns = StandIns.start(port, data());
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same time and spot make a tap on the error screen.
		error.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		error.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(error.isFinishing());
		assertTrue(screens.run(60000, screens.showing(HallActivity.class, "欢乐自由赛")) instanceof HallActivity);
		// login.auth reached the server exactly once, since the first attempt never connected.
		assertEquals(Integer.valueOf(1), standIns.http.calls.get("login.auth"));
	}

	@Test
	public void hallOffersTheUpgradeTheServerHas() throws Exception {
		// The answer offers a new version that is not compulsory, with version name 2.1 and its
		// update content.
		launch(data("clientupdate.is_updated", "{\"has_new_version\":1,\"compulsory_upgrade\":0,"
				+ "\"apk_url\":\"${base}apk/gk-2.1.apk\",\"update_content\":\"新增象棋比赛\",\"version_name_config\":\"2.1\","
				+ "\"version_code_config\":21}"));
		screens.start(MainActivity.class, launcher());
		screens.run(60000, () -> upgradeDialog() != null);
		Dialog upgrade = upgradeDialog();
		View root = upgrade.getWindow().getDecorView();
		// The first argument lists every text on failure; the expected heading includes the
		// version name 2.1.
		assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("2.1版新增功能如下："));
		assertTrue(Screens.texts(root).contains("新增象棋比赛"));
		// A non-compulsory upgrade can be cancelled, which closes the dialog.
		upgrade.findViewById(R.id.upgrade_cancel).performClick();
		assertFalse(upgrade.isShowing());
	}

	/** the third-party login chooser, once it shows */
	private static Dialog loginDialog() {
		// getShownDialogs also lists dialogs dismissed since, so only a dialog still showing that
		// holds the QQ button counts.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.rkgk_login_qq_ibtn) != null) {
				return dialog;
			}
		}
		return null;
	}

	private static Dialog upgradeDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Returns the first UpgradeDialog ever shown, even one already closed.
			if (dialog instanceof UpgradeDialog) {
				return dialog;
			}
		}
		return null;
	}

	@Test
	public void noUpgradeDialogCloses() throws Exception {
		launch(data());
		screens.start(MainActivity.class, launcher());
		HallActivity hall = (HallActivity) screens.run(60000, screens.showing(HallActivity.class, "欢乐自由赛"));
		// Built directly over the hall with a null second argument, not from any server answer.
		NoUpgradeDialog dialog = new NoUpgradeDialog(hall, null);
		dialog.show();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.close_btn).performClick();
		assertFalse(dialog.isShowing());
	}
}

/*
 * Exercises the app's services and broadcast receivers without going through the screens: message
 * polling and its alarms, notification clicks, the APK download and install, screenshot upload,
 * match alarms, boot and install broadcasts, the home key, network changes and a closed server.
 * Each test first calls standIns to start the StandIns servers and point the app at them. It then
 * starts a service with Robolectric or sends a broadcast, and waitFor steps the main looper while
 * background threads catch up. Results are read from Robolectric shadows, from DataCenter and from
 * the StandIns call and parameter records. Tests that expect the app to exit use
 * Screens.interceptExit and check the SecurityException it leads to.
 */
package com.gallalia.gk.app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gallalia.gk.BiBiApplication;
import com.gallalia.gk.Config;
import com.gallalia.gk.UploadService;
import com.gallalia.gk.app.DialogActivity;
import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.app.MainActivity;
import com.gallalia.gk.net.GKHttpWrapper;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.widget.GKAlarmMananger;

import standin.Screens;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

	private StandIns standIns;
	private Application app;
	private Screens screens;

	/** stand-ins on the given data, the app pointed at them as its start does */
	private void standIns(File data) throws Exception {
		standIns = StandIns.start(0, data);
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("CustomUrl", 0).edit().putString("url", standIns.http.getBaseUrl()).commit();
		// Tests here start services and receivers directly, so GKHttpWrapper is given the stored
		// URL by hand instead of through the app's start.
		GKHttpWrapper.initUrl(app);
		screens = new Screens(app);
	}

	/** lets the main looper and the app's threads run for up to millis of app time */
	private static void waitFor(long millis, Screens.Condition done) throws Exception {
		// Each pass sleeps 30 ms of real time for the app's threads, then moves the main looper
		// 100 ms of app time ahead, and t counts app time. For example, millis 5000 allows at most
		// 50 passes. The condition is checked before each pass, so a condition already met costs
		// no pass, and a condition that is never true runs the full time.
		for (long t = 0; t < millis && !done.met(); t += 100) {
			Thread.sleep(30);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private void inBackground() {
		// The shadow ActivityManager then lists only the app's own process, marked background, so
		// code that asks whether the app is in front is told it is not.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Arrays.asList(process));
	}

	@After
	public void stop() throws Exception {
		// Clearing the security manager here also covers a test that failed before it cleared the
		// manager itself.
		System.setSecurityManager(null);
		standIns.stop();
	}

	@Test
	public void messagePollingStoresTheMessagesNotifiesAndRearms() throws Exception {
		// The first message has message_delay 0 and the second 60; the test expects the first to
		// be notified at once and the second to wait for an alarm.
		standIns(StandIns.dataWith("message.get_list", "{\"message_list\":["
				+ "{\"message_id\":\"7\",\"message_type\":\"2\",\"message_title\":\"新消息\",\"message_content\":\"背包有新礼物\","
				+ "\"send_time\":1718000000,\"image_url\":\"${base}img/m7.png\",\"message_delay\":0},"
				+ "{\"message_id\":\"8\",\"message_type\":\"1\",\"message_title\":\"热门活动\",\"message_content\":\"周末赛开始\","
				+ "\"send_time\":1718000100,\"image_url\":\"${base}img/m8.png\",\"message_delay\":60}]}"));
		// A login is stored before the service runs.
		DataCenter.getDataCenter().saveThirdPartLoginInfo(new JSONObject("{\"login_type\":2,\"access_token\":\"t\",\"rk_uid\":\"100862\"}"));
		// The app is marked as in the background before the service starts, and a notification is
		// then expected for the new message.
		inBackground();
		Robolectric.buildService(MessageService.class, new Intent(app, MessageService.class)).create().startCommand(0, 1);
		// Only the undelayed message should have produced a notification at this point.
		waitFor(5000, () -> notifications().size() == 1);
		assertEquals(Integer.valueOf(1), standIns.http.calls.get("message.get_list"));
		assertEquals("新消息", notifications().get(0).tickerText);
		// readSDToList reloads what the service stored into the manager before the new count is
		// read.
		MessageManage.getInstance().readSDToList(app);
		assertEquals(1, MessageManage.getInstance().getNewCount());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Two alarms are expected. The broadcast one is picked below as the delayed message; the
		// other is the re-armed poll that the test name refers to.
		assertEquals(2, alarms.getScheduledAlarms().size());
		// the delayed message is notified when its alarm goes off
		ShadowAlarmManager.ScheduledAlarm delayed = alarms.getScheduledAlarms().stream()
				.filter(a -> a.operation.isBroadcast()).findFirst().get();
		// Sending the alarm's PendingIntent directly stands in for the 60 seconds passing.
		delayed.operation.send();
		waitFor(5000, () -> notifications().size() == 2);
		assertEquals("热门活动", notifications().get(1).tickerText);
	}

	@Test
	public void notificationClicksOpenTheHallMessagesOrTheDownload() throws Exception {
		standIns(new File("stubs/data"));
		// Each pair is the type extra sent and the HallActivity.mNCType value expected back; types
		// 2 and 3 are both expected to give 2.
		int[][] expected = { { 1, 1 }, { 2, 2 }, { 3, 2 } };
		for (int[] type : expected) {
			app.sendBroadcast(new Intent(MessageManage.NCACTION).addCategory(Intent.CATEGORY_DEFAULT).putExtra("type", type[0]));
			// A condition that is never true lets the app run the full 300 ms (three passes)
			// before the started activity is read.
			waitFor(300, () -> false);
			Intent hall = shadowOf(app).getNextStartedActivity();
			assertEquals(HallActivity.class.getName(), hall.getComponent().getClassName());
			assertEquals(type[1], HallActivity.mNCType);
		}
		// Type 4 is the download case, and it needs an APK URL stored in DataCenter.
		DataCenter.getDataCenter().setApkUrl(standIns.http.getBaseUrl() + "apk/gk_1.1.0.apk");
		app.sendBroadcast(new Intent(MessageManage.NCACTION).addCategory(Intent.CATEGORY_DEFAULT).putExtra("type", 4));
		waitFor(300, () -> false);
		// Wi-Fi on but not connected: no download over mobile data, the hall opens the update tab instead
		assertEquals(null, shadowOf(app).getNextStartedService());
		assertEquals(HallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(4, HallActivity.mNCType);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With Wi-Fi now connected, the same type 4 broadcast is expected to start
		// NCDownloadService with the stored URL.
		shadowOf(connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(NetworkInfo.State.CONNECTED);
		app.sendBroadcast(new Intent(MessageManage.NCACTION).addCategory(Intent.CATEGORY_DEFAULT).putExtra("type", 4));
		waitFor(300, () -> false);
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(NCDownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals(standIns.http.getBaseUrl() + "apk/gk_1.1.0.apk", download.getStringExtra("apkurl"));
	}

	@Test
	public void apkDownloadNotifiesInstallsAndExits() throws Exception {
		standIns(new File("stubs/data"));
		String url = standIns.http.getBaseUrl() + "apk/gk_1.1.0.apk";
		// From here an exit by the app surfaces as a SecurityException whose message carries the
		// exit status, "exit -1" in this case.
		Screens.interceptExit();
		Robolectric.buildService(NCDownloadService.class, new Intent(app, NCDownloadService.class).putExtra("apkurl", url))
				.create().startCommand(0, 1);
		try {
			// The exit has to come within 5000 ms of app time; if the wait ends without it, the
			// test fails.
			waitFor(5000, () -> false);
			fail("the app kept running");
		} catch (SecurityException exit) {
			assertEquals("exit -1", exit.getMessage());
		}
		// The manager is cleared at once so that the checks below are not affected by it.
		System.setSecurityManager(null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		// The file that was handed to the installer is not empty and is the path that DataCenter
		// recorded.
		assertEquals(install.getData().getPath(), DataCenter.getDataCenter().getFilePath());
		// the finished notification installs on a click
		Notification done = notifications().get(0);
		// The finished-download notification is expected to open the same file again when clicked.
		done.contentIntent.send();
		waitFor(300, () -> false);
		assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void screenshotIsUploadedToTheServer() throws Exception {
		standIns(new File("stubs/data"));
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(NetworkInfo.State.CONNECTED);
		((BiBiApplication) app).uploadedScreenShot = new java.util.ArrayList<String>();
		File shot = new File(app.getFilesDir(), "HallActivity.jpg");
		// Three bytes are enough, because only the file's upload and its removal are checked.
		Files.write(shot.toPath(), new byte[] { 1, 2, 3 });
		Robolectric.buildService(UploadService.class, new Intent(app, UploadService.class).putExtra("filename", shot.getPath()))
				.create().startCommand(0, 1);
		// The test treats the removal of the file as the end of the upload. The name recorded is
		// the file name without its .jpg ending.
		waitFor(5000, () -> !shot.exists());
		assertEquals(java.util.Arrays.asList("HallActivity"), ((BiBiApplication) app).uploadedScreenShot);
	}

	@Test
	public void matchAlarmNotifiesInBackgroundAndItsClickShowsTheReminder() throws Exception {
		standIns(new File("stubs/data"));
		JSONObject match = new JSONObject("{\"match_name\":\"周末象棋嘉年华\",\"type\":1,\"title\":\"比赛提醒\",\"content\":\"5分钟后开始\"}");
		// The package extra carries the app's own package name along with the match data.
		app.sendBroadcast(new Intent(GKAlarmMananger.GK_ALARM_TEMP_ACTION).putExtra("data", match.toString())
				.putExtra("package", app.getPackageName()));
		waitFor(300, () -> false);
		assertEquals("比赛提醒", notifications().get(0).tickerText);
		notifications().get(0).contentIntent.send();
		waitFor(300, () -> false);
		Intent dialog = shadowOf(app).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
		// A click on the match notification is expected to open DialogActivity with restCode 30001
		// and the match JSON.
		assertEquals(30001, dialog.getIntExtra("restCode", 0));
		assertEquals("周末象棋嘉年华", new JSONObject(dialog.getStringExtra("match")).getString("match_name"));
	}

	@Test
	public void bootRearmsTheStoredAlarmAndAnInstalledGameIsRecorded() throws Exception {
		standIns(new File("stubs/data"));
		long now = System.currentTimeMillis();
		// The check below expects a trigger time of now + 600 * 1000, so 600 is read as seconds.
		GKAlarmMananger.addAlarm(app, now, 600, new JSONObject("{\"match_name\":\"周末象棋嘉年华\",\"type\":0}"));
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager alarms = shadowOf(am);
		// The live alarm is cancelled, so an alarm found after boot can only have been re-armed
		// from what addAlarm stored.
		am.cancel(alarms.getNextScheduledAlarm().operation);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitFor(300, () -> false);
		// A delta of 1000 ms allows for time passing between now and the re-arm.
		assertEquals(now + 600 * 1000, alarms.getNextScheduledAlarm().getTriggerAtMs(), 1000.0);
		// The installed broadcast's package, activity and appID extras are expected to end up in
		// DataCenter.
		app.sendBroadcast(new Intent("com.gallalia.gk.installed").putExtra("packageInfo", "com.gallalia.xiangqi")
				.putExtra("ActivityInfo", "com.gallalia.xiangqi.Main").putExtra("appID", "10001"));
		waitFor(300, () -> false);
		assertEquals("com.gallalia.xiangqi", DataCenter.getDataCenter().getGamePackage());
		assertEquals("com.gallalia.xiangqi.Main", DataCenter.getDataCenter().getGameActivity());
		assertEquals("10001", DataCenter.getDataCenter().getGameAppID());
	}

	@Test
	public void homeKeyIsToldToTheGameThatOpenedTheApp() throws Exception {
		standIns(new File("stubs/data"));
		// gameInfos holds a package, an activity and an appID, in that order.
		screens.start(MainActivity.class, new Intent(app, MainActivity.class)
				.putExtra("gameInfos", new String[] { "com.gallalia.xiangqi", "com.gallalia.xiangqi.Main", "10001" }));
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		waitFor(300, () -> false);
		// The home-key broadcast to the game is expected with data "package:abc".
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.gallalia.key.home".equals(i.getAction())
				&& "package:abc".equals(i.getDataString())));
	}

	@Test
	public void networkChangesAreTracked() throws Exception {
		standIns(new File("stubs/data"));
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is made the active network before the change broadcast, and the recorded network
		// type is then expected to start with "WIFI[".
		shadowOf(connectivity).setActiveNetworkInfo(connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(300, () -> false);
		assertTrue(Config.mNetworkType, Config.mNetworkType.startsWith("WIFI["));
	}

	@Test
	public void closedServerStopsTheAppAndTellsTheGame() throws Exception {
		// The login.auth answer is given open_status false, and the app is then expected to exit
		// with status 0 within 20 seconds.
		standIns(StandIns.dataWith("login.auth", "{\"open_status\":false}"));
		Screens.interceptExit();
		try {
			screens.launch();
			screens.run(20000, null);
			fail("the app kept running");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		}
		// Before exiting, the app is expected to broadcast com.gallalia.close.app with data
		// "package:abc".
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.gallalia.close.app".equals(i.getAction())
				&& "package:abc".equals(i.getDataString())));
	}
}

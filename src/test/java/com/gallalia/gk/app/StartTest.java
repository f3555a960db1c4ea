/*
 * Starts the app through Screens.launch against a local server and checks the first login.
 * launch() checks that the application is a BiBiApplication and that the first screen holds
 * R.id.meter before a test goes on. A guest login with stubs/data should reach the hall with the
 * served matches, and a refused login should end the process with a message.
 */
package com.gallalia.gk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Intent;

import com.gallalia.gk.BiBiApplication;
import com.gallalia.gk.R;

import standin.Screens;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private StandIns standIns;

	private Screens launch(File data) throws Exception {
		// Port 0 lets the server pick any free port.
		standIns = StandIns.start(0, data);
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof BiBiApplication);
		Screens screens = Screens.pointedAt(standIns);
		MainActivity splash = screens.launch();
		assertTrue(splash.findViewById(R.id.meter) != null);
		return screens;
	}

	@After
	public void stop() throws Exception {
		System.setSecurityManager(null);
		// standIns is set only in launch(), which each test calls.
		standIns.stop();
	}

	@Test
	public void guestLoginOpensTheHallWithTheServedMatches() throws Exception {
		Screens screens = launch(new File("stubs/data"));
		assertTrue(screens.run(20000, screens.showing(HallActivity.class, "欢乐自由赛")) instanceof HallActivity);
		// With the default data the app logs in with platform guest.
		assertEquals("guest", standIns.http.lastParams.get("login.auth").get("platform"));
		List<String> texts = Screens.texts(screens.last().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("游客100862"));
		assertTrue(texts.toString(), texts.contains("欢乐自由赛"));
		assertTrue(texts.toString(), texts.contains("周末象棋嘉年华"));
	}

	@Test
	public void refusedLoginShowsTheMessageAndExits() throws Exception {
		// A fresh data directory whose only answer is login.auth with ret 9100.
		File data = Files.createTempDirectory("data").toFile();
		new File(data, "api").mkdir();
		Files.write(new File(data, "api/login.auth.json").toPath(), "{\"ret\":9100,\"msg\":\"refused\"}".getBytes());
		// Must come before launch(), so the app's exit becomes a SecurityException with message
		// "exit 0" instead of ending the test run.
		Screens.interceptExit();
		Screens screens = launch(data);
		try {
			screens.run(20000, screens.showing(HallActivity.class, "欢乐自由赛"));
			// Reaching the hall means the refused login did not exit.
			fail("the app kept running");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		}
		assertEquals("加载数据失败，请重试...", ShadowToast.getTextOfLatestToast());
	}
}

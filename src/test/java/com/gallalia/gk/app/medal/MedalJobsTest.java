/*
 * Robolectric tests for the medal wall, the medal detail screen and the new-medal screen. hall()
 * starts StandIns on stubs/data, launches the app and asserts that the hall comes up. Each test
 * then starts its screen directly with an Intent and checks the texts shown. Where the screen
 * sends a request, the test also checks the achieve_id that standIns.http recorded, and the @After
 * method stops standIns.
 */
package com.gallalia.gk.app.medal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.gallalia.gk.R;
import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.app.MainActivity;
import com.gallalia.gk.model.medal.NewMedalInfo;

import standin.Screens;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MedalJobsTest {

	private StandIns standIns;
	private Application app;

	private Screens hall() throws Exception {
		standIns = StandIns.start(0, new File("stubs/data"));
		app = RuntimeEnvironment.getApplication();
		Screens screens = Screens.pointedAt(standIns);
		screens.launch();
		// The failure message carries screens.reached and the calls standIns.http saw.
		assertTrue(screens.reached + " " + standIns.http.calls, screens.run(60000, screens.showing(HallActivity.class, "欢乐自由赛")) instanceof HallActivity);
		return screens;
	}

	@After
	public void stop() throws Exception {
		standIns.stop();
	}

	@Test
	public void medalWallShowsTheMedalsAndTheDetailDialog() throws Exception {
		Screens screens = hall();
		MedalActivity wall = screens.start(MedalActivity.class, new Intent(app, MedalActivity.class));
		// Waits until the wall shows a medal name from the served data before reading its texts.
		screens.run(5000, screens.showing(MedalActivity.class, "十连胜"));
		List<String> texts = Screens.texts(wall.getWindow().getDecorView());
		// The summary line expected for 1 of 20 medals earned.
		assertTrue(texts.toString(), texts.contains("已获得1/20,超过了35%的玩家"));
		assertTrue(texts.toString(), texts.contains("初露锋芒"));
		ViewGroup row = (ViewGroup) wall.findViewById(R.id.medal_content1);
		// The first medal of the first row has achieve_id 1; clicking it sends achieve.check and
		// opens the detail dialog.
		row.getChildAt(0).performClick();
		// With a null condition, this only lets up to 2000 pass for the request and the dialog.
		screens.run(2000, null);
		assertEquals("1", standIns.http.lastParams.get("achieve.check").get("achieve_id"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<String> detail = Screens.texts(dialog.getWindow().getDecorView());
		assertTrue(detail.toString(), detail.contains("赢得第一场比赛"));
	}

	@Test
	public void medalDetailScreenShowsAMedalNotYetEarned() throws Exception {
		Screens screens = hall();
		// The detail screen takes the medal from a Bundle under the MedalInfo extra; progress 3
		// with max 10 is shown as 3/10.
		Bundle medal = new Bundle();
		medal.putString("name", "十连胜");
		medal.putString("desc", "在自由赛中连胜10局");
		medal.putInt("progress_bar_max", 10);
		medal.putInt("progress_bar_my", 3);
		MedalDetailActivity detail = screens.start(MedalDetailActivity.class,
				new Intent(app, MedalDetailActivity.class).putExtra("MedalInfo", medal));
		List<String> texts = Screens.texts(detail.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("十连胜", "在自由赛中连胜10局", "3/10")));
		detail.findViewById(R.id.back_btn).performClick();
		// The back button only has to finish the activity.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void newMedalShowsItsAwardsAndClaimsThem() throws Exception {
		Screens screens = hall();
		Bundle bundle = new Bundle();
		// The awards JSON holds one award with num 100, which the screen shows as +100; both image
		// URLs point at standIns.http's base URL.
		bundle.putParcelable("newMedal", new NewMedalInfo("1", "初露锋芒", standIns.http.getBaseUrl() + "img/m.png",
				"赢得第一场比赛", "[{\"num\":\"100\",\"url\":\"" + standIns.http.getBaseUrl() + "img/gold.png\"}]"));
		NewMedalActivity medal = screens.start(NewMedalActivity.class,
				new Intent(app, NewMedalActivity.class).putExtra("newMedal", bundle));
		List<String> texts = Screens.texts(medal.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("初露锋芒", "赢得第一场比赛", "+100")));
		medal.findViewById(R.id.medal_dialog_btn).performClick();
		// Claiming sends achieve.accept_award with medal id 1 and finishes the screen, so the wait
		// ends on isFinishing().
		screens.run(3000, () -> medal.isFinishing());
		assertEquals("1", standIns.http.lastParams.get("achieve.accept_award").get("achieve_id"));
		assertTrue(medal.isFinishing());
	}
}

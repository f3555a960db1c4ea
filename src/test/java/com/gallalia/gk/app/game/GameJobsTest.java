/*
 * Robolectric tests for the more-games grid, the game introduction and my-games dialogs, and the
 * games tab in settings. hall() starts StandIns on stubs/data, launches through Screens.pointedAt
 * and waits until the hall shows its text and DataCenter has data loaded. moreGames() then opens
 * GameActivity through WebViewInterface.gotoMoreGame(). Dialogs are found by fragment tag on the
 * last screen, grid cells are clicked through cell() and click(), and the tests check grid counts,
 * dialog texts, started intents and the game_id values standIns.http recorded.
 */
package com.gallalia.gk.app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.gallalia.gk.R;
import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.app.MainActivity;
import com.gallalia.gk.app.setting.SettingActivity;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.widget.HorizontalListView;
import com.gallalia.gk.webviewinterface.WebViewInterface;

import standin.Screens;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

	private StandIns standIns;
	private Screens screens;
	private Application app;

	/** launches the app to the hall on the stand-in's data */
	private HallActivity hall() throws Exception {
		standIns = StandIns.start(0, new File("stubs/data"));
		app = RuntimeEnvironment.getApplication();
		screens = Screens.pointedAt(standIns);
		screens.launch();
		final Screens.Condition matches = screens.showing(HallActivity.class, "报名");
		// The wait also requires DataCenter's current game ceiling level exp to be above 0, not
		// only the hall's text.
		Activity hall = screens.run(60000, () -> matches.met() && DataCenter.getDataCenter().getCurrGameCeilLevelExp() > 0);
		// The failure message carries screens.reached and the calls standIns.http saw, to show how
		// far the launch got.
		assertTrue(screens.reached + " " + standIns.http.calls, hall instanceof HallActivity);
		return (HallActivity) hall;
	}

	/** the more-games page, opened as the hot-event page's script opens it */
	private GameActivity moreGames() throws Exception {
		WebViewInterface page = new WebViewInterface(hall());
		page.addListener(() -> { });
		page.gotoMoreGame();
		return (GameActivity) screens.run(10000, screens.showing(GameActivity.class, "欢乐斗地主"));
	}

	private DialogFragment dialog(String tag) {
		// Looks the tag up in the support fragment manager of the screen Screens saw last, and
		// gives null when no such fragment has been added.
		return (DialogFragment) ((FragmentActivity) screens.last()).getSupportFragmentManager().findFragmentByTag(tag);
	}

	private Screens.Condition dialogShows(final String tag, final String text) {
		return () -> {
			DialogFragment dialog = dialog(tag);
			// Polled repeatedly, so a missing fragment or a view not yet created counts as not met
			// yet instead of throwing a NullPointerException.
			return dialog != null && dialog.getView() != null && Screens.texts(dialog.getView()).contains(text);
		};
	}

	private View cell(AdapterView<?> grid, int i) {
		// Uses the laid-out child when the grid has more than i children, and otherwise asks the
		// adapter for a new view at position i; for example, i = 2 with only two children falls
		// back to the adapter.
		return grid.getChildCount() > i ? grid.getChildAt(i) : grid.getAdapter().getView(i, null, grid);
	}

	private void click(View view) throws Exception {
		view.performClick();
		// Then allows up to 600 for the click's follow-up work, passing a null condition.
		screens.run(600, null);
	}

	@After
	public void stop() throws Exception {
		standIns.stop();
	}

	@Test
	public void moreGamesGridListsTheServedGamesAndMyGamesCell() throws Exception {
		GameActivity games = moreGames();
		AdapterView<?> grid = (AdapterView<?>) games.findViewById(R.id.game_gridview);
		// Three cells: served games at 0 and 1 (game ids 10001 and 10002 in the tests below) and
		// the my-games cell at 2.
		assertEquals(3, grid.getAdapter().getCount());
		List<String> texts = Screens.texts(games.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("中国象棋") && texts.contains("欢乐斗地主"));
	}

	@Test
	public void gameIntroductionShowsScreenshotsAndDownloads() throws Exception {
		GameActivity games = moreGames();
		click(cell((AdapterView<?>) games.findViewById(R.id.game_gridview), 0));
		screens.run(5000, dialogShows("game_introduce", "中国象棋"));
		View view = dialog("game_introduce").getView();
		// Opening cell 0 asks game.game_introduce for game 10001.
		assertEquals("10001", standIns.http.lastParams.get("game.game_introduce").get("game_id"));
		List<String> texts = Screens.texts(view);
		assertTrue(texts.toString(), texts.containsAll(List.of("下载：25860次", "大小：12.5M", "版本：1.2.0")));
		// The introduction's horizontal list is expected to hold two screenshots.
		assertEquals(2, ((HorizontalListView) view.findViewById(R.id.screenshot_lv)).getAdapter().getCount());
		view.findViewById(R.id.download_btn).performClick();
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(standIns.http.getBaseUrl() + "page/download_xiangqi.html", download.getDataString());
		// The download count request may arrive after the intent has started, so the test waits
		// for it in standIns.http.calls before checking its game_id.
		screens.run(5000, () -> standIns.http.calls.containsKey("game.add_download_num"));
		assertEquals("10001", standIns.http.lastParams.get("game.add_download_num").get("game_id"));
	}

	@Test
	public void myGamesCellListsMyGamesAndOpensTheDownload() throws Exception {
		GameActivity games = moreGames();
		click(cell((AdapterView<?>) games.findViewById(R.id.game_gridview), 2));
		screens.run(5000, dialogShows("my_game", "中国象棋"));
		AdapterView<?> grid = (AdapterView<?>) dialog("my_game").getView().findViewById(R.id.game_gridview);
		// My games holds a single entry, and clicking it opens the same download page as the
		// introduction.
		assertEquals(1, grid.getAdapter().getCount());
		cell(grid, 0).performClick();
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(standIns.http.getBaseUrl() + "page/download_xiangqi.html", download.getDataString());
	}

	@Test
	public void settingsGamesTabListsTheGamesAndOpensAnIntroduction() throws Exception {
		// The hall's bottom more button opens SettingActivity, whose games grid lists the same
		// three cells; cell 1 there asks for game 10002.
		hall().findViewById(R.id.bottom_more_button).performClick();
		SettingActivity settings = (SettingActivity) screens.run(10000, screens.showing(SettingActivity.class, "欢乐斗地主"));
		AdapterView<?> grid = (AdapterView<?>) settings.findViewById(R.id.game_gridview);
		assertEquals(3, grid.getAdapter().getCount());
		click(cell(grid, 1));
		screens.run(5000, dialogShows("game_introduce", "中国象棋"));
		assertEquals("10002", standIns.http.lastParams.get("game.game_introduce").get("game_id"));
	}
}

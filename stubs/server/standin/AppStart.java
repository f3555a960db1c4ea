package standin;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.gallalia.gk.BiBiApplication;
import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.app.MainActivity;

/**
 * The start: `mvn -B test -Dtest=AppStart [-Dstandin.port=8080]` starts the stand-ins, points the
 * app at them through its own setting (SharedPreferences CustomUrl, key url), launches
 * MainActivity with the launcher intent and lets the app run to the hall, printing and drawing
 * each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = BiBiApplication.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandIns standIns = StandIns.start(Integer.getInteger("standin.port", 0),
				new File(System.getProperty("standin.data", "stubs/data")));
		try {
			Screens screens = Screens.pointedAt(standIns);
			screens.launch();
			screens.run(20000, screens.showing(HallActivity.class, "报名"));
			for (Activity activity : screens.reached) {
				Screens.report(activity);
			}
			System.out.println("HTTP methods served: " + standIns.http.calls);
		} finally {
			standIns.stop();
		}
	}
}

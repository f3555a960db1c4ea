package standin;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallalia.gk.app.MainActivity;

/**
 * Runs the app under Robolectric as Android would: lets the main looper and the network threads
 * run, and starts each activity the app asks for. Each screen reached is printed with the texts
 * it shows and drawn to target/screens/NAME.png.
 */
public class Screens {

	private final Application app;
	public final List<Activity> reached = new ArrayList<Activity>();
	/** the newest of each activity class started */
	private final Map<String, ActivityController<?>> started = new HashMap<String, ActivityController<?>>();
	/** the intents the app sent to other apps' activities (a game) */
	public final List<Intent> others = new ArrayList<Intent>();

	public Screens(Application app) {
		this.app = app;
		// the device's networks carry the type names Android gives them
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
			ReflectionHelpers.setField(info, "mTypeName",
					info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
	}

	/** a runner for the app pointed at the stand-ins through its own setting (CustomUrl / url) */
	public static Screens pointedAt(StandIns standIns) {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("CustomUrl", 0).edit().putString("url", standIns.http.getBaseUrl()).commit();
		return new Screens(app);
	}

	/** starts the app as the launcher does */
	public MainActivity launch() {
		return start(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, MainActivity.class.getName()));
	}

	/** starts the app as a game does, which stands as the running task: gameInfos package, activity, appId */
	public MainActivity openedBy(String game, String activity, String appId) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = new ComponentName(game, activity);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		return start(MainActivity.class, new Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity.class.getName())
				.putExtra("gameInfos", new String[] { game, activity, appId }));
	}

	/** System.exit throws instead of ending the test's JVM; System.setSecurityManager(null) undoes it */
	public static void interceptExit() {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
	}

	public <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		reached.add(controller.get());
		started.put(activityClass.getName(), controller);
		return controller.get();
	}

	public interface Condition {
		boolean met() throws Exception;
	}

	/** runs for millis of app time, starting the activities the app asks for, or until done (if
	 * given) is met; a slow machine gets at least 10 s of real time for done */
	public Activity run(long millis, Condition done) throws Exception {
		long start = System.nanoTime();
		for (long t = 0; t < millis || done != null && System.nanoTime() - start < TimeUnit.SECONDS.toNanos(10); t += 100) {
			Thread.sleep(30);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				ActivityController<?> open = next.getComponent() == null ? null : started.get(next.getComponent().getClassName());
				if (open != null && !open.get().isFinishing() && app.getPackageManager()
						.getActivityInfo(next.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
					// a singleTask activity that stands takes the new intent
					reached.add(open.pause().newIntent(next).resume().get());
				} else if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
					start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
				} else {
					others.add(next);
				}
			}
			if (done != null && !reached.isEmpty() && done.met()) {
				break;
			}
		}
		return reached.isEmpty() ? null : last();
	}

	/** the newest screen is of this class and shows a text holding this one */
	public Condition showing(final Class<? extends Activity> screen, final String text) {
		return new Condition() {
			@Override
			public boolean met() {
				return screen.isInstance(last()) && texts(last().getWindow().getDecorView()).toString().contains(text);
			}
		};
	}

	public Activity last() {
		return reached.get(reached.size() - 1);
	}

	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** prints the screen's texts and writes its picture */
	public static void report(Activity activity) throws IOException {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(root));
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		root.draw(canvas);
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}

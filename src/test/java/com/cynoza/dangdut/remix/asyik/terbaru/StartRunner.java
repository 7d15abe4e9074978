/*
 * Opens one activity under Robolectric with AudioService already bound. It then alternates between
 * idling the main looper and delivering each queued start-service intent, so work the screen
 * triggers runs to completion before the view tree is measured, printed and drawn. Service
 * instances are cached per class, so the binding and every intent for a service type reach one
 * object.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric: opens the screen named by -Dscreen (the start screen by
 * default), runs the services it starts, taps row -Dtap=N of its list if asked, prints the texts
 * it shows and saves a screenshot to target/screen-NAME.png.
 * Run: mvn -q test -Dtest=StartRunner [-Dscreen=Audio239569] [-Dtap=1]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRunner {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds one created service per class name, shared by the binding in run and by every intent
	 * runServices delivers.
	 */
	private final Map<String, Service> services = new HashMap<>();

	private Service service(Class<? extends Service> type) {
		return services.computeIfAbsent(type.getName(), name -> Robolectric.buildService(type).create().get());
	}

	/** Hands the intents the screen started to their services, as the system would. */
	private void runServices() throws Exception {
		ShadowLooper.idleMainLooper();
		Intent next;
		// Idling after each delivery lets posted work start further services, which this loop then
		// picks up; it ends only once no started intent is left.
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			// The intent's component class decides which cached instance receives it.
			Service target = service(Class.forName(next.getComponent().getClassName()).asSubclass(Service.class));
			if (target instanceof IntentService) {
				// onHandleIntent is protected, so it is reached by reflection and runs on this
				// thread instead of on the IntentService's worker.
				Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(target, next);
			} else {
				// Every plain service sees flags 0 and start id 1, however many times it is
				// started.
				target.onStartCommand(next, 0, 1);
			}
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void run() throws Exception {
		String name = System.getProperty("screen", "MainActivity");
		// Every sound the screen plays is taken as a 3-minute track that prepares at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		// The screen name is resolved in this test's own package; an unknown name throws
		// ClassNotFoundException and a class that isn't an activity throws ClassCastException.
		Class<? extends Activity> type = Class.forName(getClass().getPackage().getName() + "." + name).asSubclass(Activity.class);
		// Registering the binder before setup means any bindService call the activity makes for
		// AudioService gets the cached instance's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service(AudioService.class).onBind(new Intent()));
		Activity activity = Robolectric.buildActivity(type).setup().get();
		runServices();
		if (System.getProperty("tap") != null) {
			RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
			// The tap index counts attached child rows, not adapter positions; an index past the
			// last shown row gives null and a NullPointerException.
			list.getChildAt(Integer.parseInt(System.getProperty("tap"))).performClick();
			runServices();
		}
		View root = activity.getWindow().getDecorView();
		// 720x1280 pixels is the configured 360x640dp at xhdpi's factor of 2, so the layout
		// matches the qualifiers the resources were chosen for.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		System.out.println("Screen " + name + ": " + activity.getTitle());
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen-" + name + ".png");
	}

	private static void print(View view) {
		// A hidden or gone view is skipped together with its whole subtree; visible views are
		// walked depth first, with non-empty texts printed two spaces in.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

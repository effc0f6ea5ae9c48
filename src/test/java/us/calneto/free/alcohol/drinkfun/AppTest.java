/*
 * Robolectric tests for the launch screen (MainActivity) and the settings screen (PrefsActivity).
 * They build activities, click their views, and check the intents started, the stored preferences
 * and the ad calls counted from the StartApp classes' log lines. Every test reads the same
 * package-named preferences file that the screens write. MainActivity.marketEnabled is static, so
 * closeMarket resets it after each test.
 */
package us.calneto.free.alcohol.drinkfun;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.CompoundButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 2, 3, 7, 8, 9 and 10: the launch and settings screens. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Opens the same private file the app opens by package name, so the tests see exactly what the
	 * screens saved.
	 */
	SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

	@After
	public void closeMarket() {
		// The flag outlives a test; left true, it would stop the search menu from showing an ad in
		// later tests.
		MainActivity.marketEnabled = false;
	}

	/** What the ad SDK stand-in was asked to do, one log line a call. */
	static long adCalls(String call) {
		// Only exact messages count, and the counts add up over a test, as
		// ratingPromptFromTheSecondLaunch relies on with showAd going from 1 to 2.
		return ShadowLog.getLogsForTag("StartApp").stream().filter(log -> log.msg.equals(call)).count();
	}

	static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Dialog button listeners run through a handler message, so the main looper is idled
		// before the results are checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void launchScreenAndBack() {
		MainActivity main = launch();
		assertNotEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(1, adCalls("init YOUR_STARTAPP_APP_ID"));
		assertEquals(1, adCalls("showSplash"));
		assertEquals(1, adCalls("showSlider"));
		for (int id : new int[] {R.id.start, R.id.send, R.id.settings})
			assertTrue(main.findViewById(id).isShown());
		Menu menu = new RoboMenu(main);
		assertTrue(main.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.action_search));

		// Back is passed to the ad SDK once, and then the screen finishes.
		main.onBackPressed();
		assertEquals(1, adCalls("onBackPressed"));
		assertTrue(main.isFinishing());
	}

	/**
	 * The rating prompt does not appear on every launch. This launches up to 40 times, clearing
	 * the last dialog each time, and returns the first prompt seen; 40 misses fail the test.
	 */
	AlertDialog promptOnSomeLaunch() {
		for (int i = 0; i < 40; i++) {
			ShadowAlertDialog.reset();
			launch();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null)
				return dialog;
		}
		throw new AssertionError("no rating prompt in 40 launches");
	}

	@Test
	public void ratingPromptFromTheSecondLaunch() {
		// The first launch never prompts; it sets firstLaunch so that later launches may.
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(prefs.getBoolean(PrefKeys.firstLaunch, false));

		AlertDialog dialog = promptOnSomeLaunch();
		assertEquals("RATING", shadowOf(dialog).getTitle());
		// Declining shows one ad and leaves rated false, so the prompt can come back.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, adCalls("showAd"));
		assertFalse(prefs.getBoolean(PrefKeys.rated, false));

		// Accepting opens the store page for this package and stores rated.
		click(promptOnSomeLaunch(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());
		assertTrue(prefs.getBoolean(PrefKeys.rated, false));

		// Once rated, a launch shows no prompt, and the ad count reaches 2.
		ShadowAlertDialog.reset();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, adCalls("showAd"));
	}

	/**
	 * Mode 0 is the default: Start finishes the launch screen and goes home, and the service
	 * starts only after a delay.
	 */
	@Test
	public void startInMode0OpensTheGlassOverTheHomeScreen() {
		MainActivity main = launch();
		main.findViewById(R.id.start).performClick();
		assertTrue(main.isFinishing());
		assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
		// Nothing has started yet; the service start is posted to run within one second.
		assertNull(shadowOf(app).peekNextStartedService());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(ServiceForBackground.class.getName(), start.getComponent().getClassName());

		// Runs the service as the system would, with the captured intent; its command opens the
		// glass in a new task and stops the service.
		ServiceForBackground service = Robolectric.buildService(ServiceForBackground.class, start).create().startCommand(0, 1).get();
		Intent glass = nextStarted();
		assertEquals(SurfaceActivity.class.getName(), glass.getComponent().getClassName());
		assertNotEquals(0, glass.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void share() {
		launch().findViewById(R.id.send).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(app.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void settings() {
		MainActivity main = launch();
		main.findViewById(R.id.settings).performClick();
		assertTrue(main.isFinishing());
		Intent open = nextStarted();
		assertEquals(PrefsActivity.class.getName(), open.getComponent().getClassName());
		PrefsActivity settings = Robolectric.buildActivity(PrefsActivity.class, open).setup().get();
		CompoundButton[] modes = {settings.findViewById(R.id.radioButton1), settings.findViewById(R.id.radioButton2), settings.findViewById(R.id.radioButton3)};
		// Mode 0, the first radio button, is checked when no mode is stored.
		assertTrue(modes[0].isChecked());

		// Each checkbox saves at once: checkBox1 turns bubbles on, and checkBox2 turns fast off
		// from its default of true.
		settings.findViewById(R.id.checkBox1).performClick();
		settings.findViewById(R.id.checkBox2).performClick();
		assertTrue(prefs.getBoolean(PrefKeys.bubbles, false));
		assertFalse(prefs.getBoolean(PrefKeys.fast, true));

		// The radio buttons act as one group. Picking mode 1 shows one ad, picking mode 2 adds
		// none, and the mode stays unsaved until button1.
		modes[1].performClick();
		assertFalse(modes[0].isChecked());
		assertEquals(1, adCalls("showAd"));
		modes[2].performClick();
		assertFalse(modes[1].isChecked());
		assertEquals(1, adCalls("showAd"));
		assertEquals(0, prefs.getInt(PrefKeys.background, 0));

		// button1 saves the chosen mode (2), closes settings and reopens the launch screen.
		settings.findViewById(R.id.button1).performClick();
		assertEquals(2, prefs.getInt(PrefKeys.background, 0));
		assertTrue(settings.isFinishing());
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

		// Back on a fresh settings screen also returns to the launch screen.
		Robolectric.buildActivity(PrefsActivity.class).setup().get().onBackPressed();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void searchMenuShowsAnAdUntilTheMarketIsEnabled() {
		// Both screens must handle the search menu item the same way.
		for (Class<? extends Activity> screen : new Class[] {MainActivity.class, PrefsActivity.class}) {
			MainActivity.marketEnabled = false;
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			long ads = adCalls("showAd");
			// With the market off, search shows an ad and starts nothing.
			assertTrue(shadowOf(activity).clickMenuItem(R.id.action_search));
			assertEquals(ads + 1, adCalls("showAd"));
			assertNull(nextStarted());

			// With the market on, search opens the publisher's store search and shows no further
			// ad.
			MainActivity.marketEnabled = true;
			assertTrue(shadowOf(activity).clickMenuItem(R.id.action_search));
			assertEquals("market://search?q=pub:ExamplePublisher", nextStarted().getDataString());
			assertEquals(ads + 1, adCalls("showAd"));
		}
	}
}

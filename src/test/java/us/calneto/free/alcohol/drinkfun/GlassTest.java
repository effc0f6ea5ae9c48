/*
 * Robolectric tests of the glass screen, run with native graphics so that drawing produces real
 * pixels. host() gives the shadows what a device would: a sound length for MediaPlayer, one back
 * camera rotated 90 degrees, and an accelerometer. startGlass walks the real path from the launch
 * screen through settings to Start, then plays the system's surface callbacks. waitForFill polls
 * the fill, which runs on another thread, and the tests then drive drawing and tilt through the
 * view's fields and applyTilt.
 */
package us.calneto.free.alcohol.drinkfun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4, 5 and 6: the glass screen opened from the launch screen, filled, and drunk by tilting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlassTest {
	Sensor accelerometer;
	SensorManager sensors;

	/** The host's part: a media info for each sound, the back camera, an accelerometer. */
	@Before
	public void host() {
		// Every sound reports 500 ms and no preparation delay, so the players can prepare and
		// start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// Camera 0 faces back with sensor orientation 90; cameraOrientation replaces this info for
		// each case.
		ShadowCamera.addCameraInfo(0, camera(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
		accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build();
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(accelerometer);
	}

	static Camera.CameraInfo camera(int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		return info;
	}

	static <T extends Activity> T open(Activity from) throws Exception {
		// Builds the activity named by the intent the previous screen started, with that same
		// intent, so its extras and flags carry over.
		Intent intent = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Settings, then Start: the glass screen opens with its surface, as the system gives it. */
	SurfaceActivity startGlass(int modeButton, boolean bubbles) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.settings).performClick();
		PrefsActivity settings = open(main);
		// Picks a background mode, turns bubbles on if asked, then saves with button1, which
		// reopens the launch screen.
		settings.findViewById(modeButton).performClick();
		if (bubbles)
			settings.findViewById(R.id.checkBox1).performClick();
		settings.findViewById(R.id.button1).performClick();
		main = open(settings);
		main.findViewById(R.id.start).performClick();
		SurfaceActivity glass = open(main);
		// Robolectric never creates the surface itself, so every registered callback is told of a
		// 320x470 surface, the size the drawing checks use.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(glass.beer).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 320, 470);
		}
		return glass;
	}

	static void waitForFill(SurfaceOfBeer beer) throws InterruptedException {
		// Waits up to 500 × 20 ms = 10 s for the fill thread to set finished, then idles the main
		// looper so anything posted to it runs; a full glass has foamLevel 0.
		for (int i = 0; i < 500 && !beer.finished; i++)
			Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(beer.finished);
		assertEquals(0, beer.foamLevel, 0);
	}

	void tilt(float x) {
		// Sends x as the sideways reading, with y and z at 0, to every registered listener, which
		// is SurfaceActivity while it is resumed.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, 0}).build());
	}

	@Test
	public void blackGlassFillsPlaysItsFramesAndIsDrunkByTilting() throws Exception {
		SurfaceActivity glass = startGlass(R.id.radioButton2, false);
		SurfaceOfBeer beer = glass.beer;
		// Opening the glass starts the pouring sound, and fast (the default) gives speed 1,
		// SENSOR_DELAY_GAME.
		assertTrue(beer.addSound.isPlaying());
		assertEquals(1, beer.speed);
		assertTrue(shadowOf(sensors).hasListener(glass, accelerometer));
		waitForFill(beer);

		Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		beer.draw(new Canvas(screen));
		// Mode 1 paints a black background, and each draw steps frameIndex through the two frames
		// and wraps: to 1, then back to 0.
		assertEquals(Color.BLACK, screen.getPixel(0, 0));
		assertEquals(1, beer.frameIndex);
		beer.draw(new Canvas(screen));
		assertEquals(0, beer.frameIndex);

		// A full sideways reading, sent at most 200 times, must push tilt past 50, play the gulp
		// and drain the glass until the screen finishes.
		for (int i = 0; i < 200 && !glass.isFinishing(); i++)
			tilt(9.8f);
		assertTrue(beer.tilt > 50);
		assertTrue(beer.gulpSound.isPlaying());
		assertTrue(glass.isFinishing());
	}

	@Test
	public void cameraGlassShowsThePreviewAndBubbles() throws Exception {
		SurfaceOfBeer beer = startGlass(R.id.radioButton3, true).beer;
		// Mode 2 previews the back camera, turned 90 degrees to match display rotation 0.
		assertTrue(shadowOf(beer.camera).isPreviewing());
		assertEquals(90, shadowOf(beer.camera).getDisplayOrientation());
		waitForFill(beer);
		int y = beer.bubbles.get(0).getPosY();
		beer.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
		// A single draw must move the first bubble.
		assertTrue(beer.bubbles.get(0).getPosY() != y);

		// The app goes to the background and returns: the surface is destroyed and created again.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(beer).getFakeSurfaceHolder();
		// After the surface is destroyed and created again, the same camera must still be open and
		// previewing.
		beer.surfaceDestroyed(holder);
		beer.surfaceCreated(holder);
		beer.surfaceChanged(holder, 0, 320, 470);
		assertFalse(shadowOf(beer.camera).isReleased());
		assertTrue(shadowOf(beer.camera).isPreviewing());
	}

	@Test
	public void tiltRules() throws Exception {
		SurfaceActivity glass = Robolectric.buildActivity(SurfaceActivity.class).setup().get();
		SurfaceOfBeer beer = glass.beer;
		// Before the fill ends, readings are ignored and tilt stays 0.
		beer.applyTilt(80);
		assertEquals(0, beer.tilt, 0);
		waitForFill(beer);

		// Values pinned from a full glass: tilt 79 with a reading of 16 leaves tilt at 79, raises
		// foamLevel to 5 and starts gulping.
		beer.tilt = 79;
		beer.applyTilt(16);
		assertEquals(79, beer.tilt, 0);
		assertEquals(5, beer.foamLevel, 0);
		assertTrue(beer.gulping);
		// At tilt -40, foamLevel moves from 5 to 7, gulping ends and the gulp sound stops.
		beer.tilt = -40;
		beer.applyTilt(0);
		assertEquals(7, beer.foamLevel, 0);
		assertFalse(beer.gulping);
		assertFalse(beer.gulpSound.isPlaying());
		MediaPlayer firstGulp = beer.gulpSound;
		// Tilting back releases the old gulp player (state END) and plays a new one.
		beer.tilt = 60;
		beer.applyTilt(0);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstGulp).getState());
		assertTrue(beer.gulpSound.isPlaying());
		beer.foamLevel = 7;
		// At tilt 20 the foam does not move.
		beer.tilt = 20;
		beer.applyTilt(0);
		assertEquals(7, beer.foamLevel, 0);

		// The glass is empty only above three fifths of screenHeight: at exactly that level the
		// screen stays open, and one more finishes it.
		beer.foamLevel = beer.screenHeight * 3 / 5;
		beer.applyTilt(0);
		assertFalse(glass.isFinishing());
		beer.foamLevel++;
		beer.applyTilt(0);
		assertTrue(glass.isFinishing());
		// The new screen is now current, so the drained view must not signal empty again, or
		// onGlassEmpty would close the new screen.
		SurfaceActivity next = Robolectric.buildActivity(SurfaceActivity.class).setup().get();
		beer.applyTilt(0);
		assertFalse(next.isFinishing());
	}

	@Test
	public void cameraOrientation() throws Exception {
		SurfaceActivity glass = Robolectric.buildActivity(SurfaceActivity.class).setup().get();
		Camera camera = Camera.open();
		int back = Camera.CameraInfo.CAMERA_FACING_BACK, front = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// The rows match back = (orientation − degrees + 360) % 360, for example 90 − 270 + 360 =
		// 180, and front = (360 − (orientation + degrees) % 360) % 360, for example 270 + 180 =
		// 450 → 90 → 270.
		int[][] cases = { // facing, camera orientation, display rotation, expected orientation
				{back, 90, Surface.ROTATION_0, 90}, {back, 90, Surface.ROTATION_90, 0}, {back, 90, Surface.ROTATION_270, 180},
				{front, 270, Surface.ROTATION_0, 90}, {front, 270, Surface.ROTATION_90, 0}, {front, 270, Surface.ROTATION_180, 270}};
		for (int[] c : cases) {
			// Each case's info replaces the previous case's info for camera 0.
			ShadowCamera.addCameraInfo(0, camera(c[0], c[1]));
			shadowOf(glass.getWindowManager().getDefaultDisplay()).setRotation(c[2]);
			SurfaceOfBeer.setCameraOrientation(glass, 0, camera);
			assertEquals(c[3], shadowOf(camera).getDisplayOrientation());
		}
	}
}

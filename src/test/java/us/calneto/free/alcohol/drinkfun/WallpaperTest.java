/*
 * Tests the live wallpaper service LWForU and ScreenScaler. The engine test reaches private fields
 * by reflection: the render thread starts with the engine, draws only once the platform's drawing
 * flag is set, and ends after onDestroy. The scaler test pins scale factors and centre offsets for
 * a 320x470 screen.
 */
package us.calneto.free.alcohol.drinkfun;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the live wallpaper's engine draws in its own thread; ScreenScaler fits the texture. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	@Test
	public void engineDrawsTheTextureUntilDestroyed() throws Exception {
		WallpaperService.Engine engine = Robolectric.buildService(LWForU.class).create().get().onCreateEngine();
		Thread renderThread = ReflectionHelpers.getField(engine, "renderThread");
		assertTrue(renderThread.isAlive());
		// The host's part: the system lets the engine draw once its surface is there.
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mDrawingAllowed", true);
		// Gives the render thread time for at least two frames, since the check needs two matching
		// frames in a row.
		Thread.sleep(200);
		Canvas canvas = ReflectionHelpers.getField(shadowOf(engine.getSurfaceHolder().getSurface()), "canvas");
		// The 60x40 texture, centred on the 320x470 screen after a black fill, frame after frame.
		String frame = "draw color -16777216\nBitmap for resource:us.calneto.free.alcohol.drinkfun:drawable/texture at (130,215)";
		assertTrue(shadowOf(canvas).getDescription().contains(frame + frame));

		engine.onDestroy();
		renderThread.join(1000);
		assertFalse(renderThread.isAlive());
	}

	@Test
	public void scalerFitsTheScreen() {
		Context context = RuntimeEnvironment.getApplication();
		ScreenScaler scaler = new ScreenScaler(context, context.getResources()); // 320x470
		// By these cases, only the axis that overflows most is scaled: 1280x940 gives 320/1280 =
		// 0.25 on x; on a tie (640x940, both 0.5), height is scaled.
		assertEquals(new PointF(1, 1), scaler.computeScale(100, 100));
		assertEquals(new PointF(0.5f, 1), scaler.computeScale(640, 100));
		assertEquals(new PointF(1, 0.5f), scaler.computeScale(100, 940));
		assertEquals(new PointF(0.25f, 1), scaler.computeScale(1280, 940));
		assertEquals(new PointF(1, 0.5f), scaler.computeScale(640, 940));
		// The offset is half the leftover space: (320 − 640 × 0.5) / 2 = 0 and (470 − 100) / 2 =
		// 185; a wider texture gives (320 − 400) / 2 = −40.
		assertEquals(new Point(0, 185), scaler.centerOffset(new PointF(0.5f, 1), 640, 100));
		assertEquals(new Point(-40, 0), scaler.centerOffset(new PointF(1, 1), 400, 470));
	}
}

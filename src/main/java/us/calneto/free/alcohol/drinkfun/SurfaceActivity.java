/*
 * Hosts the glass view and feeds it accelerometer readings. onCreate finds the SurfaceOfBeer,
 * hands it the fast preference (true when unset) and records itself in the static current.
 * onResume registers for accelerometer events at the view's speed and onPause unregisters, so
 * readings arrive only while the screen is visible. Each reading's first value goes to applyTilt,
 * and onGlassEmpty finishes whichever instance is current.
 */
package us.calneto.free.alcohol.drinkfun;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

/**
 * The glass screen: a full-screen SurfaceOfBeer, tilted by the accelerometer's sideways reading.
 */
public class SurfaceActivity extends Activity implements SensorEventListener {
	/** The glass screen that is running, closed by onGlassEmpty. */
	static SurfaceActivity current;
	SurfaceOfBeer beer;
	SensorManager sensorManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.surface);
		beer = (SurfaceOfBeer) findViewById(R.id.beer);
		beer.setSpeed(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean(PrefKeys.fast, true));
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// The newest created instance takes the slot, so an older one still alive is no longer
		// reachable through current.
		current = this;
	}

	@Override
	public void onResume() {
		super.onResume();
		// speed is a sensor delay: SENSOR_DELAY_UI, or SENSOR_DELAY_GAME when fast.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), beer.speed);
	}

	@Override
	public void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the slot only if it still points here, so a newer screen created before this one
		// was destroyed keeps it.
		if (current == this)
			current = null;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		beer.applyTilt(event.values[0]);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * The glass is empty: the drink is over and the glass screen closes.
	 */
	static void onGlassEmpty() {
		// No screen may be current, for example after onDestroy has cleared it.
		if (current != null)
			current.finish();
	}
}

/*
 * Relays a start to the glass screen: each start command launches SurfaceActivity and then stops
 * the service.
 */
package us.calneto.free.alcohol.drinkfun;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Mode 0: opens the glass screen in a new task over the home screen, then stops itself.
 */
public class ServiceForBackground extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only ever started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent glass = new Intent(getApplicationContext(), SurfaceActivity.class);
		// A service has no task of its own, so an activity started from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		glass.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(glass);
		stopSelf();
		return START_NOT_STICKY;
	}
}

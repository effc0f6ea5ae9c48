/*
 * Launcher screen that shows StartApp ads and routes to the other screens. onCreate goes
 * fullscreen, initialises the ad SDK before its splash and slider calls, and opens a private
 * preferences file named after the package, the same file PrefsActivity and SurfaceOfBeer use.
 * Launches after the first show either a random rating prompt, until the user accepts it, or an
 * ad. The start button either goes to the home screen and starts ServiceForBackground a second
 * later, or opens SurfaceActivity, depending on the stored background mode. A failed store, share
 * or search intent shows an ad instead.
 */
package us.calneto.free.alcohol.drinkfun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

import java.util.Random;

public class MainActivity extends Activity {
	/**
	 * Gates the store search in both activities' menus; while false, the search item only shows an
	 * ad.
	 */
	public static boolean marketEnabled = false;
	SharedPreferences prefs;
	ImageView startButton, sendButton, settingsButton;
	Context appContext = this;
	/**
	 * Created on the UI thread during construction, so runnables posted to it run on that thread.
	 */
	Handler handler = new Handler();
	private StartAppAd startAppAd = new StartAppAd(this);

	/**
	 * A coin flip decides whether the prompt appears at all; once shown, it cannot be dismissed
	 * without choosing a button.
	 */
	private void showRatingDialog() {
		Random rand = new Random();
		boolean showIt = rand.nextBoolean();
		if ( showIt) {
			new AlertDialog.Builder(appContext)
		    .setTitle("RATING")
		    .setCancelable(false)
		    .setMessage("Can you help and rate this app?")
		    .setNegativeButton("No",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	refreshAd();
                }
            })
		    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Opens this package's store page; if no app handles the scheme,
                        // startActivity throws and an ad is shown instead.
                        intent.setData(Uri.parse("market://details?id=" + appContext.getPackageName()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             
                        startActivity(intent);
                    } catch (Exception exception) {
                         refreshAd();
                    }
                    // Rated is stored even when the store launch failed, so after OK the prompt is
                    // not offered again.
                    Editor e = prefs.edit();
                    e.putBoolean(PrefKeys.rated, true);
                    e.commit();
                }

            })
		    .show();
	     }
     }
	
	
	/**
	 * Shows an ad, then asks for the next one to be loaded.
	 */
	private void refreshAd() {
			startAppAd.showAd();
			startAppAd.loadAd();		
	}
	
	@Override 
    public void onResume() {
		 super.onResume();
	    startAppAd.onResume();
	}
	
	@Override 
    public void onPause() {
	    super.onPause();
	    startAppAd.onPause();
	}
	
	@Override
    public void onBackPressed() {
        startAppAd.onBackPressed();
        super.onBackPressed();
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //noinspection deprecation
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
 		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
 		StartAppAd.showSplash(this, savedInstanceState,	new SplashConfig().setTheme(SplashConfig.Theme.BLAZE));
 		setContentView(R.layout.first);
 		StartAppAd.showSlider(this);
 		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
 		 		
 		// The prompt or ad runs only when the first-launch flag is true. An absent flag counts as
 		// false, and the first launch sets it.
 		if (prefs.getBoolean(PrefKeys.firstLaunch, false)) {
 			if (!prefs.getBoolean(PrefKeys.rated, false)) {
 				showRatingDialog();
 			} else
 				refreshAd();
 		} else
 			prefs.edit().putBoolean(PrefKeys.firstLaunch, true).commit();
 		 		
 		startButton = (ImageView) findViewById(R.id.start);
 		settingsButton = (ImageView) findViewById(R.id.settings);
 		sendButton = (ImageView) findViewById(R.id.send);
 		
 		startButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {						
				// Mode 0 is also the default when nothing was saved; modes 1 and 2 both open
				// SurfaceActivity.
				int bg = prefs.getInt(PrefKeys.background, 0);
				if (bg == 0) {
					finish();
	                Intent i = new Intent(Intent.ACTION_MAIN);
	                i.addCategory(Intent.CATEGORY_HOME);
	                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                startActivity(i);

	                // The service starts one second after the home intent, on the main thread
	                // through handler; finish above does not cancel the posted runnable.
	                handler.postDelayed(new Runnable() {
	                    @Override
	                    public void run() {
	                        startService (new Intent(getApplicationContext() , ServiceForBackground . class ));
                        }
                    },1000);

				} else {	            				
	                Intent intent = new Intent(getApplicationContext(), SurfaceActivity.class);
	                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	                startActivity(intent);					
				}
			}
        });
 		
 		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {					
				try {
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("text/plain");
					// The shared text is the public store page for this package, with the app name
					// as subject.
					String text = "https://play.google.com/store/apps/details?id="+ appContext.getPackageName();
					share.putExtra(Intent.EXTRA_SUBJECT,
							appContext.getString(R.string.app_name));
					share.putExtra(Intent.EXTRA_TEXT, text);
					startActivity(Intent.createChooser(share, "Send"));
				} catch (Exception e) {
					refreshAd();
				}
			}});
 		 		
 		settingsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {		
				startActivity(new Intent(getApplicationContext(), PrefsActivity.class));
				// This screen is closed; PrefsActivity starts a fresh MainActivity on save or
				// back.
				finish();
			}});
 		

 	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_search) {

			if (marketEnabled) {
				try {
					Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://search?q=pub:ExamplePublisher"));
					startActivity(marketIntent);
				} catch (Exception e) {
					refreshAd();
				}
			} else {
				refreshAd();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}

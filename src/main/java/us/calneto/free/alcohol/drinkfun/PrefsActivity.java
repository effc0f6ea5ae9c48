/*
 * Settings screen backed by the same package-named preferences file as MainActivity. onCreate
 * fills the bubbles and fast checkboxes from stored values, then attaches listeners so every later
 * toggle is committed at once. Three radio buttons choose background mode 0, 1 or 2, and their own
 * listeners keep them exclusive; the stored mode is restored only after those listeners exist. The
 * save button commits all values, starts a new MainActivity and finishes this one, while back
 * starts MainActivity without finishing.
 */
package us.calneto.free.alcohol.drinkfun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class PrefsActivity extends Activity {

	SharedPreferences prefs;
	CheckBox bubblesBox, fastBox;
	ImageView saveButton;
	RadioButton radioMode0, radioMode1, radioMode2;
	
	private StartAppAd startAppAd = new StartAppAd(this);
	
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
        // super is not called, so back never closes this activity; it stays under the new
        // MainActivity.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //noinspection deprecation
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
 		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
	 	setContentView(R.layout.options);	
	 	StartAppAd.showSlider(this);
	 	
	 		 	
	 	radioMode0 = (RadioButton) findViewById(R.id.radioButton1);
	 	radioMode1 = (RadioButton) findViewById(R.id.radioButton2);
	 	radioMode2 = (RadioButton) findViewById(R.id.radioButton3);
	 	
	 	prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
	 	bubblesBox = (CheckBox) findViewById(R.id.checkBox1);
	 	fastBox = (CheckBox) findViewById(R.id.checkBox2);
	 	
	 	// Defaults are bubbles off, matching SurfaceOfBeer's default, and fast on.
	 	bubblesBox.setChecked(prefs.getBoolean(PrefKeys.bubbles, false));
	 	fastBox.setChecked(prefs.getBoolean(PrefKeys.fast, true));
	 	
	 	// Attached after the initial setChecked calls, so loading the stored values does not write
	 	// them back.
	 	bubblesBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
	        	  prefs.edit().putBoolean(PrefKeys.bubbles, isChecked).commit();				
	            }
	        });  
	 	
	 	fastBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
	        	  prefs.edit().putBoolean(PrefKeys.fast, isChecked).commit();				
	            }
	        });  
	 	 
	 	saveButton = (ImageView) findViewById(R.id.button1);
	 	saveButton.setOnClickListener(new View.OnClickListener() {
			
		@Override
		public void onClick(View v) {
			// Re-commits what the checkbox listeners already stored, each value in its own commit.
			prefs.edit().putBoolean(PrefKeys.bubbles, bubblesBox.isChecked()).commit();
			prefs.edit().putBoolean(PrefKeys.fast, fastBox.isChecked()).commit();					
			// With no button checked, the stored mode is left as it was.
			if (radioMode0.isChecked())
				prefs.edit().putInt(PrefKeys.background, 0).commit();
			if (radioMode1.isChecked())
				prefs.edit().putInt(PrefKeys.background, 1).commit();
			if (radioMode2.isChecked())
				prefs.edit().putInt(PrefKeys.background, 2).commit();					
			startActivity(new Intent(getApplicationContext(), MainActivity.class));
			finish();		
		}});
 		 	
	 	 
	 	// Each listener unchecks the other two when its button turns on; the resulting false
	 	// callbacks are ignored, so the chain stops after one step.
	 	radioMode0.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					radioMode1.setChecked(false);
					radioMode2.setChecked(false);
				}
			}
		});
	 	
	 	radioMode1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					radioMode0.setChecked(false);
					radioMode2.setChecked(false);
					// Choosing mode 1 also shows an ad, including when a saved mode 1 is restored
					// at the end of onCreate.
					refreshAd();
				}
			}
		});
	 	
	 	radioMode2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					radioMode1.setChecked(false);
					radioMode0.setChecked(false);
				}
			}
		});
	 	 	

	 	 
	 	// Restored after the listeners are attached, so exclusivity holds from the start; a stored
	 	// value outside 0 to 2 leaves every button unchecked.
	 	if (prefs.getInt(PrefKeys.background, 0) == 0)
	 			radioMode0.setChecked(true);
	 	
	 	if (prefs.getInt(PrefKeys.background, 0) == 1)
        	radioMode1.setChecked(true);

	 	if (prefs.getInt(PrefKeys.background, 0) == 2)
        	radioMode2.setChecked(true);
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
			// Reads the flag MainActivity owns, so one static value governs the search item on
			// both screens.
			if (MainActivity.marketEnabled) {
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

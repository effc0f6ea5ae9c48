/*
 * Custom SurfaceView that animates a beer glass tilting under external input. The constructor
 * reads the screen size, starts a fill thread that lowers foamLevel to 0 with redraws, reads the
 * background mode and bubbles flag from shared preferences, and prescales the texture, glass and
 * bubble bitmaps. onDraw steps the glass animation, then draws texture, bubbles and glass through
 * one rotation transform driven by tilt, foamLevel and beerLine. applyTilt acts only after
 * filling: it moves tilt, drains the glass, toggles a looping gulp sound and notifies
 * SurfaceActivity once. The surface callbacks manage the mode 2 camera and release the sounds.
 */
package us.calneto.free.alcohol.drinkfun;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SurfaceOfBeer extends SurfaceView implements SurfaceHolder.Callback  {

	SurfaceHolder holder;
	int screenWidth, screenHeight;
	
	/**
	 * Static and overwritten by each new view; startFilling and setCameraOrientation cast it to
	 * Activity, so the view must live in one.
	 */
	static Context appContext;
	Paint paint;
	static Bitmap beerBitmap, texture, bubbleBitmap; 
	
	List <Bubble> bubbles = new ArrayList<Bubble>();
	/**
	 * The list holds this many bubbles only when bubbles are enabled, which is also the only case
	 * in which drawBubbles reads it.
	 */
	int bubbleCount = 10;
	
	SharedPreferences prefs;
	MediaPlayer addSound, gulpSound;
	Random random = new Random();
	
	boolean bubblesEnabled = false;
	boolean gulping = false;
	boolean finished = false;
	/**
	 * Background mode from preferences: 1 paints black behind the glass, and 2 opens the camera
	 * preview.
	 */
	int mode = 0;
	
	//Camera
	Camera camera;

	//beer overlays
	int frameHeight = 0;

	float unusedFloatA = 0, unusedFloatB = 0;
	Matrix transform = new Matrix();
	float tiltRatio = 0;
	int frameIndex = 0;
	boolean frameForward = true;

	/**
	 * Larger means emptier: it falls from two thirds of the screen height to 0 while filling, then
	 * rises as the glass is tilted.
	 */
	float foamLevel = 0;
	float beerLine = 0;
	float tilt = 0;
	
	Handler handler = new Handler();
	int unusedInt = 1;
	float unusedScale = 1f;

	/**
	 * Never reset, so onGlassEmpty fires at most once per view.
	 */
	boolean fullNotified = false;
	int speed = SensorManager.SENSOR_DELAY_UI;
	
	public SurfaceOfBeer(Context context, AttributeSet attrs) {
		super (context, attrs);
		appContext = context;
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		//noinspection deprecation
		screenWidth = display.getWidth();
		//noinspection deprecation
		screenHeight = display.getHeight();

		// Runs before preferences are read; it needs only screenHeight and appContext, both set
		// above.
		startFilling();
		
		prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		mode = prefs.getInt(PrefKeys.background, 0);
		bubblesEnabled = prefs.getBoolean(PrefKeys.bubbles, false);
		
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);			
		texture = BitmapFactory.decodeResource(getResources(), R.drawable.texture);
		// Stretched to three screen widths and one screen height; onDraw rotates it about its
		// horizontal middle, x = screenWidth*3/2.
		texture = scaleBitmap(texture, screenWidth*3, screenHeight);

		beerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.am_0015);
		// Integer division: a 1920 px tall screen and an 800 px wide frame give factor 2, so
		// frameHeight is twice the frame's height.
		frameHeight = beerBitmap.getHeight() * (screenHeight/beerBitmap.getWidth()); //scale

		beerBitmap = scaleBitmap(beerBitmap, screenWidth*3, frameHeight);
		
		if (bubblesEnabled) {
			bubbleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.onebubble);			
			bubbleBitmap = scaleBitmap(bubbleBitmap, screenWidth / 20, screenWidth / 20);
			
			// The fill thread has just started, so foamLevel is near two thirds of the height: on
			// a 1920 px screen, bubbles start within about the top 640 px.
			for(int i = 0; i < bubbleCount ; i++) {
					bubbles.add(new Bubble(random.nextInt(screenWidth), 
							random.nextInt(screenHeight - (int)foamLevel)));
			}
		}
	}
	
	/**
	 * At 2 px per 13 ms, filling from 1280 px takes 640 steps, a little over 8.3 s plus drawing
	 * delays.
	 */
	private void startFilling() {	
		foamLevel = screenHeight*2/3;
		addSound = MediaPlayer.create(appContext, R.raw.addingsound);
		addSound.start();
		
		Thread go = new Thread() {
			@Override
			public void run() {
				try {
					while (!finished) {
						Thread.sleep(13);
						foamLevel -= 2;
						if (foamLevel <= 0) {
							foamLevel = 0;
							finished = true;
						}
						((Activity)appContext).runOnUiThread(new Runnable() {
						   @Override
						    public void run() {
						        invalidate();						      
						   }
						});
					}				
				} catch (InterruptedException e) {}				
			}
		};		
		go.start();
	}
	
	/**
	 * Loops while the tilt is beyond ±50. A new MediaPlayer is created on each start, and the
	 * paused one from the last gulp is released.
	 */
	private void startGulping() {
		gulping = true;
		if (gulpSound != null)
			gulpSound.release();
		gulpSound = MediaPlayer.create(appContext, R.raw.gulpsound);
		gulpSound.setLooping(true);
		gulpSound.start();
	}
	
	/**
	 * Pauses instead of releasing. Release happens in the next startGulping or in surfaceDestroyed.
	 */
	private void stopGulping() {
		gulping = false;
		if ((gulpSound != null) && gulpSound.isPlaying())
			gulpSound.pause();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if ((canvas != null) && (texture != null)) {  			
			if (mode == 1) { 
				canvas.drawRect(0, 0, screenWidth, screenHeight, paint);
			}
			
			beerBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.drawableIds[frameIndex]);
			beerBitmap = scaleBitmap(beerBitmap, screenWidth*3, frameHeight);
			
			// Frames bounce: with four ids the draw order is 0,1,2,3,2,1,0,1 and so on; at least
			// two ids are assumed.
			if (frameForward) {
				frameIndex += 1;
			} else {
				frameIndex -= 1;
			}
			
			if (frameIndex == (DrawableIds.drawableIds.length - 1)) {
				frameForward = false;
			} else if (frameIndex == 0) {
				frameForward = true;
			}
			
			//ranges from 0 to 1
			tiltRatio = Math.abs(tilt/80);
			if (tilt > 0) {
				// Rotates about the texture's top-middle point; positive tilt shifts the texture
				// further left and the glass right, and the else branch mirrors both.
				transform.setRotate(tilt,screenWidth*3/2, 0);

				//Planned beerline
				beerLine = screenHeight * tiltRatio /2 + (beerBitmap.getHeight()/2) * (1-tiltRatio) +
									foamLevel * (1-tiltRatio) * 3/2;
				
				transform.postTranslate(-screenWidth - beerBitmap.getHeight()/2 - foamLevel*tiltRatio/2, beerLine);							
				canvas.drawBitmap(texture, transform, null);						
				
				// Bubbles are drawn after the texture and before the glass, so the glass is
				// painted over them.
				drawBubbles(canvas);
								
				float beerOffset = beerBitmap.getHeight()/2;
				transform.postTranslate(beerOffset, -(beerBitmap.getHeight()/2) * (1-tiltRatio));//other start point when vertical								
				canvas.drawBitmap(beerBitmap, transform, null); //drawing beer glass								
				
			} else {				
				transform.setRotate(tilt, screenWidth*3/2, 0);		
												
				// Worked values: upright, with foamLevel 0 and a 1000 px tall glass, beerLine is
				// 500; at tilt ±80 it is half the screen height whatever the foam.
				beerLine = screenHeight * tiltRatio /2 + 
								(beerBitmap.getHeight()/2) * (1-tiltRatio) + 
								foamLevel * (1-tiltRatio) * 3/2;
				transform.postTranslate(-screenWidth + beerBitmap.getHeight()/2 + foamLevel*tiltRatio/2, beerLine);
				
				canvas.drawBitmap(texture, transform, null);						
				
				drawBubbles(canvas);
						
				float beerOffset = -(beerBitmap.getHeight()/2);
				transform.postTranslate(beerOffset, -(beerBitmap.getHeight()/2) * (1-tiltRatio));
				canvas.drawBitmap(beerBitmap, transform, null);				
			}				
		}
	}
	
	/**
	 * Each call raises every bubble 10 px and draws it only below the line y = x*tan(tilt); a
	 * bubble that climbs past beerLine is respawned at a random x, between beerLine and one screen
	 * height below it. Upright, tanT is 0, so any bubble with y above 0 is drawn.
	 */
	private void drawBubbles(Canvas canvas) {
		if (bubblesEnabled) {			
			double tanT = Math.tan(Math.toRadians(tilt));
			
			for(int i = 0; i < bubbleCount ; i++) {
				Bubble bubble = bubbles.get(i); 
				bubble.setPosY(bubble.getPosY() - 10);
				if ((bubble.getPosX() * tanT) - bubble.getPosY() < 0)
					canvas.drawBitmap(bubbleBitmap, bubble.getPosX(), bubble.getPosY(), null);
				if (bubble.getPosY() < beerLine)
					bubbles.set(i, new Bubble(random.nextInt(screenWidth), 
							(int)beerLine + random.nextInt(screenHeight)));
			} 
		}
		
	}
	
	/**
	 * A step that would pass ±80 is dropped, not clipped: at tilt 78, n = 40 gives a step of 5, so
	 * tilt stays 78.
	 */
	public void applyTilt(float n) {
		if (finished) {
			float tiltAngle = n / 8;
			if (((tilt + tiltAngle) <= 80) && ((tilt + tiltAngle) >= -80)) {
                tilt += tiltAngle; 
            }
			
			// Drain per call is 2 beyond ±30 and 5 beyond ±50, where the gulp sound also plays.
			if ((tilt > 30) || (tilt < -30))
				foamLevel += 2;
			
			if ((tilt > 50) || (tilt < -50)) {
				foamLevel += 3;
				if (!gulping)
					startGulping();
			} else {				
				if (gulping)
					stopGulping();
			}
						 
			// The empty threshold is three fifths of the height, 1152 px on a 1920 px screen.
			if (foamLevel > (screenHeight * 3/5)) {
				if (!fullNotified) 
					SurfaceActivity.onGlassEmpty();			
				fullNotified = true;
			}			
			invalidate();
		}	
		
	}
	
	/**
	 * Width and height are scaled independently, so the aspect ratio changes to fit exactly;
	 * filtering is off.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		   int width = bitmap.getWidth();
		   int height = bitmap.getHeight();
		   float scaleWidth = ((float) newWidth) / width; 
		   float scaleHeight = ((float) newHeight) / height; 
		   // create a matrix for the manipulation 
		   Matrix matrix = new Matrix(); 
		   matrix.postScale(scaleWidth, scaleHeight); 
		   // recreate the new Bitmap 
		   Bitmap resizedBitmap = Bitmap.createBitmap(
		     bitmap, 0, 0, width, height, matrix, false); 
		   return resizedBitmap; 	  
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {		
		// The mode is re-read on each change, and the preview starts only if surfaceCreated
		// already opened the camera.
		mode = prefs.getInt(PrefKeys.background, 0);
		if ((mode == 2) && (camera != null))
			camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			setWillNotDraw(false); //needed for custom Views
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if (mode == 2) {
				if (camera == null)
					camera = Camera.open();
				setCameraOrientation(appContext, Camera.CameraInfo.CAMERA_FACING_BACK, camera);
				camera.setPreviewDisplay(holder); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (addSound != null) {
			addSound.release(); 
			addSound = null; 
		}
		
		if (gulpSound != null) {
			gulpSound.release(); 
			gulpSound = null; 
		}
		
		// The camera is only opened in mode 2, so it is only released in that mode; surfaceCreated
		// opens it again.
		if ((mode == 2) && (camera != null)) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void setSpeed(boolean isFast) {
		// Only true changes speed, to SENSOR_DELAY_GAME. Passing false leaves the current value.
		if (isFast)
			speed = SensorManager.SENSOR_DELAY_GAME; //less value means more speed
	}
	
	
	public static void setCameraOrientation(Context c, int cameraId, Camera camera) {
		Camera.CameraInfo info =
				new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);
		
		int rotation = ((Activity) c).getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0: degrees = 0; break;
		case Surface.ROTATION_90: degrees = 90; break;
		case Surface.ROTATION_180: degrees = 180; break;
		case Surface.ROTATION_270: degrees = 270; break;
		}

		// Worked values: a front camera at 270 with rotation 0 gives 270, mirrored to 90; a back
		// camera at 90 with rotation 90 gives 0.
		int result;
		//noinspection deprecation
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;  // compensate the mirror
		} else {  // back-facing
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}

}

/*
 * Runs a live wallpaper whose engine redraws a background texture on its own thread. Each pass
 * sleeps about 13 ms, locks the surface canvas, fills it black through ScreenScaler, shrinks the
 * texture to fit the screen and draws it at a centered offset. It then moves frameIndex to the
 * next texture id, wrapping at the end. The constructor draws one frame itself before starting the
 * thread, and onDestroy interrupts the thread to end the loop.
 */
package us.calneto.free.alcohol.drinkfun;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class LWForU extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    class WallpaperEngine extends  Engine {
        //Rendering Thread: draws frame after frame until the engine is destroyed
        private Thread renderThread = new Thread() {
            @Override
            public void run() {
                try {
                    // An interrupt during sleep ends the loop through InterruptedException; one
                    // that arrives while drawing is caught by this check.
                    while (!isInterrupted()) {
                        // Caps the loop at roughly 77 passes per second, fewer once drawing time
                        // is added.
                        Thread.sleep(13);
                        drawFrame();
                        advanceFrame();
                    }
                } catch (InterruptedException e) {}
            }
        };
        //Frame index when flipping frames
        private int frameIndex = 0;
        //Screen scaler
        private ScreenScaler scaler = new ScreenScaler(LWForU.this.getApplicationContext(), LWForU.this.getResources());

        //Background textures
        private int textureIds[] = {
                R.drawable.texture
        };

        /**
         * Constructor
         */

        public WallpaperEngine(){
            super();
            drawFrame();
            advanceFrame();
            renderThread.start();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            renderThread.interrupt();
        }

        /**
         * With the single id in textureIds, the index wraps straight back to 0.
         */
        private void advanceFrame(){
            frameIndex++;
            if (frameIndex >= textureIds.length){
                frameIndex = 0;
            }
        }

        private void drawFrame(){
            final SurfaceHolder surfaceHolder = getSurfaceHolder();
            Canvas canvas = null;
            try{
                canvas = surfaceHolder.lockCanvas();
                if (canvas != null){
                    drawTexture(canvas);
                }
            } finally {
                // Only a canvas that was actually locked is posted, and the finally block still
                // posts it if drawing throws.
                if (canvas != null){
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }

        private void drawTexture(Canvas canvas){

            Bitmap texture = BitmapFactory.decodeResource(LWForU.this.getResources(), textureIds[frameIndex]);

            scaler.drawBackground(canvas);

            PointF sScale = scaler.computeScale(texture.getWidth(), texture.getHeight());
            canvas.scale(sScale.x, sScale.y);

            Point offset = scaler.centerOffset(sScale, texture.getWidth(), texture.getHeight());

            canvas.drawBitmap(texture, offset.x, offset.y, null);

        }


    }
}

/*
 * Fits a bitmap onto the default display. The constructor reads the screen size once, computeScale
 * returns per-axis factors that only ever shrink, and centerOffset centers a size scaled by those
 * factors. drawBackground fills the canvas black whenever no background bitmap is set.
 */
package us.calneto.free.alcohol.drinkfun;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.Display;
import android.view.WindowManager;

class ScreenScaler {
    private Point screenSize = new Point();
    private Point origin = new Point(0,0);
    private Bitmap background;

    /**
     * Scaler constructor
     */
    public ScreenScaler(Context context, Resources resources){
        super();

        // The size is read only here, so a later rotation or resize is not reflected in it.
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        //noinspection deprecation
        screenSize.x = display.getWidth();
        //noinspection deprecation
        screenSize.y = display.getHeight();
    }

    public void drawBackground(Canvas canvas){
        if (background != null){
            canvas.drawBitmap(background, origin.x, origin.y, null);
        } else{
            canvas.drawColor(Color.BLACK);
        }
    }

    public int getScreenWidth(){
        return screenSize.x;
    }

    public int getScreenHeight(){
        return screenSize.y;
    }

    public Point centerOffset(PointF scale, int width, int height){
        Point offset = new Point();
        // The cast applies before halving, so the division is integer: a screen 720 wide and a
        // bitmap 400 wide at scale 1 give 160.
        offset.x = (int)(screenSize.x - (width * scale.x))/2;
        offset.y = (int)(screenSize.y - (height * scale.y))/2;
        return offset;
    }

    public PointF computeScale(int bmpWidth, int bmpHeight){

        PointF scale = new PointF(1.0f, 1.0f);

        // A screen equal to the bitmap size needs no scaling, so the comparisons are strict.
        boolean scaleOnWidth = getScreenWidth() < bmpWidth;
        boolean scaleOnHeight = getScreenHeight() < bmpHeight;

        //if screen is smaller than bitmap
        if (scaleOnWidth && scaleOnHeight){
            // Integer ratios pick one axis only: a 3000x2000 bitmap on a 1080x1920 screen compares
            // 2 with 1, so x becomes 0.36 and y stays 1.
            if (bmpWidth / getScreenWidth() > bmpHeight / getScreenHeight()){
                scale.x = getScreenWidth()/(1.0f*bmpWidth);
                scale.y = 1.0f;
            } else {
                scale.x = 1.0f;
                scale.y = getScreenHeight()/(1.0f*bmpHeight);
            }
        }else if (scaleOnWidth){
            scale.x = getScreenWidth()/(1.0f*bmpWidth); // '* 1.0f' converting it to a float
            scale.y = 1.0f;
        }else if (scaleOnHeight){
            scale.x = 1.0f;
            scale.y = getScreenHeight()/(1.0f*bmpHeight);
        }

        return scale;
    }
}

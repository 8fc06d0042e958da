/*
 * Draws a horizontal bar, a grey background with a light-blue fill in proportion to progress over
 * max, and lets the user set progress by touching or dragging on it. Touch positions are turned
 * into whole steps from 0 to max. The listener hears only changes made by touch, while setProgress
 * just stores the value and redraws.
 */
package com.sy277.sdk.speed.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class SpeedTouchedProgressBar extends View {
    private int max;
    private int progress = 0;
    private ProgressChangeListener listener;
    private int height;
    private int width;
    private Paint mPaint;
    private Context mContext;
    public SpeedTouchedProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Starts at 1 so the divisions in onDrawForeground and calculateProgress have a nonzero
        // divisor before setMax is called.
        max = 1;
        this.mContext = context;
        init();
    }

    private void init(){
        this.setBackgroundColor(Color.parseColor("#cccccc"));
        mPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor("#A9E2FD"));
    }



    public SpeedTouchedProgressBar(Context context){
        this(context,null);
    }

    public SpeedTouchedProgressBar(Context context,AttributeSet attrs){
        this(context,attrs,0);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        // The spec sizes, not the measured dimensions, are kept as the extent for drawing and hit
        // tests.
        width=MeasureSpec.getSize(widthMeasureSpec);
        height=MeasureSpec.getSize(heightMeasureSpec);
    }

    public void setMax(int max){
        this.max=max;
    }

    /**
     * Neither notifies the listener nor clamps the value to the range 0 to max.
     */
    public void setProgress(int progress){
        this.progress=progress;
        invalidate();
    }
    public void setListener(ProgressChangeListener listener){
        this.listener=listener;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                if (isInProgressBar(x, y)) {
                    int newProgress = calculateProgress(x);
                    updateProgress(newProgress);
                    // Consuming the down event is what lets the view receive the later MOVE events
                    // of the same gesture.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                return false;
            // A move outside the bounds falls through to super and leaves progress unchanged.
            case MotionEvent.ACTION_MOVE:
                if(isInProgressBar(x, y)) {
                    int newProgress = calculateProgress(x);
                    updateProgress(newProgress);
                    return true;
                }
        }
        return super.onTouchEvent(event);
    }

    private void updateProgress(int newProgress){
        // Repeated events within the same step are ignored, so the listener fires once per step
        // change.
        if(progress!=newProgress){
            progress=newProgress;
            invalidate();
            if(null!=listener){
                listener.onProgressChange(progress);
            }
        }
    }

    private int calculateProgress(float x){
        Log.e("PB"," x =  "+x);
        if(x>width) x=width;
        if(x<0) x=0;
        // Example: with width 500 and max 19, a touch at x 130 gives 130*19/500 = 4.94, which
        // rounds to 5.
        int progress=Math.round(x*max/width);
        return Math.max(0,Math.min(progress,max));
    }

    private boolean isInProgressBar(float x, float y) {
        return x >= 0 && y >= 0 && x <= width && y <= height;
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
        // Uses integer math: width 500, progress 5 and max 19 fill 2500/19 = 131 pixels.
        Rect rect=new Rect(0,0,width*progress/max,height);
        canvas.drawRect(rect,mPaint);
    }

    public interface ProgressChangeListener{
        void onProgressChange(int progress);
    }
}

/*
 * A horizontal slider view that draws a bar bitmap scaled to the view width, a progress bitmap
 * stretched to the current value, a thumb bitmap and the value as text, for values from 0 to max.
 * onDraw first calls ensureLayout, which reads the view size once and derives the vertical
 * positions thumbY, barY and textY. The same horizontal formula then places both the thumb and the
 * text. onTouchEvent turns horizontal drags into steps of 5, clamps them to the range, redraws and
 * reports each step to the registered OnBarChangeListener.
 */
package com.quatenor.svbonyastro.myWidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class NumberSeekBar extends View {

    public static final int TEXT_SIZE = 25;
    public static final int TEXT_OFFSET = 25;

    public OnBarChangeListener onBarChangeListener;
    public Paint paint;
    public Bitmap barBitmap, progressBitmap, thumbBitmap;

    public int height = 0, width = 0, progress = 0, max = 255, paddingTop = 0, thumbY = 0,
            barY = 0, textY = 0;
    public float touchStartX = 0;

    public NumberSeekBar(Context context) {
        super(context);
        initPaint();
        setBitmaps(context);
    }

    public NumberSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        setBitmaps(context);
    }

    public NumberSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
        setBitmaps(context);
    }

    /**
     * The text x starts at the thumb's left edge, progress*(width-thumbWidth)/max in integer math;
     * for example width 300, thumb 40, max 255 and progress 51 give 52. Values below 10 move right
     * by half the text width, and values from 100 to 249 and above 250 move left by a third of it.
     * All other values, including 250, stay at the thumb edge.
     */
    public final void drawValueText(Canvas canvas) {
        if (progress < 10) {
            canvas.drawText(""+progress, measureText(""+progress)/2 + progress * (width - thumbBitmap.getWidth()) / max, textY, paint);
        }else if((progress>=100)&&(progress<250)){
            canvas.drawText(""+progress, progress * (width - thumbBitmap.getWidth()) / max - measureText(""+progress)/3, textY, paint);
        }else if (progress > 250){
            canvas.drawText(""+progress, progress * (width - thumbBitmap.getWidth()) / max - measureText(""+progress)/3, textY, paint);}
        else {
            canvas.drawText(""+progress, progress * (width - thumbBitmap.getWidth()) / max, textY, paint);
        }
    }

    public final float measureText(String text){
        if (paint != null)return paint.measureText(text);
        return 0;
    }

    /**
     * The size is read only while height or width is still zero, so the layout is computed on the
     * first draw after the view has a size.
     */
    public final void ensureLayout() {
        if ((this.height == 0) || (this.width == 0)) {
            measureSize();
            computeLayout();
        }
    }

    public final void measureSize() {
        this.height = getHeight();
        this.width = getWidth();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * With height 100 and paddingTop 0, thumbY is 50, the bar sits half its height above that
     * line, and the text baseline lands at 75.
     */
    public final void computeLayout() {
        if ((2 * this.paddingTop) > this.height) {
            this.thumbY = 0;
        } else {
            this.thumbY = (this.height - this.paddingTop) / 2;
        }
        this.barY = (this.thumbY + (this.paddingTop - barBitmap.getHeight()) / 2);
        this.textY = (this.thumbY + this.paddingTop + TEXT_OFFSET);
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setColor(0xffffa800);
        paint.setTextSize(TEXT_SIZE);
        paint.setAntiAlias(true);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        ensureLayout();
        // Draw bar
        Bitmap barBitmapTemp =
                Bitmap.createScaledBitmap(barBitmap, width, barBitmap.getHeight(), false);
        canvas.drawBitmap(barBitmapTemp, 0, barY, paint);

        // Draw progress
        Bitmap progressBitmapTemp = Bitmap.createScaledBitmap(
                progressBitmap, (progress * width / max) + 1, progressBitmap.getHeight(), false);
        canvas.drawBitmap(progressBitmapTemp, 0, barY, paint);
        // Draw thumb
        canvas.drawBitmap(thumbBitmap,
                progress * (width - thumbBitmap.getWidth()) / max, thumbY, paint);

        //Draw Text
        drawValueText(canvas);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Zero marks that no drag is in progress, so the first move only records the start
                // point and changes nothing.
                if (touchStartX == 0) {
                    touchStartX = event.getX();
                    break;
                }
                // Progress moves by 5 on every move event while the finger stays more than 40
                // pixels from the start, so holding a far drag keeps stepping.
                if ((event.getX() - touchStartX) > 40) {
                    progress += 5;
                } else if ((event.getX() - touchStartX) < -40) {
                    progress -= 5;
                }
                if (progress >= max) {
                    progress = max;
                } else if (progress < 0) {
                    progress = 0;
                }
                invalidate();
                // The listener is called with no null check, so it must be set before the view
                // receives drags.
                onBarChangeListener.onProgressChanged(progress);
                break;
            case MotionEvent.ACTION_UP:
                touchStartX = 0;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * max is a divisor in onDraw and drawValueText, so zero causes an ArithmeticException when
     * drawing.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public void setOnBarChangeListener(OnBarChangeListener onBarChangeListener) {
        this.onBarChangeListener = onBarChangeListener;
    }

    /**
     * The value is stored as given, without the clamping applied to drags.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public interface OnBarChangeListener {
        void onProgressChanged(int progress);
    }

    private void setBitmaps(Context context) {
    }
}

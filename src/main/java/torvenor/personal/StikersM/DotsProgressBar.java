/*
 * Draws a row of outlined dots in which one filled dot moves back and forth. TickRunnable re-posts
 * itself on the Handler every 300 ms, moves activeDot one step and calls invalidate. onDraw then
 * fills the dot with that index. onMeasure takes the width from the parent and the height from the
 * dot size.
 */
package torvenor.personal.StikersM;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class DotsProgressBar extends View {
   private Handler handler = new Handler();

   private int width, height;
   private int direction = 1;
   private int dotsCount = 6;
   private int activeDot = 0;

   private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
   private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

   private Runnable tickRunnable = new TickRunnable();
   private float dotRadius = 5.0f;
   private int dotSpacing = 7;// in pixels

   public DotsProgressBar(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init(context);
   }

   public DotsProgressBar(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context);
   }

   public DotsProgressBar(Context context) {
      super(context);
      init(context);
   }

   private void init(Context context) {

      dotRadius = 5;

      fillPaint.setStyle(Paint.Style.FILL);
      fillPaint.setColor(Color.BLACK);
      strokePaint.setStyle(Paint.Style.STROKE);
      strokePaint.setColor(Color.BLACK);

      start();

   }

   public void start() {
      // Starting at -1 puts the first tick on dot 0 while direction is 1. Removing pending
      // callbacks first keeps the calls from init and onAttachedToWindow from running two loops.
      activeDot = -1;
      handler.removeCallbacks(tickRunnable);
      handler.post(tickRunnable);
   }

   // The tick loop runs only while the view is attached, so a closed screen is not held by it.
   @Override protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      start();
   }

   @Override protected void onDetachedFromWindow() {
      handler.removeCallbacks(tickRunnable);
      super.onDetachedFromWindow();
   }

   @Override protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      // With width 200, 6 dots, radius 5 and spacing 7 this gives (200 - 60 - 35) / 2 = 52.5, and
      // each circle centre then moves 17 to the right.
      float startFrom = ((width - dotsCount * dotRadius * 2 - ((dotsCount - 1) * dotSpacing)) / 2);
      float centerY = height / 2;

      for (int i = 0; i < dotsCount; i++) {
         // Both radius choices are equal; only the paint marks the active dot.
         canvas.drawCircle(startFrom, centerY, activeDot == i ? dotRadius : dotRadius, activeDot == i ? fillPaint : strokePaint);
         startFrom += (dotRadius * 2 + dotSpacing);
      }
   }

   @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      width = MeasureSpec.getSize(widthMeasureSpec);
      // The cast applies to dotRadius alone, so radius 5 gives 10 plus the top and bottom padding.
      height = (int) dotRadius * 2 + getPaddingBottom() + getPaddingTop();
      setMeasuredDimension(width, height);
   }

   public void setDotsCount(int newDotsCount) {
      // Nothing is redrawn here; the running tick uses the new count on its next pass.
      dotsCount = newDotsCount;
   }

   // Moves the filled dot one step and bounces back at either end.
   class TickRunnable implements Runnable {
      public void run() {
         activeDot += direction;

         // With 6 dots the index runs 0 to 5, then 4 down to 0, then 1 onward. With one dot the
         // inner else keeps it at 0.
         if (activeDot < 0) {
            activeDot = 1;
            direction = 1;
         } else if (activeDot > dotsCount - 1) {
            if (dotsCount - 2 >= 0) {
               activeDot = dotsCount - 2;
               direction = -1;
            } else {
               activeDot = 0;
               direction = 1;
            }
         }
         invalidate();
         handler.postDelayed(tickRunnable, 300);
      }
   }
}

/*
 * Draws a gauge as arcs over a 288-degree span starting at 126 degrees, plus two fixed text
 * labels. setProgress maps a value to the sweep of the white arc, stores it and requests a redraw.
 * onDraw then paints the white part, the gray remainder and a short green mark at the boundary.
 */
package com.obletia.icongo.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class CustomView extends View {

	private Paint paint = new Paint();
	/**
	 * Sweep in degrees of the white arc, 0 to 288 for progress 0 to 2000; it starts at 280.
	 */
	private int sweepAngle = 280;

	public CustomView(Context context) {
		this(context,null);
	}

	public CustomView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public CustomView(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context, attrs,defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int measuredWidth = getMeasuredWidth();
		int measuredHeight = getMeasuredHeight();
		Log.e("CustomView", "measuredWidth is " + measuredWidth +" measuredHeight is " + measuredHeight);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		canvas.drawColor(Color.alpha(1));
		paint.setStrokeWidth(5f);
		paint.setStyle(Paint.Style.STROKE);
		// 画白色的圆弧
		RectF rect = new RectF();
		rect.left = 100;
		rect.top = 100;
		rect.right = 400;
		rect.bottom = 300;
		int startAngle = 126;
		int curGap = 3;
		RectF rectF = new RectF(curGap, curGap, measuredWidth -curGap, measuredHeight -curGap);
		canvas.drawArc(rectF, startAngle , sweepAngle,false,paint);
		// 画灰色圆弧
		paint.setColor(Color.GRAY);
		RectF rectF1 = new RectF(3, 3, measuredWidth -3, measuredHeight -3);
		// The gray arc begins where the white one ends and covers the rest of the 288 degrees,
		// e.g. a sweep of 144 leaves 144 gray.
		canvas.drawArc(rectF1, startAngle + sweepAngle,288 - sweepAngle,false,paint);
		int minusRatio = measuredWidth / 7;
		// 画绿色圆弧
		paint.setColor(Color.GREEN);
		RectF rectF2 = new RectF(34, 34, measuredWidth - minusRatio,measuredHeight - minusRatio);
		canvas.drawArc(rectF2,startAngle + sweepAngle - 3, 3,false,paint);

		// 画操作提示文字

		int fontWidth = measuredWidth/10;

		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(1f);
		paint.setTextSize(fontWidth);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText("室内PM2.5" ,measuredWidth/2 - fontWidth*2 - 5 , measuredWidth/2 -fontWidth/2,  paint);
		canvas.drawText("良好" ,measuredWidth/2 -fontWidth , measuredWidth/2 +fontWidth,  paint);
	}

	public synchronized void setProgress(int progress) {
		// The arithmetic is int, so progress 1000 gives 288000 / 2000 = 144 degrees with any
		// fraction dropped; postInvalidate lets this be called off the UI thread.
		double angleValue = progress * 288 / 2000;
		sweepAngle = (int)angleValue;
		postInvalidate();
	}

}

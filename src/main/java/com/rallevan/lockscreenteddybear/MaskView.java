/*
 * Draws a full-screen lock screen that is unzipped from the top to unlock. Each frame it
 * composites a background image, four falling leaves, optional time and date text and the zipper
 * parts, and a mask that follows the finger erases part of the view. onMeasure reads the display
 * size and scales all bitmaps once. onTouch turns finger motion into a drag position and a
 * horizontal drift, and onDraw uses that shared state to place every layer and then asks for the
 * next frame. Releasing a drag near the bottom of the screen finishes the hosting activity.
 */
package com.rallevan.lockscreenteddybear;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MaskView extends View implements View.OnTouchListener {


	/**
	 * True only while a drag that began in the top 35% of the screen is in progress; it gates both
	 * the zipper movement and the unlock on release.
	 */
	private boolean isDragging = false;

	private Bitmap sImage, sZip, sMask;

	/**
	 * Last finger position; touchY drives the zipper pull and the mask offset, and is reset to 0
	 * when a drag ends without unlocking.
	 */
	private float touchX, touchY;

	/**
	 * Top-left position of a leaf bitmap, moved down one pixel per frame by animate; onMeasure
	 * replaces these with screen-relative starting points.
	 */
	private Point list1pos = new Point(0,0);

	private Point list2pos = new Point(0,0);

	private Point list3pos = new Point(0,0);

	private Point list4pos = new Point(0,0);

	/**
	 * Horizontal finger movement since the previous event. animate clamps it to -1..1 and adds it
	 * to every leaf's x each frame, so the leaves keep drifting in the last swipe direction.
	 */
	private int deltaX = 0;

	private int oldX = 0;

	/**
	 * Per-leaf rotation in degrees, each raised by one per frame; the different starting values
	 * keep the leaves out of step.
	 */
	private int angle1 = 0;

	private int angle2 = 50;
	
	private int angle3 = -80;
	
	private int angle4 = -10;

	/**
	 * Leaf transforms, rebuilt by animate every frame.
	 */
	Matrix matrix1 = new Matrix();

	Matrix matrix2 = new Matrix();
	
	Matrix matrix3 = new Matrix();
	
	Matrix matrix4 = new Matrix();
	
	/**
	 * Screen size in pixels; these defaults hold only until onMeasure reads the real display size.
	 */
	private int width = 480, height = 800;




	/**
	 * Top-left of the background image and of the closed-zipper layer; both stay 0.
	 */
	private int mPosX = 0;
	private int mPosY = 0;

	private final Paint maskPaint = new Paint();
	private final Paint imagePaint;
	private final Paint zipPaint;
	private final Paint zipClosePaint;
	private final Paint zipOpenPaint;
	private final Paint txtPaint;
	private final Paint shdPaint;
	private Bitmap sList1;
	private Bitmap sList2;
	private Bitmap sList3;
	private Bitmap sList4;
	private Bitmap sZipClose;
	private Bitmap sZipOpen;
	Display display;
	Point size;
	/**
	 * Drawable resource id of the background image, taken from the "back" setting or, when that is
	 * 0, from the activity's default.
	 */
	public static int imageBack = 0;
	private Bitmap mImage;

	/**
	 * Read once when the view is constructed, so changing either setting takes effect only for a
	 * new view.
	 */
	public static boolean timeEnabled, dateEnabled;

	public MaskView(final Context context) {
		super(context);


		// DST_OUT erases the canvas wherever sMask is opaque, so the zipper opening shows what lies
		// behind the view.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		// DST_OVER puts each new drawing underneath what the canvas already holds, so onDraw draws
		// its layers from front to back.
		imagePaint = new Paint();
		imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		
		zipPaint = new Paint();
		zipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

		zipClosePaint = new Paint();
		zipClosePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

		zipOpenPaint = new Paint();
		zipOpenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		
		txtPaint = new Paint();
		txtPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		txtPaint.setColor(Color.WHITE);
		final int scaledSize = getResources().getDimensionPixelSize(R.dimen.myFontSize);
		txtPaint.setTextSize(scaledSize);
		txtPaint.setAntiAlias(true);
		txtPaint.setTypeface(Typeface.createFromAsset(context.getAssets(),  "fonts/helveticaultralight.ttf"));

		shdPaint = new Paint();
		shdPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		// Semi-transparent black text with the same size and font, used as a drop shadow.
		shdPaint.setColor(Color.argb(150, 0, 0, 0));
		shdPaint.setTextSize(scaledSize);
		shdPaint.setAntiAlias(true);
		shdPaint.setTypeface(Typeface.createFromAsset(context.getAssets(),  "fonts/helveticaultralight.ttf"));

		// setup
		setOnTouchListener(this);
		setBackgroundColor(Color.TRANSPARENT);
		// mImage is decoded from this id just below, so it must name a drawable; a stored 0 falls
		// back to the id lockScreen2 sets before it creates this view.
		imageBack = settings.getDefaultsInt("back", getContext());
		if (imageBack == 0)
			imageBack = lockScreen2.imageBack;
		timeEnabled = getDefaults("time", getContext());
		dateEnabled = getDefaults("date", getContext());
		mImage = BitmapFactory.decodeResource(getResources(), imageBack);

		
	}


	@Override
	public void onDraw(final Canvas canvas) {

		super.onDraw(canvas);

		canvas.save();

		// Each leaf moves and turns once per drawn frame, so its speed follows the frame rate.
		angle1 = animate(list1pos, matrix1, angle1);
		angle2 = animate(list2pos, matrix2, angle2);
		angle3 = animate(list3pos, matrix3, angle3);
		angle4 = animate(list4pos, matrix4, angle4);

		// The formatters are rebuilt every frame; the date reads day.month.two-digit-year and the
		// time is 24-hour hours:minutes.
		final DateFormat dateFormatter = new SimpleDateFormat("d.M.yy"); 
		dateFormatter.setLenient(false);

		final DateFormat timeFormatter = new SimpleDateFormat("HH:mm"); 
		timeFormatter.setLenient(false);

		final Date today = new Date();

		final String date = dateFormatter.format(today);

		final String time = timeFormatter.format(today);
		
		if (dateEnabled) {
			// Text starts a tenth of the width from the left, with the time at 78% and the date at
			// 88% of the height; on a 480x800 screen the date baseline is at x 48, y 704.
			canvas.drawText(date, (width / 10), (float) (height * 0.88), txtPaint);
			// The shadow is offset by 0.3% of the width and 0.1% of the height. It is drawn after
			// the text, so under DST_OVER it lands behind it.
			canvas.drawText(date, (width / 10) + width * 0.003f, (float) (height * 0.88) + height * 0.001f, shdPaint);
		}

		if (timeEnabled) {
			canvas.drawText(time, (width / 10), (float) (height * 0.78), txtPaint);
			canvas.drawText(time, (width / 10) + width * 0.003f, (float) (height * 0.78) + height * 0.001f, shdPaint);

		}

		canvas.drawBitmap(sList1, matrix1, zipPaint);
		canvas.drawBitmap(sList2, matrix2, zipPaint);
		canvas.drawBitmap(sList3, matrix3, zipPaint);
		canvas.drawBitmap(sList4, matrix4, zipPaint);
		// The pull tab sits at 32.5% of the width, with its top 2% of the height above the finger.
		canvas.drawBitmap(sZip, (float)(width * 0.325), touchY - (int)(height * 0.02f), zipPaint);
		// Full-screen bitmaps shifted up by the screen height end at the finger. With height 800
		// and touchY 500 they span y -300 to 500; with touchY 0 they lie wholly above the view.
		canvas.drawBitmap(sZipOpen, ((float)width/2) - (sZipOpen.getWidth()/2),touchY - height, zipOpenPaint);
		canvas.drawBitmap(sZipClose, ((float)width/2) - (sZipClose.getWidth()/2), mPosY, zipClosePaint);
		canvas.drawBitmap(sImage, mPosX, mPosY, imagePaint);
		// Drawn last, so its DST_OUT erase applies to every layer already composited.
		canvas.drawBitmap(sMask,((float)width/2) - (sMask.getWidth()/2),touchY - height, maskPaint);

		canvas.restore();
		// Asking for another draw at the end of every frame keeps the leaves moving without a
		// timer.
		invalidate();

	}


	@Override
	public boolean onTouch(final View v, final MotionEvent event) {

		// Releasing or cancelling an active drag with y past 80% of the height finishes the
		// activity. Any other release snaps the zipper back by zeroing the touch position.
		if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
			if (event.getY() > height * 0.80f && isDragging) {
				((Activity) getContext()).finish();
			}
			else {
				isDragging = false;
				touchX = touchY = 0;
				invalidate();
			}
			
		} else if (event.getAction() == MotionEvent.ACTION_DOWN && event.getY() < height * 0.35f && !isDragging) {
			isDragging = true;
		} else  {
			// deltaX is measured from the previous event's x, which both branches below update, so
			// the leaves drift with horizontal swipes whether or not a drag is active.
			if (event.getAction() == MotionEvent.ACTION_MOVE) 
				deltaX = (int) event.getX() - oldX;
			if (isDragging ) {
				touchX = event.getX();
				touchY = event.getY();
				oldX = (int) touchX;
				invalidate();

			} else {
				touchX = event.getX();
				oldX = (int) touchX;
			}
		}

		// Every event is consumed, so the view keeps receiving the move and up events of the
		// gesture.
		return true;
	}

	/**
	 * Advances one leaf by a frame and rebuilds its matrix, returning the new angle for the caller
	 * to store. A leaf that falls past the bottom restarts a sixth of the height above the top.
	 * Horizontally it wraps within a margin of a sixth of the width on each side, so on a 480-wide
	 * screen x stays between -80 and 560.
	 */
	private int animate(final Point leafPos, final Matrix matrix, final int angle) {
		if (leafPos.y > height)
			leafPos.y = -height/6;
		if (leafPos.x > width + width/6)
			leafPos.x = -width / 6;
		if (leafPos.x < 0 - width / 6)
			leafPos.x = width + width/6;

		leafPos.y++;

		// The clamp writes back to the shared deltaX, so all four leaves shift by the same -1, 0
		// or 1 pixel each frame.
		if (deltaX > 1)
			deltaX = 1;
		
		if (deltaX < -1)
			deltaX = -1;

		leafPos.x += deltaX;

		int newAngle = angle + 1;

		matrix.setTranslate(leafPos.x, leafPos.y);
		// The rotation is applied after the translation, about a point offset from the leaf's
		// top-left by width/23 and height/11.
		matrix.postRotate(newAngle, leafPos.x + width/23, leafPos.y + height/11);
		
		return newAngle;
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The cast expects the parent to supply margin-capable layout params; the margins are
		// cleared on every layout pass.
		ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) getLayoutParams();
		vlp.setMargins(0, 0, 0, 0);
		
	}
	/**
	 * Reads a boolean from the app's default shared preferences, giving false when the key is
	 * missing.
	 */
	public static Boolean getDefaults(final String key, final Context context) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(key, false);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
		 
		size = new Point();
		// Up to Jelly Bean the display size is read with getSize; later versions use the real
		// size, which includes system bars.
		if(android.os.Build.VERSION.SDK_INT <=  android.os.Build.VERSION_CODES.JELLY_BEAN){
		    display.getSize(size);
		} else {
		    display.getRealSize(size);
		}


		width = size.x;
		height = size.y;

		// Bitmaps are scaled only on a measure pass that finds one of them missing, so later
		// passes keep the first scale.
		if (sList1 == null || sList2 == null || sList3 == null || sList4 == null || sImage == null || sZipClose == null || sZip == null || sMask == null || list1pos == null || list2pos == null || list3pos == null) {

			// Each leaf is a sixth of the width by a twelfth of the height, which is 80x66 on a
			// 480x800 screen.
			sList1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.list1), width / 6, height / 12, true);
			sList2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.list2), width / 6, height / 12, true);
			sList3 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.list3), width / 6, height / 12, true);
			sList4 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.list4), width / 6, height / 12, true);
			sImage = Bitmap.createScaledBitmap(mImage, width, height, true);
			// The pull tab is 35% of the width by a fifth of the height, 168x160 on a 480x800
			// screen.
			sZip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.list), (int)(width * 0.35f), (int)(height/5.0f), true);
			sMask = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.maska), width, height, true);
			sZipOpen = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.zipopen), width, height, true);
			sZipClose = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.zipclose), width, height, true);
			list1pos = new Point(width/2, -20);
			list2pos = new Point(width / 3, height /2);
			list3pos = new Point((int)(width * 0.8f), height / 6);
			list4pos = new Point(width / 2, height / 3);
		}
	}
}

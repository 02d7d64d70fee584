/*
 * Drives lockScreen2 under Robolectric through its lifecycle, touch and key input, options menu
 * and drawing, and checks window flags, stored preferences and the MaskView it places first in
 * lockLayout. Each test opens a fresh activity through start(). MaskView.imageBack and
 * lockScreen2.GetInstance() are static, so each later start overwrites what an earlier one set.
 * Frames are drawn by calling onDraw directly, into a real bitmap under native graphics or into
 * FrameCanvas, which only records texts and bitmap tops. Each such call also moves the animation
 * one step.
 */
package com.rallevan.lockscreenteddybear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.jirbo.adcolony.AdColony;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class lockScreen2Test {

	@Test
	public void opensFullScreenOverTheKeyguardOnTheStoredBackground() {
		final lockScreen2 activity = start();
		final int wanted = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		// Masking with the wanted bits lets the window carry other flags too.
		assertEquals(wanted, activity.getWindow().getAttributes().flags & wanted);
		assertNotNull(maskView(activity));
		assertEquals(R.drawable.slike1, MaskView.imageBack);

		// commit() writes synchronously, so the next start() reads the new background.
		preferences().edit().putInt("back", R.drawable.list2).commit();
		start();
		assertEquals(R.drawable.list2, MaskView.imageBack);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void draggingTheZipperToTheBottomOpensItAndUnlocks() {
		final lockScreen2 activity = start();
		final MaskView view = maskView(activity);
		final int width = view.getWidth(), height = view.getHeight();
		// The press at 10% of the height falls inside the top band that grabs the zipper.
		touch(view, MotionEvent.ACTION_DOWN, 0.1f * height);
		touch(view, MotionEvent.ACTION_MOVE, 0.6f * height);

		// Above the finger the opening shows what lies behind; beside it the lock screen stays.
		final Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The pixel checks depend on the native graphics mode on this test; otherwise the bitmap
		// stays blank.
		view.onDraw(new Canvas(frame));
		assertEquals(0, Color.alpha(frame.getPixel(width / 2, (int) (0.3f * height))));
		assertEquals(255, Color.alpha(frame.getPixel(width / 20, (int) (0.3f * height))));

		touch(view, MotionEvent.ACTION_UP, 0.9f * height);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aZipperNotDraggedToTheBottomStaysLocked() {
		final lockScreen2 activity = start();
		final MaskView view = maskView(activity);
		final int height = view.getHeight();
		// Truncated to whole pixels. For example, with a height of 800 the offset is 16, so a
		// finger at 400 puts the pull's top at 384.
		final float pullOffset = (int) (height * 0.02f);

		touch(view, MotionEvent.ACTION_DOWN, 0.1f * height);
		touch(view, MotionEvent.ACTION_MOVE, 0.5f * height);
		assertEquals(0.5f * height - pullOffset, frame(view).pullTop(), 0.01f);
		touch(view, MotionEvent.ACTION_UP, 0.7f * height);
		assertFalse(activity.isFinishing());
		// After a release short of the bottom, the pull returns to its starting top of
		// -pullOffset.
		assertEquals(-pullOffset, frame(view).pullTop(), 0.01f);

		// A press below the top 35% does not take the zipper.
		touch(view, MotionEvent.ACTION_DOWN, 0.5f * height);
		touch(view, MotionEvent.ACTION_MOVE, 0.9f * height);
		touch(view, MotionEvent.ACTION_UP, 0.9f * height);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void onlyTheNewestLockScreenStaysAlive() {
		final lockScreen2 first = start();
		final ActivityController<lockScreen2> second = Robolectric.buildActivity(lockScreen2.class).setup();
		// Building a second lock screen finishes the first, and GetInstance() then returns the
		// newer one until it is destroyed.
		assertTrue(first.isFinishing());
		assertSame(second.get(), lockScreen2.GetInstance());
		second.destroy();
		assertNull(lockScreen2.GetInstance());
	}

	@Test
	public void theBackKeyLeavesTheLockScreenOpen() {
		final lockScreen2 activity = start();
		// Both the down and up events are sent, so neither key handler can finish the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aFrameShowsTheClockAndTheDateThatAreOn() {
		final SimpleDateFormat time = new SimpleDateFormat("HH:mm"), date = new SimpleDateFormat("d.M.yy");
		final Date now = new Date();
		// Fresh preferences hold neither "time" nor "date", so a frame draws no text.
		assertEquals(List.of(), frame(maskView(start())).texts);

		preferences().edit().putBoolean("time", true).commit();
		final List<String> timeOnly = frame(maskView(start())).texts;
		// With the clock on, each string is drawn twice; with the date also on, the date pair
		// comes first.
		assertEquals(List.of(time.format(now), time.format(now)), timeOnly);

		preferences().edit().putBoolean("date", true).commit();
		assertEquals(List.of(date.format(now), date.format(now), time.format(now), time.format(now)),
				frame(maskView(start())).texts);
	}

	@Test
	public void leavesFallAPixelAndTurnADegreeAFrameAndFollowTheFinger() {
		final MaskView view = maskView(start());
		// The first frame is drawn before reading so that `before` is taken from an already-drawn
		// state; each later onDraw advances the leaves one step.
		frame(view);
		final float[] before = leaf(view);
		frame(view);
		final float[] after = leaf(view);
		assertEquals(before[0], after[0], 0.01f);
		assertEquals(before[1] + 1, after[1], 0.01f);
		assertEquals(before[2] + 1, after[2], 0.01f);

		// However far the finger moves sideways, a leaf drifts one pixel a frame with it.
		touch(view, MotionEvent.ACTION_DOWN, 100, 0.5f * view.getHeight());
		touch(view, MotionEvent.ACTION_MOVE, 150, 0.5f * view.getHeight());
		frame(view);
		assertEquals(after[0] + 1, leaf(view)[0], 0.01f);

		// Past the bottom, a leaf starts again a sixth of the height above the top.
		float y = leaf(view)[1];
		// Frames are drawn until the leaf's top stops growing, which marks the wrap past the
		// bottom.
		while (leaf(view)[1] >= y) {
			y = leaf(view)[1];
			frame(view);
		}
		assertTrue(y > view.getHeight());
		// Integer division: a height of 480 gives -80 + 1 = -79.
		assertEquals(-view.getHeight() / 6 + 1, leaf(view)[1], 0.01f);
	}

	@Test
	public void theOptionsMenuHoldsTheHandledSettingsItem() {
		final lockScreen2 activity = start();
		final Menu menu = new RoboMenu(activity);
		// onCreateOptionsMenu must return true for the menu to be shown, and selecting
		// action_settings must report the item as handled.
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
	}

	@Test
	public void adsResumeAndPauseWithTheLockScreen() {
		final ActivityController<lockScreen2> controller = Robolectric.buildActivity(lockScreen2.class).setup();
		// By the end of setup() the activity has passed onResume, which hands itself to AdColony;
		// pause() must clear it again.
		assertSame(controller.get(), AdColony.resumed);
		controller.pause();
		assertNull(AdColony.resumed);
	}

	private static lockScreen2 start() {
		return Robolectric.buildActivity(lockScreen2.class).setup().get();
	}

	private static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static MaskView maskView(final lockScreen2 activity) {
		// Assumes MaskView is lockLayout's first child; any other view there makes this cast
		// throw.
		return (MaskView) ((RelativeLayout) activity.findViewById(R.id.lockLayout)).getChildAt(0);
	}

	private static void touch(final MaskView view, final int action, final float y) {
		touch(view, action, view.getWidth() / 2f, y);
	}

	private static void touch(final MaskView view, final int action, final float x, final float y) {
		// Event and down times of 0 and no meta state are enough, since the view reads only the
		// action and position.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** The first leaf's top-left corner and angle, read back from matrix1. */
	private static float[] leaf(final MaskView view) {
		// Integer divisions. Mapping this point and subtracting it again gives the leaf's corner
		// only when matrix1 turns the leaf about this point.
		final int dx = view.getWidth() / 23, dy = view.getHeight() / 11;
		final float[] pivot = {dx, dy}, values = new float[9];
		view.matrix1.mapPoints(pivot);
		view.matrix1.getValues(values);
		// atan2(skewY, scaleX) is atan2(sin, cos) of the rotation. For example, 30° gives
		// atan2(0.5, 0.866) = 30, and uniform scaling does not change the result.
		return new float[] {pivot[0] - dx, pivot[1] - dy,
				(float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]))};
	}

	private static FrameCanvas frame(final MaskView view) {
		final FrameCanvas canvas = new FrameCanvas();
		view.onDraw(canvas);
		return canvas;
	}

	/** Records the texts a frame draws and where it puts the zipper pull, its first positioned bitmap. */
	private static class FrameCanvas extends Canvas {
		final List<String> texts = new ArrayList<>();
		final List<Float> bitmapTops = new ArrayList<>();

		@Override
		public void drawText(final String text, final float x, final float y, final Paint paint) {
			texts.add(text);
		}

		@Override
		public void drawBitmap(final Bitmap bitmap, final float left, final float top, final Paint paint) {
			bitmapTops.add(top);
		}

		float pullTop() {
			// Throws IndexOutOfBoundsException if the frame drew no positioned bitmap.
			return bitmapTops.get(0);
		}
	}
}

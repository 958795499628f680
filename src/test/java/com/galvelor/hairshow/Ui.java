/*
 * Static helpers that let the screen tests act as a user: start an activity, type and click by id,
 * read text, tap in the last popup, drag a finger, seed a sign-in, answer a camera request and run
 * a started service. They act on views directly and through Robolectric shadows, so a test calls
 * them only after the screen has been set up.
 */
package com.galvelor.hairshow;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galvelor.hairshow.util.UtilTool;

/** What a user does on a screen, for the tests. */
public class Ui {

	public static <T extends Activity> T start(Class<T> screen) {
		// setup runs create, start and resume, so the screen is showing and has begun its first
		// requests by the time this returns.
		return Robolectric.buildActivity(screen).setup().get();
	}

	/**
	 * The text is set in one step, with no key events, and the view must be a TextView or the cast
	 * throws.
	 */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		// findViewById returns null for an id that is not in the screen's layout, and then this
		// throws NullPointerException.
		activity.findViewById(id).performClick();
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setClass points the intent at this screen whatever component it named before, so an
		// intent caught from another screen can be replayed with its extras.
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the view with this id in the popup window shown last. */
	public static void clickInPopup(int id) {
		// The popup is the one shown last anywhere in the application, so it must be called right
		// after the screen has opened it.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** Drags a finger over the view through these heights: down at the first, up at the last. */
	public static void drag(View view, int... ys) {
		// Every event has the same down time t. Moves are 10 ms apart at x 100, and up comes at t
		// + 100; for example, drag(v, 500, 300) sends a down at 500, a move at 300 and an up at
		// 300.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int i = 1; i < ys.length; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
	}

	/** Scrolls to the bottom of a scroll view as a finger does, so a screen watching it loads more. */
	public static void dragToBottom(ScrollView scroll) {
		// scrollTo the child's measured height puts the view at its bottom, and the single move
		// event lets a touch listener on the scroll view notice that and load more.
		scroll.fullScroll(View.FOCUS_DOWN);
		scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
		long t = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10, 0));
	}

	/** Signs in as a seeded user, as Login leaves it. */
	public static void signIn(String uid, String name) {
		// Login state 1 and the stored user are what the screens read. The caller picks the uid
		// and name, while the location fields are always the same.
		UtilTool.setLogin(RuntimeEnvironment.getApplication(), 1);
		UtilTool.setUserInfo(RuntimeEnvironment.getApplication(), "上海 上海市 浦东新区", "上海", "上海市", "浦东新区", uid, "", name,
				"0", "", "", "0");
	}

	/** Chooses 拍照 in the open SelectPicPopupWindow and lets the camera return a small picture. */
	public static void takePhoto(Activity activity) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo)
				.performClick();
		// The photo click makes the activity start the camera for a result, and that intent's
		// EXTRA_OUTPUT uri is the file the picture must be written to.
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The parent directories are created because the app's output folder may not exist yet.
		file.getParentFile().mkdirs();
		// A 40 by 40 blue PNG is written as the photo, small but a valid image for the app to
		// load.
		Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The result is OK with null data, as a camera returns when it has written to
		// EXTRA_OUTPUT.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Runs the service that the app started last, as the system would. */
	public static void runStartedService(Class<? extends Service> service) throws Exception {
		// The app may start the service from background work, so this waits until one is queued
		// and then takes it off the queue, which lets a later call see the next one.
		ServerRule.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// This runs onCreate and then onStartCommand with flags 0 and start id 1.
		Robolectric.buildService(service, intent).create().startCommand(0, 1);
	}
}

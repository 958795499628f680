/*
 * Drives the app from its manifest's launcher through to the first real screen, then prints what
 * is visible and renders it. The order is fixed: warm the native image code, launch, follow the
 * started intent, start the current tab's screen, give background work a few seconds, then print
 * and draw. The picture is put together by hand, because the tab's screen and the dialog each have
 * their own window. The shell is drawn first, then the tab inside its tabcontent frame, then the
 * menu button again on top, and last the dialog over a dim layer.
 */
package com.galvelor.hairshow;

import static com.galvelor.hairshow.ServerRule.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start (README): runs the app in its host, Robolectric, against the stand-in server. It
 * launches the manifest's launcher activity, follows it to the screen it opens, prints the texts
 * that screen shows and writes its picture to target/start.png. Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void start() throws Exception {
		// Native graphics start on the main thread, before the app's picture threads use them
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		// A one-pixel PNG encode and a file decode run on the test thread here, so the native
		// image code is loaded before any background thread of the app uses it.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		android.graphics.BitmapFactory.decodeFile(new File("stubs/server/img/red.png").getPath());
		Context context = RuntimeEnvironment.getApplication();
		// The launcher is looked up from the manifest, so the run follows whatever activity the
		// app declares.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity first = (Activity) Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class), launcher).setup().get();
		// The first screen finishes after its delay, and only then does its started intent exist.
		waitUntil(first::isFinishing);
		Intent next = shadowOf(first).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		// Robolectric's TabHost does not start a tab's screen: the start does, for the current tab
		Activity tab = null;
		if (screen instanceof TabActivity) {
			// The tab content intent is built into an activity of its own here, because the
			// shell's TabHost does not start it.
			Intent content = shadowOf(shadowOf(((TabActivity) screen).getTabHost()).getCurrentTabSpec()).getContentAsIntent();
			tab = Robolectric.buildActivity(Class.forName(content.getComponent().getClassName())
					.asSubclass(Activity.class), content).setup().get();
		}
		// The screen's requests and pictures arrive within a few seconds
		for (int i = 0; i < 60; i++) {
			waitUntil(() -> true);
			Thread.sleep(50);
		}
		// Only the latest dialog is printed and drawn, and only while it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();

		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		print(screen.getWindow().getDecorView());
		if (tab != null) {
			System.out.println("== tab: " + tab.getClass().getSimpleName() + " ==");
			print(tab.getWindow().getDecorView());
		}
		View top = null;
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog ==");
			top = dialog.getWindow().getDecorView();
			print(top);
		}
		View decor = screen.getWindow().getDecorView();
		// 720 by 1280 pixels is the configured 360 by 640 dp at xhdpi, which is 2 pixels per dp.
		int w = 720, h = 1280;
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
		Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		// The shell is drawn first; its tabcontent frame is empty in this picture, since the tab's
		// screen lives in its own window.
		decor.draw(canvas);
		if (tab != null) {
			View frame = screen.findViewById(android.R.id.tabcontent);
			int[] at = new int[2];
			// The frame's position in the window is where the tab is drawn, and the tab is laid
			// out at the frame's exact size, so it fills the frame and nothing outside it.
			frame.getLocationInWindow(at);
			View content = tab.getWindow().getDecorView();
			content.measure(View.MeasureSpec.makeMeasureSpec(frame.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(frame.getHeight(), View.MeasureSpec.EXACTLY));
			content.layout(0, 0, frame.getWidth(), frame.getHeight());
			canvas.save();
			canvas.translate(at[0], at[1]);
			content.draw(canvas);
			canvas.restore();
			// the shell's menu button lies over the tab
			View menu = (View) screen.findViewById(R.id.tab_dianji).getParent();
			menu.getLocationInWindow(at);
			canvas.save();
			canvas.translate(at[0], at[1]);
			menu.draw(canvas);
			canvas.restore();
		}
		if (top != null) {
			// The dialog gets at most 90% of the width (648 px) and the full height, then it is
			// centered over translucent black. For example, a 648 by 400 dialog lands at (36,
			// 440).
			top.measure(View.MeasureSpec.makeMeasureSpec(w * 9 / 10, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
			top.layout(0, 0, top.getMeasuredWidth(), top.getMeasuredHeight());
			canvas.drawColor(0x99000000);
			canvas.translate((w - top.getMeasuredWidth()) / 2f, (h - top.getMeasuredHeight()) / 2f);
			top.draw(canvas);
		}
		File file = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== picture: " + file.getAbsolutePath() + " ==");
	}

	private static void print(View view) {
		// Hidden views are skipped along with all their children; non-empty TextView texts are
		// printed depth first, in layout order.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}

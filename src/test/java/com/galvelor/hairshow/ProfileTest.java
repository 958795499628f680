/*
 * Robolectric tests for the profile screen Personal: month rows each holding a grid of photos,
 * paging at the bottom, the owner's view with delete buttons, and scores given through the detail
 * screen fed back into the cells. Helpers find the month ListView, count photos across its
 * laid-out rows, and reach cells of the first month's grid. Tests open the screen with a uid and a
 * flag, then poll with waitUntil until the server's replies have landed.
 */
package com.galvelor.hairshow;

import static com.galvelor.hairshow.ServerRule.waitUntil;
import static com.galvelor.hairshow.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

/** A user's profile page: photos by month, my own page, deleting and rating photos there. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Rule
	public ServerRule rule = new ServerRule();

	private Personal open(String uid, int flag) throws Exception {
		Personal personal = start(Personal.class, new Intent().putExtra("uid", uid).putExtra("flag", flag));
		// Waits for at least one photo in a laid-out grid, so every test starts from a loaded
		// first page.
		waitUntil(() -> photos(personal) > 0);
		return personal;
	}

	private static ListView months(Personal personal) {
		return (ListView) personal.findViewById(R.id.personal_listview);
	}

	private static int photos(Personal personal) {
		int n = 0;
		// Only month rows the ListView has laid out as children are counted, so photos in rows not
		// on screen are left out.
		ListView months = months(personal);
		for (int i = 0; i < months.getChildCount(); i++)
			n += ((GridView) months.getChildAt(i).findViewById(R.id.personal_list_item_grid)).getAdapter().getCount();
		return n;
	}

	private static GridView firstMonth(Personal personal) {
		return (GridView) months(personal).getChildAt(0).findViewById(R.id.personal_list_item_grid);
	}

	private static View photo(Personal personal, int i) {
		return firstMonth(personal).getChildAt(i);
	}

	private static String firstEid(Personal personal) {
		return ((com.galvelor.hairshow.vo.PengData) firstMonth(personal).getAdapter().getItem(0)).getEid();
	}

	@Test
	public void profileGroupsPhotosByMonthAndLoadsMoreAtTheBottom() throws Exception {
		Personal personal = open("1", 0);
		assertEquals("小美", text(personal, R.id.personal_title));
		// The first page holds ten photos split over two months.
		assertEquals(10, photos(personal));
		assertEquals(2, months(personal).getChildCount());
		rule.offline(); // a load that fails can be tried again
		// Offline, the load at the bottom fails; the spinner hiding shows it ended, and the next
		// drag online retries it and brings the total to 12.
		dragToBottom((ScrollView) personal.findViewById(R.id.personal_scroll));
		waitUntil(() -> personal.findViewById(R.id.personal_probar).getVisibility() == View.GONE);
		rule.online();
		dragToBottom((ScrollView) personal.findViewById(R.id.personal_scroll));
		waitUntil(() -> photos(personal) == 12);
	}

	@Test
	public void backKeyGivesTheResultAskedFor() throws Exception {
		Personal personal = open("1", 2);
		personal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Opened with flag 2, the back key sets result code 2.
		assertEquals(2, shadowOf(personal).getResultCode());
	}

	@Test
	public void myOwnProfileOpensTheEditor() throws Exception {
		signIn("1", "小美");
		Personal personal = open("1", 1);
		assertEquals("我的资料", text(personal, R.id.personal_title));
		click(personal, R.id.personal_shop);
		// The button with id personal_shop on one's own page starts the Person screen.
		assertEquals(Person.class.getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deleteOneOfMyPhotos() throws Exception {
		signIn("1", "小美");
		Personal personal = open("1", 1);
		String eid = firstEid(personal);
		// Taps the delete icon on the first cell and confirms the dialog's positive button.
		photo(personal, 0).findViewById(R.id.personal_grid_item_schu).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> photos(personal) == 9);
		assertNull(rule.server.store.post(eid));
		// A fresh screen reads again from the server, so its first photo must no longer be the
		// deleted one.
		assertNotEquals(eid, firstEid(open("1", 1)));
	}

	private static void delete(Personal personal, int i) {
		// Uses cell i of the grid as it currently stands, so indexes shift once an earlier delete
		// has been shown.
		photo(personal, i).findViewById(R.id.personal_grid_item_schu).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void deleteTwoOfMyPhotosQuickly() throws Exception {
		signIn("1", "小美");
		Personal personal = open("1", 1);
		String first = firstEid(personal);
		String third = ((com.galvelor.hairshow.vo.PengData) firstMonth(personal).getAdapter().getItem(2)).getEid();
		delete(personal, 0);
		// Runs main-looper tasks one at a time until the spinner shows, so the confirmation runs
		// but not the reply handling that follows.
		while (personal.findViewById(R.id.personal_probar).getVisibility() != View.VISIBLE)
			shadowOf(Looper.getMainLooper()).runOneTask(); // the confirmation only
		// Polls the store until the server has really removed the first photo.
		while (rule.server.store.post(first) != null)
			Thread.sleep(20);
		Thread.sleep(300); // the first reply waits on the screen's queue while the second photo is deleted
		// The grid has not redrawn yet, so cell 1 is still the originally second photo.
		delete(personal, 1);
		waitUntil(() -> photos(personal) == 8);
		// With the first two photos gone, the original third photo is now first; 10 − 2 = 8
		// remain.
		assertEquals(third, firstEid(personal));
	}

	// PengComment opened from a photo (flag 30), rated, then left with its back button
	private void rate(Personal personal, int cell, int pop) throws Exception {
		photo(personal, cell).findViewById(R.id.personal_grid_item_img).performClick();
		// The profile's launch is only recorded, so the detail screen is started by hand with that
		// intent.
		Intent open = shadowOf(personal).getNextStartedActivityForResult().intent;
		PengComment detail = start(PengComment.class, open);
		waitUntil(() -> !text(detail, R.id.pengcomment_title).equals(""));
		// Clearing toasts keeps a toast from an earlier rating from passing the wait below.
		org.robolectric.shadows.ShadowToast.reset();
		click(detail, R.id.pengcomment_dafen);
		clickInPopup(pop);
		waitUntil(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).endsWith("个赞！"));
		click(detail, R.id.pengcomment_back);
		// Hands the detail's result back to the profile by hand, as the real round trip does not
		// happen here.
		shadowOf(personal).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// Lets the profile handle that result before the caller reads the cells.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void ratingPhotosFromAProfileUpdatesTheirCellsAndTheTotal() throws Exception {
		signIn("7", "可可");
		Personal personal = open("1", 0);
		// The profile's total is read before any rating so the later checks can add to it.
		int total = Integer.parseInt(text(personal, R.id.personal_redu));
		int first = Integer.parseInt(((TextView) photo(personal, 0).findViewById(R.id.personal_grid_item_fen)).getText().toString());
		rate(personal, 0, R.id.pop_dafen5);
		assertEquals(String.valueOf(first + 5),
				((TextView) photo(personal, 0).findViewById(R.id.personal_grid_item_fen)).getText().toString());
		// Five points on one cell raise both that cell and the total by 5.
		assertEquals(String.valueOf(total + 5), text(personal, R.id.personal_redu));
		rate(personal, 1, R.id.pop_dafen2);
		// The second rating adds 2, so the total is 5 + 2 = 7 above where it started.
		assertEquals(String.valueOf(total + 7), text(personal, R.id.personal_redu));
	}
}

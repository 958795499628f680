/*
 * Robolectric tests for the post detail screen, the raters list and the full-picture viewer, run
 * against the server that ServerRule starts for each test. Each test starts an activity, drives
 * its views through the Ui helpers and polls with waitUntil until background loads land on the
 * main looper. The server's store is read both to seed data and to check what the app wrote back.
 * ServerRule's offline and online switch the proxy port, which lets a test make one load fail and
 * then retry it.
 */
package com.galvelor.hairshow;

import static com.galvelor.hairshow.ServerRule.waitUntil;
import static com.galvelor.hairshow.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import com.galvelor.hairshow.view.PullToRefreshView;

import stubserver.Store;

/** A friend-circle post: its detail with raters and comments, the full picture, the raters list. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

	@Rule
	public ServerRule rule = new ServerRule();

	private PengComment open(String eid) throws Exception {
		// Flag 20 and the post id are the extras this screen reads; the flag is passed as is.
		PengComment detail = start(PengComment.class, new Intent().putExtra("flag", 20).putExtra("eid", eid));
		// The title only matches once the detail request has come back, so later checks see a
		// loaded screen.
		waitUntil(() -> text(detail, R.id.pengcomment_title).equals(rule.server.store.post(eid).title));
		return detail;
	}

	private int comments(PengComment detail) {
		ListView list = (ListView) detail.findViewById(R.id.pengcomment_list);
		// Before the first comment page arrives the list has no adapter, which counts here as zero
		// rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	@Test
	public void detailShowsHeaderRatersAndCommentsWithMoreAtTheBottom() throws Exception {
		// Twelve comments guarantee more than one page; the first page shows ten, as the next
		// checks show.
		for (int i = 0; i < 12; i++)
			rule.server.store.comment("503", "", "2", "第" + i + "条", null, rule.server.store.now());
		PengComment detail = open("503");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.pengcomment_more).getVisibility());
		waitUntil(() -> comments(detail) == 10);
		rule.offline(); // a load that fails keeps the list and can be tried again
		// Dragging to the bottom while offline starts a load that must fail, and the spinner
		// hiding proves the failure path ended and left the ten rows.
		dragToBottom((ScrollView) detail.findViewById(R.id.pengcomment_scroll));
		waitUntil(() -> detail.findViewById(R.id.pengcomment_progressBar).getVisibility() == View.GONE);
		rule.online();
		dragToBottom((ScrollView) detail.findViewById(R.id.pengcomment_scroll));
		// The second drag, now online, fetches the remaining two: 10 + 2 = 12.
		waitUntil(() -> comments(detail) == 12);
	}

	@Test
	public void commentAndReplyNeedText() throws Exception {
		signIn("4", "琳达");
		PengComment detail = open("501");
		// Post 501 starts with three comments, so the new one is the fourth, read back at index 3.
		waitUntil(() -> comments(detail) == 3);
		click(detail, R.id.pengcomment_send);
		assertEquals("评论不能为空哦", ShadowToast.getTextOfLatestToast());

		type(detail, R.id.pengcomment_comment, "真好看");
		click(detail, R.id.pengcomment_send);
		waitUntil(() -> comments(detail) == 4);
		assertEquals("真好看", rule.server.store.thread("501").get(3).content);

		ListView list = (ListView) detail.findViewById(R.id.pengcomment_list);
		// Tapping the first comment fills the input with a reply prefix instead of sending
		// anything.
		list.performItemClick(null, 0, 0);
		assertEquals("@回复阿花：", text(detail, R.id.pengcomment_comment));
		click(detail, R.id.pengcomment_send);
		// Sending only the prefix counts as empty and gives the reply-specific toast instead of
		// posting.
		assertEquals("回复评论不能为空哦", ShadowToast.getTextOfLatestToast());
		type(detail, R.id.pengcomment_comment, "@回复阿花：同款");
		click(detail, R.id.pengcomment_send);
		waitUntil(() -> comments(detail) == 5);
		// The reply is the fifth stored entry, and the check is its replyTo of "0".
		assertEquals("0", rule.server.store.thread("501").get(4).replyTo);
	}

	@Test
	public void ratingNeedsSignInThenCounts() throws Exception {
		PengComment detail = open("502");
		click(detail, R.id.pengcomment_dafen);
		// Without a session the rate button starts Login instead of opening the score popup.
		assertEquals(Login.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		signIn("6", "可可");
		int before = rule.server.store.integralTotal("502");
		click(detail, R.id.pengcomment_dafen);
		clickInPopup(R.id.pop_dafen3);
		waitUntil(() -> "+3个赞！".equals(ShadowToast.getTextOfLatestToast()));
		// The popup's third choice adds exactly 3 to the post's stored total.
		assertEquals(before + 3, rule.server.store.integralTotal("502"));
	}

	@Test
	public void scoreGivenOnTheFullPictureAfterSigningInSurvivesTheBackKey() throws Exception {
		PengComment detail = open("502");
		click(detail, R.id.pengcomment_img);
		// Robolectric records the viewer launch without running it, so the same intent is used to
		// start the viewer by hand.
		Intent full = shadowOf(detail).getNextStartedActivityForResult().intent;
		ViewPagerActivity viewer = start(ViewPagerActivity.class, full);
		click(viewer, R.id.penginfo_dafen);
		// As on the detail screen, rating before signing in sends the user to Login.
		assertEquals(Login.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
		signIn("6", "可可");
		click(viewer, R.id.penginfo_dafen);
		clickInPopup(R.id.pop_dafen4);
		waitUntil(() -> "+4个赞！".equals(ShadowToast.getTextOfLatestToast()));
		// The back key sets the result: the score given (4), a rated flag, and the post data whose
		// rater list ends with the user who just rated.
		viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent result = shadowOf(viewer).getResultIntent();
		assertEquals(4, result.getIntExtra("integral", 0));
		assertEquals(true, result.getBooleanExtra("bdafen", false));
		// Takes the last rater in the returned list, where the new rating from user 6 is expected.
		assertEquals("6", ((com.galvelor.hairshow.vo.PengData) result.getSerializableExtra("pd")).getList()
				.get(((com.galvelor.hairshow.vo.PengData) result.getSerializableExtra("pd")).getList().size() - 1).getUid());
	}

	@Test
	public void everyoneWhoRatedIsListed() throws Exception {
		PengRate rate = start(PengRate.class, new Intent().putExtra("eid", "503"));
		ListView list = (ListView) rate.findViewById(R.id.pengrate_list);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(rule.server.store.ratings("503").size(), list.getAdapter().getCount());
		// Row 0 of the list must be the user behind the last entry of the store's rating list for
		// the post.
		Store.User first = rule.server.store.user(rule.server.store.ratings("503").get(rule.server.store.ratings("503").size() - 1).uid);
		assertNotNull(first);
		assertEquals(first.name, ((com.galvelor.hairshow.vo.PengData) list.getAdapter().getItem(0)).getUsername());
	}

	@Test
	public void ratersStayWhenARefreshOrMoreFails() throws Exception {
		PengRate rate = start(PengRate.class, new Intent().putExtra("eid", "503"));
		ListView list = (ListView) rate.findViewById(R.id.pengrate_list);
		waitUntil(() -> list.getAdapter() != null);
		PullToRefreshView pull = (PullToRefreshView) rate.findViewById(R.id.pengrate_pull_refresh_view);
		rule.offline();
		// A downward drag from y 100 to 400 pulls the header and starts a refresh, which fails
		// offline.
		drag(pull, 100, 130, 200, 300, 400);
		assertEquals(View.VISIBLE, pull.findViewById(R.id.refresh_header_probar).getVisibility());
		waitUntil(() -> pull.findViewById(R.id.refresh_header_probar).getVisibility() == View.GONE);
		// The list is moved to its last row and the looper idled so that the upward drag is taken
		// as a pull on the footer.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(pull, 400, 370, 300, 200, 100);
		assertEquals(View.VISIBLE, pull.findViewById(R.id.refresh_footer_probar).getVisibility());
		waitUntil(() -> pull.findViewById(R.id.refresh_footer_probar).getVisibility() == View.GONE);
		// A failed further page leaves the page counter at 1, so the next attempt asks for the
		// same page again.
		assertEquals(1, rate.page);
		// Rows stay clickable after both failures and open the rater's profile.
		list.performItemClick(null, 0, 0);
		assertEquals(Personal.class.getName(), shadowOf(rate).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void moreRatersLoadOffTheMainThread() throws Exception {
		PengRate rate = start(PengRate.class, new Intent().putExtra("eid", "503"));
		waitUntil(() -> ((ListView) rate.findViewById(R.id.pengrate_list)).getAdapter() != null);
		Thread main = Thread.currentThread();
		String[] mainStack = { null };
		// Port 0 picks a free port; the accepting thread reads each request line and, on the one
		// for page 2, records the main thread's stack before closing the connection.
		ServerSocket silent = new ServerSocket(0); // takes the request and answers once the main thread is looked at
		new Thread(() -> {
			try (ServerSocket s = silent) {
				// Requests for other pages are read and their connections closed unanswered until
				// the page-2 request is seen.
				while (mainStack[0] == null)
					try (Socket c = s.accept()) {
						if (new BufferedReader(new InputStreamReader(c.getInputStream())).readLine().contains("page=2"))
							mainStack[0] = Arrays.toString(main.getStackTrace());
					}
			} catch (IOException e) {
			}
		}).start();
		// Moves the proxy onto the capturing socket only after the first page has loaded from the
		// real server.
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		rate.onFooterRefresh((PullToRefreshView) rate.findViewById(R.id.pengrate_pull_refresh_view));
		waitUntil(() -> mainStack[0] != null);
		// The class name appears in the main thread's stack only if that thread was running
		// PengRate's worker code when the request arrived.
		assertFalse("the request ran on the main thread", mainStack[0].contains("PengRate$MyThread"));
	}
}

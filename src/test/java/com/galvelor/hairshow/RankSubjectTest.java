/*
 * Robolectric tests for the rank screens, the subject list, a subject web page and two list
 * adapters, each run against ServerRule's server. Screens are started with the intent extras they
 * read, then polled with waitUntil while their background loads run. Pull refreshes are driven
 * with drags on PullToRefreshView; stopping the server then shows that failed loads close their
 * spinners and keep the rows already shown. The adapter test builds rows by hand to check that a
 * recycled view drops its earlier picture.
 */
package com.galvelor.hairshow;

import static com.galvelor.hairshow.ServerRule.waitUntil;
import static com.galvelor.hairshow.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.galvelor.hairshow.adapter.RankDetailAdatper;
import com.galvelor.hairshow.adapter.SubjectAdaptor;
import com.galvelor.hairshow.asytk.ImageDownLoader;
import com.galvelor.hairshow.view.PullToRefreshView;
import com.galvelor.hairshow.vo.PengData;
import com.galvelor.hairshow.vo.RankData;
import com.galvelor.hairshow.vo.SubjectData;

/** Rank boards and their rankings, subjects and a subject page. */
@RunWith(RobolectricTestRunner.class)
public class RankSubjectTest {

	@Rule
	public ServerRule rule = new ServerRule();

	private static int count(AdapterView<?> list) {
		// An adapter not yet set counts as zero items, so polling can start before the first load.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** Whether the pull view's header (or footer) spinner shows. */
	private static boolean spinning(PullToRefreshView pull, int probar) {
		return pull.findViewById(probar).getVisibility() == View.VISIBLE;
	}

	/** Pulls the header down, lets the refresh end and checks it closed its spinner. */
	private static void refresh(PullToRefreshView pull) throws Exception {
		// A 300-pixel downward drag opens the header; the spinner must show at once and then hide
		// when the refresh ends.
		drag(pull, 200, 275, 350, 425, 500);
		assertTrue(spinning(pull, R.id.refresh_header_probar));
		waitUntil(() -> !spinning(pull, R.id.refresh_header_probar));
	}

	@Test
	public void rankBoardsForWorksAndPeople() throws Exception {
		signIn("1", "小美");
		Rank rank = start(Rank.class);
		AdapterView<?> works = (AdapterView<?>) rank.findViewById(R.id.rank_gridview_zuo);
		AdapterView<?> people = (AdapterView<?>) rank.findViewById(R.id.rank_gridview_ren);
		// Both boards wait for their three entries.
		waitUntil(() -> count(works) == 3 && count(people) == 3);
		assertEquals("本周作品榜", ((RankData) works.getAdapter().getItem(0)).getTitle());
		click(rank, R.id.rank_renqi);
		assertEquals(android.view.View.VISIBLE, rank.findViewById(R.id.rank_ren_pull_refresh_view).getVisibility());
		// Opening the third people board starts RankDetailRen with key "all".
		people.performItemClick(null, 2, 2);
		Intent open = shadowOf(rank).getNextStartedActivity();
		assertEquals(RankDetailRen.class.getName(), open.getComponent().getClassName());
		assertEquals("all", open.getStringExtra("key"));
		// A refresh that fails closes its header and keeps the board; a first load that fails hides
		// the progress bar.
		rule.server.stop();
		// With the server stopped the refresh fails, yet the next click still opens a board, so
		// the old rows stayed.
		refresh((PullToRefreshView) rank.findViewById(R.id.rank_ren_pull_refresh_view));
		people.performItemClick(null, 1, 1);
		assertEquals(RankDetailRen.class.getName(), shadowOf(rank).getNextStartedActivity().getComponent().getClassName());
		// A new Rank screen has no server to reach, and its progress bar must still end hidden.
		Rank failed = start(Rank.class);
		waitUntil(() -> failed.findViewById(R.id.rankprobar).getVisibility() == View.GONE);
	}

	@Test
	public void worksRankingShowsTheFirstLargeThenTwoToNineThenTheRest() throws Exception {
		RankDetail detail = start(RankDetail.class, new Intent().putExtra("key", "all").putExtra("title", "总作品榜"));
		AdapterView<?> upper = (AdapterView<?>) detail.findViewById(R.id.rankdetail_grid);
		AdapterView<?> lower = (AdapterView<?>) detail.findViewById(R.id.rankdetail_grid2);
		// The upper grid holds eight works and the lower grid the rest.
		waitUntil(() -> count(upper) == 8 && count(lower) > 0);
		int ninth = Integer.parseInt(((PengData) upper.getAdapter().getItem(7)).getIntegralTotal());
		// The last work of the upper grid must score at least as much as the first of the lower
		// grid, so the split keeps the ranking order.
		assertTrue(ninth >= Integer.parseInt(((PengData) lower.getAdapter().getItem(0)).getIntegralTotal()));
		upper.performItemClick(null, 0, 0);
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(PengComment.class.getName(), open.getComponent().getClassName());
		// Works opened from this ranking reach PengComment with flag 23.
		assertEquals(23, open.getIntExtra("flag", 0));
	}

	@Test
	public void peopleRankingOpensAProfile() throws Exception {
		RankDetailRen detail = start(RankDetailRen.class, new Intent().putExtra("key", "all").putExtra("title", "总人气榜"));
		ListView list = (ListView) detail.findViewById(R.id.rankdetailre_list);
		waitUntil(() -> count(list) > 0);
		RankData first = (RankData) list.getAdapter().getItem(0);
		// The server's top entry for key "all" is user 1, and tapping it opens that user's
		// profile.
		assertEquals("1", first.getUid());
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(Personal.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("uid"));
		// A refresh that fails closes its header and keeps the rows; a first load that fails hides
		// the progress bar.
		rule.server.stop();
		// As on the boards, a failed refresh leaves the rows, and the first row still opens user
		// 1.
		refresh((PullToRefreshView) detail.findViewById(R.id.rankdetailren_pull_refresh_view));
		list.performItemClick(null, 0, 0);
		assertEquals("1", shadowOf(detail).getNextStartedActivity().getStringExtra("uid"));
		RankDetailRen failed = start(RankDetailRen.class, new Intent().putExtra("key", "all").putExtra("title", "总人气榜"));
		waitUntil(() -> failed.findViewById(R.id.rankdetailreprobar).getVisibility() == View.GONE);
	}

	@Test
	public void subjectsPageThenEnd() throws Exception {
		Subject subject = start(Subject.class);
		ListView list = (ListView) subject.findViewById(R.id.subject_list);
		// The first page holds ten subjects.
		waitUntil(() -> count(list) == 10);
		subject.onFooterRefresh((PullToRefreshView) subject.findViewById(R.id.subject_pull_refresh_view));
		// The footer load brings the last two and then the end-of-data toast: 10 + 2 = 12.
		waitUntil(() -> "亲，没有更多数据哦！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, count(list));
		list.performItemClick(null, 3, 3);
		Intent open = shadowOf(subject).getNextStartedActivity();
		// A tapped subject opens with its detail URL as the url extra.
		assertEquals(((SubjectData) list.getAdapter().getItem(3)).getDetail_url(), open.getStringExtra("url"));
		// A refresh starts the paging over, so the next page is page 2 again.
		PullToRefreshView pull = (PullToRefreshView) subject.findViewById(R.id.subject_pull_refresh_view);
		refresh(pull);
		// After the refresh only the first page of ten remains.
		assertEquals(10, count(list));
		subject.onFooterRefresh(pull);
		waitUntil(() -> count(list) == 12);
		// A further page that fails closes the footer and keeps the rows.
		rule.server.stop();
		// Selecting the last row and idling puts the list at its bottom so the upward drag below
		// opens the footer.
		list.setSelection(11);
		shadowOf(Looper.getMainLooper()).idle();
		// A drag from y 200 to −100 pulls the footer up; with the server stopped its load fails.
		drag(pull, 200, 125, 50, -25, -100);
		assertTrue(spinning(pull, R.id.refresh_footer_probar));
		waitUntil(() -> !spinning(pull, R.id.refresh_footer_probar));
		list.performItemClick(null, 3, 3);
		assertEquals(((SubjectData) list.getAdapter().getItem(3)).getDetail_url(), shadowOf(subject).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void recycledRowsDropTheirEarlierPicture() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Two URLs: red is a plain picture and late the teal picture with a ?late query.
		String red = stubserver.Store.img("red.png"), late = stubserver.Store.img("teal.png") + "?late";
		ListView rows = new ListView(activity);
		SubjectAdaptor subjects = new SubjectAdaptor(activity, Arrays.asList(new SubjectData("1", "a", "1", "", red, "", ""),
				new SubjectData("2", "b", "1", "", "", "", "")), rows, new Button(activity));
		// Row 0's view, built with the red picture, is reused for row 1, which has none, and must
		// end with an empty tag.
		assertEquals("", subjects.getView(1, subjects.getView(0, null, rows), rows).findViewById(R.id.subject_list_image).getTag());
		// A grid cell reused before its picture arrives does not take that picture.
		RankDetailAdatper cells = new RankDetailAdatper(activity, Arrays.asList(new PengData("1", "a", "", late, late, "9"),
				new PengData("2", "b", "", "", "", "8")), 2);
		GridView grid = new GridView(activity);
		// Cell 0's view starts loading the late picture and is then reused for cell 1, which has
		// no picture.
		ImageView img = (ImageView) cells.getView(1, cells.getView(0, null, grid), grid).findViewById(R.id.rankdetail_grid_item_img);
		ImageDownLoader loader = new ImageDownLoader(activity);
		// The loader's cache key is the URL with every non-word character removed, as computed
		// here.
		waitUntil(() -> loader.showCacheBitmap(late.replaceAll("[^\\w]", "")) != null);
		// The sleep and idle let a delivery of the downloaded picture reach the main looper before
		// the check.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// The reused cell must not show the bitmap that was downloaded for its earlier row.
		assertNotSame(loader.showCacheBitmap(late.replaceAll("[^\\w]", "")), ((BitmapDrawable) img.getDrawable()).getBitmap());
	}

	@Test
	public void subjectPageLoadsAndShares() throws Exception {
		String url = "http://app.api.service-a.example/hairstyle/index.php?a=zhuanti_show&id=38";
		SubjectWeb web = start(SubjectWeb.class, new Intent().putExtra("url", url).putExtra("title", "夏日清爽短发合集")
				.putExtra("imgurl", stubserver.Store.img("red.png")));
		// The web view loads exactly the url extra.
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.subject_webView)).getLastLoadedUrl());
		click(web, R.id.webview_subject_back);
		// The share is sent wrapped: the inner intent is carried in EXTRA_INTENT, and its text
		// holds the subject title.
		Intent send = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("夏日清爽短发合集"));
	}
}

package com.galvelor.hairshow;

import static com.galvelor.hairshow.ServerRule.waitUntil;
import static com.galvelor.hairshow.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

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
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	@Test
	public void rankBoardsForWorksAndPeople() throws Exception {
		signIn("1", "小美");
		Rank rank = start(Rank.class);
		AdapterView<?> works = (AdapterView<?>) rank.findViewById(R.id.rank_gridview_zuo);
		AdapterView<?> people = (AdapterView<?>) rank.findViewById(R.id.rank_gridview_ren);
		waitUntil(() -> count(works) == 3 && count(people) == 3);
		assertEquals("本周作品榜", ((RankData) works.getAdapter().getItem(0)).getTitle());
		click(rank, R.id.rank_renqi);
		assertEquals(android.view.View.VISIBLE, rank.findViewById(R.id.rank_ren_pull_refresh_view).getVisibility());
		people.performItemClick(null, 2, 2);
		Intent open = shadowOf(rank).getNextStartedActivity();
		assertEquals(RankDetailRen.class.getName(), open.getComponent().getClassName());
		assertEquals("all", open.getStringExtra("key"));
	}

	@Test
	public void worksRankingShowsTheFirstLargeThenTwoToNineThenTheRest() throws Exception {
		RankDetail detail = start(RankDetail.class, new Intent().putExtra("key", "all").putExtra("title", "总作品榜"));
		AdapterView<?> upper = (AdapterView<?>) detail.findViewById(R.id.rankdetail_grid);
		AdapterView<?> lower = (AdapterView<?>) detail.findViewById(R.id.rankdetail_grid2);
		waitUntil(() -> count(upper) == 8 && count(lower) > 0);
		int ninth = Integer.parseInt(((PengData) upper.getAdapter().getItem(7)).getIntegralTotal());
		assertTrue(ninth >= Integer.parseInt(((PengData) lower.getAdapter().getItem(0)).getIntegralTotal()));
		upper.performItemClick(null, 0, 0);
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(PengComment.class.getName(), open.getComponent().getClassName());
		assertEquals(23, open.getIntExtra("flag", 0));
	}

	@Test
	public void peopleRankingOpensAProfile() throws Exception {
		RankDetailRen detail = start(RankDetailRen.class, new Intent().putExtra("key", "all").putExtra("title", "总人气榜"));
		ListView list = (ListView) detail.findViewById(R.id.rankdetailre_list);
		waitUntil(() -> count(list) > 0);
		RankData first = (RankData) list.getAdapter().getItem(0);
		assertEquals("1", first.getUid());
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(Personal.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("uid"));
	}

	@Test
	public void subjectsPageThenEnd() throws Exception {
		Subject subject = start(Subject.class);
		ListView list = (ListView) subject.findViewById(R.id.subject_list);
		waitUntil(() -> count(list) == 10);
		subject.onFooterRefresh((PullToRefreshView) subject.findViewById(R.id.subject_pull_refresh_view));
		waitUntil(() -> "亲，没有更多数据哦！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, count(list));
		list.performItemClick(null, 3, 3);
		Intent open = shadowOf(subject).getNextStartedActivity();
		assertEquals(((SubjectData) list.getAdapter().getItem(3)).getDetail_url(), open.getStringExtra("url"));
	}

	@Test
	public void subjectPageLoadsAndShares() throws Exception {
		String url = "http://app.api.service-a.example/hairstyle/index.php?a=zhuanti_show&id=38";
		SubjectWeb web = start(SubjectWeb.class, new Intent().putExtra("url", url).putExtra("title", "夏日清爽短发合集")
				.putExtra("imgurl", stubserver.Store.img("red.png")));
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.subject_webView)).getLastLoadedUrl());
		click(web, R.id.webview_subject_back);
		Intent send = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("夏日清爽短发合集"));
	}
}

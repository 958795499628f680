/*
 * Calls DataService's parsers and HttpPostUtil's posts with URLs built the way the screens build
 * them, all answered by the ServerRule store. url adds the cookie fields and the current uid to a
 * query and signs the joined text plus appKey; rate builds the unsigned rating URL; signIn stores
 * the user whose uid the cookie then carries. Several tests post and then read back, so signIn has
 * to come before the URLs that need its uid, and a post has to come before the read that checks
 * it.
 */
package com.galvelor.hairshow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.galvelor.hairshow.ServerRule;
import com.galvelor.hairshow.vo.IntegralData;
import com.galvelor.hairshow.vo.PengData;
import com.galvelor.hairshow.vo.PersonalData;
import com.galvelor.hairshow.vo.SeeHairInfo;

/** DataService's parsers, called with the URLs the screens build, fed by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {

	@Rule
	public ServerRule rule = new ServerRule();
	private final Context context = RuntimeEnvironment.getApplication();

	// As the screens build it: query, appCookie, then the sign over both plus appKey.
	private String url(String query) {
		String str = query + cookie();
		// The cookie is added before signing, so the sign covers it. Spaces become %20 only after
		// signing, so the sign is over the raw text.
		return (HttpUrl.common + str + "&sign=" + UtilTool.encryptionUrl(str + HttpUrl.appKey)).replaceAll(" ", "%20");
	}

	private String cookie() {
		// The uid is read each time this is called, so a URL built after signIn carries the new
		// user.
		return HttpUrl.appcookie1 + HttpUrl.appcookie2 + HttpUrl.appcookie3 + HttpUrl.appcookie4 + HttpUrl.appcookie5
				+ HttpUrl.appcookie6 + UtilTool.getUserInfo(context).getUid();
	}

	// As PengAdapter rates: the full dafen URL, unsigned.
	private String rate(String eid, int integral) {
		// GetIntegralTotal sends this unsigned URL, and its reply is then read through JsonRespon.
		return HttpPostUtil.GetIntegralTotal((HttpUrl.dafen + eid + "&integral=" + integral + cookie()).replaceAll(" ", "%20"));
	}

	private void signIn(String uid) {
		UtilTool.setLogin(context, 1);
		UtilTool.setUserInfo(context, "", "上海", "上海市", "浦东新区", uid, "", "小美", "0", "", "", "0");
	}

	@Test
	public void worksRankingPutsTwoToNineInTheUpperGridAndTheRestBelow() throws Exception {
		List<List<PengData>> lists = DataService.parseJsonRankDatazuoDetailFromString(
				url(HttpUrl.rank_zuodetail + "all&city=" + URLEncoder.encode("上海", "utf8")), context);
		assertEquals(3, lists.size());
		assertEquals(1, lists.get(0).size());
		assertEquals(8, lists.get(1).size());
		assertTrue(lists.get(2).size() > 0);
		int first = Integer.parseInt(lists.get(0).get(0).getIntegralTotal());
		int ninth = Integer.parseInt(lists.get(1).get(7).getIntegralTotal());
		int tenth = Integer.parseInt(lists.get(2).get(0).getIntegralTotal());
		assertTrue(first >= ninth && ninth >= tenth);
	}

	@Test
	public void feedCarriesAtMostSixRatersAndANewRatingJoinsThem() throws Exception {
		List<PengData> feed = DataService.parseJsonPengDataFromString(url(HttpUrl.peng2 + "1&appKey=x"), context);
		// Page 1 holds ten posts; each lists at most six raters, and at least one post has a full
		// list of six.
		assertEquals(10, feed.size());
		int full = 0;
		for (PengData pd : feed) {
			assertTrue(pd.getList() == null || pd.getList().size() <= 6);
			if (pd.getList() != null && pd.getList().size() == 6)
				full++;
		}
		assertTrue(full > 0);
		signIn("5");
		String eid = feed.get(0).getEid();
		// The first rating by user 5 answers "success" and a repeat answers "ok", and the detail
		// total is the feed total plus 4, so the repeat added nothing.
		assertEquals("success", UtilTool.JsonRespon(context, rate(eid, 4)).getString("info"));
		assertEquals("ok", UtilTool.JsonRespon(context, rate(eid, 4)).getString("info"));
		PengData detail = DataService.parseJsonPengdetailFromString(url(HttpUrl.pengdetail + eid + "&appKey=x"), context);
		List<IntegralData> raters = detail.getList();
		// The new rater appears last in the post's rater list.
		assertEquals("5", raters.get(raters.size() - 1).getUid());
		assertEquals(Integer.parseInt(feed.get(0).getIntegralTotal()) + 4, Integer.parseInt(detail.getIntegralTotal()));
	}

	@Test
	public void personalPageGroupsTenPostsByMonth() throws Exception {
		// Page 1's posts are grouped under month keys that contain "/"; the groups add up to ten
		// items and span at least two months.
		PersonalData pd = DataService.parseJsonPersonalFromString(url(HttpUrl.personal + "1&page=1"), context);
		assertEquals("小美", pd.getInfo().getUsername());
		int items = 0;
		for (String month : pd.getListstr()) {
			assertTrue(month.contains("/"));
			items += pd.getMap().get(month).size();
		}
		assertEquals(10, items);
		assertTrue(pd.getListstr().size() >= 2);
	}

	@Test
	public void commentsReadOldestFirstAndAReplyShowsAfterThem() throws Exception {
		signIn("4");
		String eid = "501";
		String put = url(HttpUrl.requstpl2 + eid + "&appKey=x");
		// The reply posted as user 4 must come back last, after the oldest comment. Its listid is
		// its index in the thread; in a four-comment thread, for example, it is "3".
		assertNotNull(UtilTool.JsonRespon(context, HttpPostUtil.postComment(put, "@回复小美：同款！", "0")));
		List<PengData> thread = DataService.parseJsonCommentDataFromString(url(HttpUrl.getpinlun + eid + "&page=1&appKey=x"), context);
		assertEquals("好看！很适合你", thread.get(0).getComment());
		PengData last = thread.get(thread.size() - 1);
		assertEquals("@回复小美：同款！", last.getComment());
		assertEquals(String.valueOf(thread.size() - 1), last.getListid());
	}

	@Test
	public void collectedHairstyleIsListedAsMine() throws Exception {
		signIn("6");
		// Two hairstyle ids are joined with "#" and paired with two values, and both then appear
		// in user 6's collection.
		assertNotNull(UtilTool.JsonRespon(context, HttpPostUtil.postCollect(url(HttpUrl.postcollect), "102#103", "z#z")));
		List<SeeHairInfo> mine = DataService.parseJsonCollectDataDetailFromString(url(HttpUrl.getcollect + "1&appKey=x"), context);
		assertEquals(2, mine.size());
	}
}

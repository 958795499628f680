/*
 * Tests the hairstyle library screens against ServerRule's server (lists, categories, detail,
 * favourites, comments), matching grid rows with Store hairs by eid. A ProxySelector installed
 * before each test and restored after it counts requests that pick a proxy on the main looper's
 * thread. nextPageFailsThenLoads can therefore assert that no loading ran there. pull calls
 * PullToRefreshView's private refreshing methods by reflection instead of dragging, then waits for
 * the screen to hide the spinner. Favourites are checked both in the Store and in DataHelper's
 * table on the device.
 */
package com.galvelor.hairshow;

import static com.galvelor.hairshow.ServerRule.waitUntil;
import static com.galvelor.hairshow.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.galvelor.hairshow.adapter.CommentAdapter;
import com.galvelor.hairshow.asytk.ImageDownLoader;
import com.galvelor.hairshow.db.DataHelper;
import com.galvelor.hairshow.view.PullToRefreshView;
import com.galvelor.hairshow.vo.PengData;
import com.galvelor.hairshow.vo.SeeHairInfo;

import stubserver.Store;

/** The hairstyle library: lists, categories, detail, favourites and comments. */
@RunWith(RobolectricTestRunner.class)
public class HairLibraryTest {

	/**
	 * A new rule per test method, so favourites and comments start from the Store's initial data.
	 */
	@Rule
	public ServerRule rule = new ServerRule();

	/**
	 * Zero while the grid has no adapter, so it can be polled before the first load lands.
	 */
	private static int count(AdapterView<?> list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/**
	 * Rows of these grids hold SeeHairInfo, and hair() looks up its Store record by that eid.
	 */
	private static SeeHairInfo item(AdapterView<?> list, int i) {
		return (SeeHairInfo) list.getAdapter().getItem(i);
	}

	private Store.Hair hair(AdapterView<?> list, int i) {
		return rule.server.store.hair(item(list, i).getEid());
	}

	/** Requests the app made on the main thread, where they hold up the screen. */
	private int onMainThread;
	/**
	 * The default selector, captured when the test instance is built, so the wrapper can delegate
	 * to it and stopWatching can put it back.
	 */
	private final ProxySelector proxies = ProxySelector.getDefault();

	@Before
	public void watchTheMainThread() {
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Each connection asks the selector for a proxy, so counting calls on the main
				// thread catches requests that were started there.
				if (Looper.getMainLooper().isCurrentThread())
					onMainThread++;
				// Delegating keeps the routing unchanged, offline or online.
				return proxies.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				proxies.connectFailed(uri, address, e);
			}
		});
	}

	@After
	public void stopWatching() {
		// Puts the original selector back, or later tests would keep counting through this
		// instance.
		ProxySelector.setDefault(proxies);
	}

	/** Pulls as far as a finger must ("headerRefreshing" or "footerRefreshing"), then waits until the screen closes it. */
	private static void pull(PullToRefreshView view, String how) throws Exception {
		// how names a private method of PullToRefreshView, one that a finger pull ends in;
		// invoking it runs the screen's refresh callback.
		Method pulled = PullToRefreshView.class.getDeclaredMethod(how);
		pulled.setAccessible(true);
		pulled.invoke(view);
		// Header pulls wait on the header spinner and footer pulls on the footer one. The screen
		// hides it when the load ends, whether it succeeded or failed.
		int spinner = how.startsWith("header") ? R.id.refresh_header_probar : R.id.refresh_footer_probar;
		waitUntil(() -> view.findViewById(spinner).getVisibility() != View.VISIBLE);
	}

	/** Pulls up for the next page while offline, then online: the rows stay, then that page comes, off the main thread. */
	private void nextPageFailsThenLoads(PullToRefreshView view, AdapterView<?> list, int rows) throws Exception {
		int before = count(list);
		// While offline, the pull must fail without losing any rows.
		rule.offline();
		pull(view, "footerRefreshing");
		assertEquals(before, count(list));
		rule.online();
		pull(view, "footerRefreshing");
		// rows is the total after the page. For example, See's hot grid goes from 20 to 40, and
		// See2 from 20 to 22.
		assertEquals(rows, count(list));
		// Zero proves both loads ran entirely off the main thread.
		assertEquals(0, onMainThread);
	}

	@Test
	public void hotAndPickedHairstylesPageUntilNoMore() throws Exception {
		See see = start(See.class);
		GridView grid = (GridView) see.findViewById(R.id.see_grid);
		waitUntil(() -> count(grid) == 20);
		// The first hot row is the Store hair whose hot is 1000.
		assertEquals(1000, hair(grid, 0).hot);
		PullToRefreshView pull = (PullToRefreshView) see.findViewById(R.id.see_pull_refresh_view);
		// Pages hold 20 rows: 20, then 40, then the last 10 make 50 and bring the no-more toast.
		see.onFooterRefresh(pull);
		waitUntil(() -> count(grid) == 40);
		see.onFooterRefresh(pull);
		waitUntil(() -> "亲，没有更多数据哦！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(50, count(grid));
		// A header refresh reloads from the first page, back to 20 rows.
		see.onHeaderRefresh(pull);
		waitUntil(() -> count(grid) == 20);

		click(see, R.id.see_linear2);
		GridView picked = (GridView) see.findViewById(R.id.see_grid2);
		waitUntil(() -> count(picked) > 0);
		for (int i = 0; i < count(picked); i++)
			assertTrue(hair(picked, i).jingxuan);
	}

	@Test
	public void aFailedNextPageKeepsTheRowsAndComesNextTime() throws Exception {
		See see = start(See.class);
		GridView grid = (GridView) see.findViewById(R.id.see_grid);
		GridView picked = (GridView) see.findViewById(R.id.see_grid2);
		// The picked grid holds 16 rows, one short page, so its next page adds nothing and the
		// count stays 16.
		waitUntil(() -> count(grid) == 20 && count(picked) == 16);
		nextPageFailsThenLoads((PullToRefreshView) see.findViewById(R.id.see_pull_refresh_view), grid, 40);
		click(see, R.id.see_linear2);
		nextPageFailsThenLoads((PullToRefreshView) see.findViewById(R.id.see2_pull_refresh_view), picked, 16);

		See2 boys = start(See2.class);
		GridView boysGrid = (GridView) boys.findViewById(R.id.see_grid);
		waitUntil(() -> count(boysGrid) == 20);
		nextPageFailsThenLoads((PullToRefreshView) boys.findViewById(R.id.see_pull_refresh_view), boysGrid, 22);

		// With flag 1 the category grid shows 10 per page, so one more page makes 20.
		SeeClassitify category = start(SeeClassitify.class, new Intent().putExtra("flag", 1));
		GridView categoryGrid = (GridView) category.findViewById(R.id.see_grid);
		waitUntil(() -> count(categoryGrid) == 10);
		nextPageFailsThenLoads((PullToRefreshView) category.findViewById(R.id.see_pull_refresh_view), categoryGrid, 20);
	}

	@Test
	public void boysHairstyles() throws Exception {
		See2 see = start(See2.class);
		GridView grid = (GridView) see.findViewById(R.id.see_grid);
		waitUntil(() -> count(grid) == 20);
		// Every boys' row carries tag 16.
		for (int i = 0; i < 20; i++)
			assertTrue(hair(grid, i).tags.contains("16"));
	}

	@Test
	public void categoryOpensItsHairstyles() throws Exception {
		Classification menu = start(Classification.class);
		click(menu, R.id.classification_starhair);
		SeeClassitify list = start(SeeClassitify.class, shadowOf(menu).getNextStartedActivityForResult().intent);
		GridView grid = (GridView) list.findViewById(R.id.see_grid);
		waitUntil(() -> count(grid) > 0);
		// The starhair category lists only hairs tagged 11.
		for (int i = 0; i < count(grid); i++)
			assertTrue(hair(grid, i).tags.contains("11"));
	}

	@Test
	public void findByGenderLengthAndFace() throws Exception {
		ClassificationCreative choose = start(ClassificationCreative.class);
		click(choose, R.id.classificationcreative_nv);
		click(choose, R.id.classificationcreative_duanfa);
		click(choose, R.id.classificationcreative_edanlian);
		click(choose, R.id.classificationcreative_confirm);
		Intent open = shadowOf(choose).getNextStartedActivityForResult().intent;
		// The three choices are joined with underscores into cid "2_4_5", and every row must carry
		// all three tags.
		assertEquals("2_4_5", open.getStringExtra("cid"));
		SeeClassitify list = start(SeeClassitify.class, open);
		GridView grid = (GridView) list.findViewById(R.id.see_grid);
		waitUntil(() -> count(grid) > 0);
		for (int i = 0; i < count(grid); i++)
			assertTrue(hair(grid, i).tags.containsAll(java.util.Arrays.asList("2", "4", "5")));
	}

	private HairInfo detail(String eid) throws Exception {
		Store.Hair h = rule.server.store.hair(eid);
		// HairInfo starts with the eid, picture URL and title that a list row passes. The pager
		// getting an adapter marks the detail as loaded.
		HairInfo info = start(HairInfo.class, new Intent().putExtra("eid", eid).putExtra("url", Store.img(h.pic))
				.putExtra("title", h.title));
		waitUntil(() -> ((ViewPager) info.findViewById(R.id.viewpage)).getAdapter() != null);
		return info;
	}

	@Test
	public void detailShowsTheStepsAndSavesThePicture() throws Exception {
		// The folder HairInfo saves to, as the device has it
		java.lang.reflect.Field picture = HairInfo.class.getDeclaredField("PICTURE");
		picture.setAccessible(true);
		File dir = (File) picture.get(null);
		dir.mkdirs();
		HairInfo info = detail("102");
		// One pager page per step, and the caption shows the first step's text.
		assertEquals(rule.server.store.hair("102").steps.size(), ((ViewPager) info.findViewById(R.id.viewpage)).getAdapter().getCount());
		assertEquals(rule.server.store.hair("102").steps.get(0)[1], text(info, R.id.hairinfo_pic_text));
		click(info, R.id.hairinfo_down);
		// Saving writes exactly one non-empty file.
		waitUntil(() -> dir.list().length == 1 && dir.listFiles()[0].length() > 0);
	}

	@Test
	public void collectSignedInKeepsItOnTheServerAndHere() throws Exception {
		signIn("6", "可可");
		HairInfo info = detail("110");
		// Signed in, collecting writes both a server favourite and a DataHelper row. The second
		// click removes both, and findEid then returns an entry whose eid is empty.
		click(info, R.id.hairinfo_coll);
		waitUntil(() -> "收藏成功O(∩_∩)~！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rule.server.store.favs.stream().filter(f -> f.uid.equals("6") && f.eid.equals("110")).count());
		assertEquals("110", new DataHelper(info).findEid("110").getEid());
		click(info, R.id.hairinfo_coll);
		waitUntil(() -> "删除收藏成功O(∩_∩)~！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rule.server.store.favs.stream().filter(f -> f.uid.equals("6")).count());
		assertEquals("", new DataHelper(info).findEid("110").getEid());
	}

	@Test
	public void uncollectRecollectAndUncollectTheLastOfMyCollection() throws Exception {
		signIn("1", "小美");
		ArrayList<SeeHairInfo> mine = new ArrayList<SeeHairInfo>(Arrays.asList(new SeeHairInfo("130", "t", Store.img("red.png"))));
		// Opened from my collection (list, position, f = 1), the item starts out collected, so the
		// first click removes it.
		HairInfo info = start(HairInfo.class, new Intent().putExtra("list", mine).putExtra("position", 0).putExtra("f", 1));
		for (String done : new String[] { "删除收藏成功O(∩_∩)~！", "收藏成功O(∩_∩)~！", "删除收藏成功O(∩_∩)~！" }) {
			// The toast is reset each round, so the wait only sees the toast of this click.
			ShadowToast.reset();
			click(info, R.id.hairinfo_coll);
			waitUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		}
		assertEquals(0, rule.server.store.favs.stream().filter(f -> f.uid.equals("1") && f.eid.equals("130")).count());
	}

	@Test
	public void collectSignedOutKeepsItHereOnly() throws Exception {
		HairInfo info = detail("111");
		// Signed out, collecting is kept only in DataHelper and sends nothing to the server.
		click(info, R.id.hairinfo_coll);
		assertEquals("111", new DataHelper(info).findEid("111").getEid());
		assertEquals(0, rule.server.store.favs.stream().filter(f -> f.eid.equals("111")).count());
	}

	@Test
	public void shareAHairstyle() throws Exception {
		HairInfo info = detail("101");
		click(info, R.id.hairinfo_share);
		Intent chooser = shadowOf(info).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Sharing goes through a chooser whose wrapped send intent has text naming the hairstyle
		// by eid.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("eid=101"));
	}

	private int comments(Comm comm) {
		return count((ListView) comm.findViewById(R.id.comm_list));
	}

	@Test
	public void commentsReadThenCommentAndReply() throws Exception {
		Comm comm = start(Comm.class, new Intent().putExtra("eid", "101"));
		// Post 101 starts with 2 comments.
		waitUntil(() -> comments(comm) == 2);
		// Sending while signed out opens Login.
		click(comm, R.id.comm_send);
		assertEquals(Login.class.getName(), shadowOf(comm).getNextStartedActivity().getComponent().getClassName());

		signIn("3", "发型师Tony");
		click(comm, R.id.comm_send);
		// An empty comment is refused with a toast.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("不能为空"));
		type(comm, R.id.comm_eidt, "适合圆脸吗");
		click(comm, R.id.comm_send);
		waitUntil(() -> comments(comm) == 3);
		((ListView) comm.findViewById(R.id.comm_list)).performItemClick(null, 0, 0);
		type(comm, R.id.comm_eidt, text(comm, R.id.comm_eidt) + "谢谢");
		click(comm, R.id.comm_send);
		waitUntil(() -> comments(comm) == 4);
		Store.Comment reply = rule.server.store.thread("101").get(3);
		assertEquals("3", reply.uid);
		assertEquals("0", reply.replyTo);
		assertEquals("z", reply.match);
	}

	@Test
	public void commentsStayWhenALoadFails() throws Exception {
		Comm comm = start(Comm.class, new Intent().putExtra("eid", "101"));
		ListView list = (ListView) comm.findViewById(R.id.comm_list);
		waitUntil(() -> comments(comm) == 2);
		PullToRefreshView view = (PullToRefreshView) comm.findViewById(R.id.comm_pull_refresh_view);
		// The comments fit on one page of 2, so even the successful next page leaves 2.
		nextPageFailsThenLoads(view, list, 2);
		rule.offline();
		// After a failed header refresh the rows still respond: clicking row 1 fills the field
		// with an "@回复" prefix.
		pull(view, "headerRefreshing");
		list.performItemClick(null, 1, 1);
		assertTrue(text(comm, R.id.comm_eidt).startsWith("@回复"));
	}

	@Test
	public void aRecycledCommentRowDropsTheAvatarOfItsLastComment() throws Exception {
		Comm comm = start(Comm.class, new Intent().putExtra("eid", "101"));
		// The "?late" suffix makes a distinct URL, which the cache keys by its word characters
		// only, as the wait below rebuilds.
		String late = Store.img("avatar4.png") + "?late";
		CommentAdapter adapter = new CommentAdapter(comm, Arrays.asList(new PengData("早", "1", "101", "小美", "1分钟前", late, "0"),
				new PengData("晚", "2", "101", "可可", "1分钟前", "", "1")));
		// The row built for comment 0, whose avatar download is in flight, is reused for comment
		// 1, which has none.
		View row = adapter.getView(0, null, null);
		adapter.getView(1, row, null);
		waitUntil(() -> new ImageDownLoader(comm).showCacheBitmap(late.replaceAll("[^\\w]", "")) != null);
		// Gives the finished download time to post its image to the main looper before that looper
		// is idled.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		ImageView avatar = (ImageView) row.findViewById(R.id.pengcomment_list_head);
		// The reused row must keep the default qzhenx drawable and not take the late picture.
		assertEquals(R.drawable.qzhenx, shadowOf(avatar.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void myCollectionNextPageAfterAFailureOrWithNothingCollected() throws Exception {
		signIn("1", "小美");
		MyCollect mine = start(MyCollect.class);
		GridView grid = (GridView) mine.findViewById(R.id.mycollect_grid);
		// User 1 has 3 favourites, all on one page.
		waitUntil(() -> count(grid) == 3);
		nextPageFailsThenLoads((PullToRefreshView) mine.findViewById(R.id.mycollect_pull_refresh_view), grid, 3);

		signIn("2", "阿花");
		// Once the local table is cleared and user 2 is signed in, the nothing view shows, and a
		// footer pull must still end its spinner.
		new DataHelper(mine).delete();
		MyCollect none = start(MyCollect.class);
		waitUntil(() -> none.findViewById(R.id.mycollect_nothing).getVisibility() == View.VISIBLE);
		pull((PullToRefreshView) none.findViewById(R.id.mycollect_pull_refresh_view), "footerRefreshing");
	}

	@Test
	public void myCollectionFromTheAccountOrFromThisDevice() throws Exception {
		signIn("1", "小美");
		MyCollect mine = start(MyCollect.class);
		GridView grid = (GridView) mine.findViewById(R.id.mycollect_grid);
		waitUntil(() -> count(grid) == 3);

		// Logged out, MyCollect lists DataHelper's rows instead of the account's.
		com.galvelor.hairshow.util.UtilTool.setLogin(RuntimeEnvironment.getApplication(), 0);
		new DataHelper(mine).delete();
		new DataHelper(mine).insertEid("120", "公主切", Store.img("red.png"));
		MyCollect local = start(MyCollect.class);
		GridView localGrid = (GridView) local.findViewById(R.id.mycollect_grid);
		waitUntil(() -> count(localGrid) == 1);
		assertEquals("120", item(localGrid, 0).getEid());
	}

	@Test
	public void syncTheLocalFavouritesToTheAccount() throws Exception {
		signIn("6", "可可");
		MyCollect mine = start(MyCollect.class);
		new DataHelper(mine).insertEid("104", "法式刘海", Store.img("red.png"));
		new DataHelper(mine).insertEid("125", "高颅顶发型", Store.img("red.png"));
		// The sync asks in a dialog, and the negative button is the one that confirms here. Both
		// local favourites then reach user 6 on the server.
		click(mine, R.id.mycollect_flash);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> "同步成功O(∩_∩)~！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, rule.server.store.favs.stream().filter(f -> f.uid.equals("6")).count());
	}
}

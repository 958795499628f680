/*
 * Exercises the friend-circle screens (Peng's three lists, HuaTi, HuaTiList, Photo, AddHuaTi,
 * News) against ServerRule's server. List contents are read through each adapter and traced back
 * to Store posts by eid. Loads run off the main thread, so tests wait with waitUntil and idle the
 * main looper before checking. loaded treats a screen as settled once no thread of its nested
 * classes is alive. failedPullUp sends the app's HTTP to a socket that accepts connections and
 * hangs up after a second, then checks three things: the main thread stays free, the footer
 * resets, and no rows are lost.
 */
package com.galvelor.hairshow;

import static com.galvelor.hairshow.ServerRule.waitUntil;
import static com.galvelor.hairshow.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvelor.hairshow.adapter.HuaTiAdapter;
import com.galvelor.hairshow.asytk.ImageDownLoader;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.view.PullToRefreshView;
import com.galvelor.hairshow.vo.HuaTiData;
import com.galvelor.hairshow.vo.IntegralData;
import com.galvelor.hairshow.vo.PengData;
import com.sina.weibo.sdk.auth.WeiboAuth;

import stubserver.Store;

/** The friend circle: its three feeds, rating, topics, posting a photo and my messages. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	/**
	 * A new rule per test method, so every test starts from the Store's initial posts.
	 */
	@Rule
	public ServerRule rule = new ServerRule();

	/**
	 * Zero while the list has no adapter, which is its state before the first load lands, so it
	 * can be polled from the start.
	 */
	private static int count(AdapterView<?> list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/**
	 * Maps row i to its Store post through the eid of the PengData the adapter holds at that
	 * position.
	 */
	private Store.Post post(AdapterView<?> list, int i) {
		return rule.server.store.post(((PengData) list.getAdapter().getItem(i)).getEid());
	}

	// the screen's start-up loads (onCreate's and onResume's) have all landed
	private static boolean loaded(Class<?> screen) {
		// Idling first delivers any posted results, so a load whose thread just ended has also
		// updated the screen.
		shadowOf(Looper.getMainLooper()).idle();
		// A nested or anonymous Thread subclass of the screen has a class name starting with the
		// screen's name plus "$". When none is alive, no load started by the screen is still
		// running.
		return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(screen.getName() + "$"));
	}

	// pulls the list inside this view up past its footer, as a finger does at the list's end
	private static void pullUp(PullToRefreshView pull) {
		AdapterView<?> list = (AdapterView<?>) pull.getChildAt(1);
		// Selecting the last row and then scrolling by the last child's overhang leaves the list's
		// bottom edge at its end, so the drag that follows pulls the footer.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		((android.widget.AbsListView) list).scrollListBy(list.getChildAt(list.getChildCount() - 1).getBottom() - list.getHeight());
		shadowOf(Looper.getMainLooper()).idle();
		// Drags upward from y 400 down to 100 in steps, further than the footer's height.
		drag(pull, 400, 370, 300, 200, 100);
	}

	// pulls up while the network answers nothing and hangs up after a second: the screen stays free
	// during the load, its footer closes and its list stays
	private void failedPullUp(PullToRefreshView pull) throws Exception {
		AdapterView<?> list = (AdapterView<?>) pull.getChildAt(1);
		int before = count(list);
		TextView footer = (TextView) pull.findViewById(R.id.refresh_footer_text);
		// Port 0 lets the system pick a free port, and try-with-resources closes the socket when
		// the check is done.
		try (ServerSocket silent = new ServerSocket(0)) {
			new Thread(() -> {
				try {
					// Accepts every connection and closes each one after 1000 ms on a thread of
					// its own, so a request gets no answer and does not fail straight away.
					while (true) {
						Socket s = silent.accept();
						new Thread(() -> {
							try {
								Thread.sleep(1000);
								s.close();
							} catch (Exception e) {
							}
						}).start();
					}
				} catch (Exception e) {
				}
			}).start();
			// Makes this socket the proxy for the app's HTTP requests; rule.online afterwards
			// brings the network back.
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			pullUp(pull);
			assertEquals("加载中...", footer.getText().toString());
			long start = System.currentTimeMillis();
			// Advances the main looper by 2100 ms of simulated time. Real time must stay under 800
			// ms, which can only hold if no main-thread code waited on the one-second hang-up.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
			assertTrue(System.currentTimeMillis() - start < 800);
			// The footer text returns once the failed load has ended.
			waitUntil(() -> "上拉加载更多".equals(footer.getText().toString()));
		}
		rule.online();
		// The failed page added nothing and removed nothing.
		assertEquals(before, count(list));
	}

	@Test
	public void failedPagesLeaveTheFeedAndMessagesAsTheyWere() throws Exception {
		Peng peng = start(Peng.class);
		ListView latest = (ListView) peng.findViewById(R.id.peng_list2);
		PullToRefreshView pull = (PullToRefreshView) peng.findViewById(R.id.peng_pull_refresh_view2);
		click(peng, R.id.peng_linear2);
		// Latest shows 10 posts per page. loaded makes sure both start-up loads have finished, so
		// neither replaces the list during the pulls that follow.
		waitUntil(() -> count(latest) == 10 && loaded(Peng.class));
		failedPullUp(pull);
		// With the network back, a normal pull brings page 2, taking 10 rows to 20.
		pullUp(pull);
		waitUntil(() -> count(latest) == 20);

		signIn("1", "小美");
		News news = start(News.class);
		AdapterView<?> grid = (AdapterView<?>) news.findViewById(R.id.news_list);
		waitUntil(() -> count(grid) > 0);
		failedPullUp((PullToRefreshView) news.findViewById(R.id.news_pull_refresh_view));
		// Rows still open PengComment after a failed pull.
		grid.performItemClick(null, 0, 0);
		assertEquals(PengComment.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void threeFeedsWithPaging() throws Exception {
		Peng peng = start(Peng.class);
		ListView featured = (ListView) peng.findViewById(R.id.peng_list1);
		ListView latest = (ListView) peng.findViewById(R.id.peng_list2);
		ListView nearby = (ListView) peng.findViewById(R.id.peng_list3);
		waitUntil(() -> count(featured) > 0 && count(latest) == 10 && count(nearby) > 0);
		for (int i = 0; i < count(featured); i++)
			assertTrue(post(featured, i).featured);
		for (int i = 0; i < count(nearby); i++)
			assertTrue(rule.server.store.user(post(nearby, i).uid).area.startsWith("上海"));
		// Latest is newest first: mtime never rises from row i-1 to row i.
		for (int i = 1; i < 10; i++)
			assertTrue(post(latest, i - 1).mtime >= post(latest, i).mtime);

		click(peng, R.id.peng_linear2);
		// Calling onFooterRefresh directly asks for the next page without a drag. The third call
		// finds nothing, shows the no-more toast and leaves the count at 20.
		peng.onFooterRefresh((PullToRefreshView) peng.findViewById(R.id.peng_pull_refresh_view2));
		waitUntil(() -> count(latest) == 20);
		peng.onFooterRefresh((PullToRefreshView) peng.findViewById(R.id.peng_pull_refresh_view2));
		waitUntil(() -> "亲，没有更多数据哦！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(20, count(latest));
	}

	@Test
	public void rateFromTheFeedAfterSigningIn() throws Exception {
		Peng peng = start(Peng.class);
		ListView latest = (ListView) peng.findViewById(R.id.peng_list2);
		click(peng, R.id.peng_linear2);
		waitUntil(() -> latest.getChildCount() > 0);
		// Rating while signed out opens Login instead of the rating popup.
		latest.getChildAt(0).findViewById(R.id.peng_list_item_dafen).performClick();
		assertEquals(Login.class.getName(), shadowOf(peng).getNextStartedActivity().getComponent().getClassName());

		// Peng loads its lists twice on start (onCreate and onResume); rate after both have landed
		waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(Peng.class.getName() + "$")));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Signing in only after both start-up loads have landed keeps a late reload from replacing
		// row 0 between the read of its eid and the rating.
		signIn("8", "阿杰");
		String eid = post(latest, 0).eid;
		int before = rule.server.store.integralTotal(eid);
		// Rating with pop_dafen2 adds 2 to the post's total, for example 5 becomes 7. The new
		// total must show both in the Store and in row 0's PengData.
		latest.getChildAt(0).findViewById(R.id.peng_list_item_dafen).performClick();
		clickInPopup(R.id.pop_dafen2);
		waitUntil(() -> rule.server.store.integralTotal(eid) == before + 2);
		waitUntil(() -> ((PengData) latest.getAdapter().getItem(0)).getIntegralTotal().equals(String.valueOf(before + 2)));
	}

	@Test
	public void topicFromAPostLabelListsItsPosts() throws Exception {
		Peng peng = start(Peng.class);
		ListView latest = (ListView) peng.findViewById(R.id.peng_list2);
		click(peng, R.id.peng_linear2);
		waitUntil(() -> latest.getChildCount() > 0);
		latest.getChildAt(0).findViewById(R.id.peng_list_item_huati1).performClick();
		Intent open = shadowOf(peng).getNextStartedActivity();
		String topic = open.getStringExtra("huati");
		// The label opens HuaTiList for the post's first topic, and every post listed there
		// carries that topic.
		assertEquals(post(latest, 0).topics.get(0), topic);
		HuaTiList list = start(HuaTiList.class, open);
		AdapterView<?> grid = (AdapterView<?>) list.findViewById(R.id.huatilist_grid);
		waitUntil(() -> count(grid) > 0);
		for (int i = 0; i < count(grid); i++)
			assertTrue(post(grid, i).topics.contains(topic));
		failedPullUp((PullToRefreshView) list.findViewById(R.id.huatilist_pull_refresh_view));
		grid.performItemClick(null, 0, 0);
		assertEquals(PengComment.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void topicsFeedShowsItsPicturesAndOpensATopic() throws Exception {
		// Empties ImageDownLoader's static memory cache by reflection, so row 0's pictures have to
		// be fetched again rather than shown from an earlier test.
		java.lang.reflect.Field memory = ImageDownLoader.class.getDeclaredField("memory");
		memory.setAccessible(true);
		((LruCache<?, ?>) memory.get(null)).evictAll();
		HuaTi topics = start(HuaTi.class);
		ListView list = (ListView) topics.findViewById(R.id.huati_list);
		waitUntil(() -> count(list) > 0 && loaded(HuaTi.class));
		View row = list.getChildAt(0);
		// Both the avatar and the first picture of row 0 must end up as loaded bitmaps.
		waitUntil(() -> ((ImageView) row.findViewById(R.id.huati_list_item_avatar)).getDrawable() instanceof BitmapDrawable
				&& ((ImageView) row.findViewById(R.id.huati_list_item_img1)).getDrawable() instanceof BitmapDrawable);

		failedPullUp((PullToRefreshView) topics.findViewById(R.id.huati_pull_refresh_view));
		// Row 1 opens HuaTiList with that row's topic.
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(topics).getNextStartedActivity();
		assertEquals(((HuaTiData) list.getAdapter().getItem(1)).getTopic(), open.getStringExtra("huati"));
		assertEquals(HuaTiList.class.getName(), open.getComponent().getClassName());

		// a row recycled for a topic without pictures keeps none of the last one's
		HuaTiAdapter adapter = new HuaTiAdapter(topics, Arrays.asList((HuaTiData) list.getAdapter().getItem(0),
				new HuaTiData("空", new ArrayList<PengData>())), list, new android.widget.Button(topics));
		// The view from getView(0) is handed back as convertView, as a ListView does when it
		// recycles a row.
		View recycled = adapter.getView(1, adapter.getView(0, null, list), list);
		assertNull(recycled.findViewById(R.id.huati_list_item_img1).getTag());
		assertTrue(!(((ImageView) recycled.findViewById(R.id.huati_list_item_avatar)).getDrawable() instanceof BitmapDrawable));
	}

	// the newest post of 最新, as a newly started Peng shows it
	private Store.Post firstInLatest() throws Exception {
		Peng peng = start(Peng.class);
		ListView latest = (ListView) peng.findViewById(R.id.peng_list2);
		waitUntil(() -> count(latest) > 0);
		// A new Peng shows the current Store, so its first row is the newest post.
		return post(latest, 0);
	}

	// the editor that Photo opened returns its picture
	private static void edit(Photo photo) {
		// Photo starts the Aviary editor for a result. Running that activity and passing its
		// result code and intent back completes the round trip.
		Intent editor = shadowOf(photo).getNextStartedActivityForResult().intent;
		com.aviary.android.feather.FeatherActivity feather = Robolectric.buildActivity(com.aviary.android.feather.FeatherActivity.class, editor).setup().get();
		shadowOf(photo).receiveResult(editor, shadowOf(feather).getResultCode(), shadowOf(feather).getResultIntent());
	}

	@Test
	public void publishACameraPhotoSeenInTheLatestFeed() throws Exception {
		// Registers MediaStoreProvider under the media authority, so Photo's content queries
		// resolve in the test.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		signIn("2", "阿花");
		Photo photo = start(Photo.class);
		click(photo, R.id.peng_photo_img);
		clickInPopup(R.id.btn_take_photo);
		// A cancelled camera result must not go on to open the editor.
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(photo).getNextStartedActivityForResult());
		click(photo, R.id.peng_photo_img);
		takePhoto(photo);
		edit(photo);
		type(photo, R.id.peng_photo_title, "刚拍的发型");
		click(photo, R.id.peng_photo_load);
		runStartedService(com.galvelor.hairshow.services.MyReceiver.class);
		// The Store starts with 20 posts, so a size of 21 means this post has arrived.
		waitUntil(() -> rule.server.store.posts.size() == 21);
		assertEquals("刚拍的发型", firstInLatest().title);
	}

	@Test
	public void publishAPhotoPostWithATopic() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// A real 30x30 PNG in the cache lets the provider answer the gallery URI below with a
		// readable file.
		MediaStoreProvider.picture = picture;
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		signIn("2", "阿花");

		Photo photo = start(Photo.class);
		click(photo, R.id.peng_photo_img);
		clickInPopup(R.id.btn_pick_photo);
		Intent gallery = shadowOf(photo).getNextStartedActivityForResult().intent;
		shadowOf(photo).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		edit(photo);

		click(photo, R.id.peng_photo_load);
		// Without a title the post is refused with a toast and the screen stays open.
		assertEquals("标题不能为空哦！", ShadowToast.getTextOfLatestToast());

		click(photo, R.id.peng_photo_addhuati);
		Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
		AddHuaTi add = start(AddHuaTi.class, pick);
		ListView topics = (ListView) add.findViewById(R.id.addhuati_list);
		waitUntil(() -> count(topics) > 0);
		String topic = ((HuaTiData) topics.getAdapter().getItem(0)).getTopic();
		topics.performItemClick(null, 0, 0);
		// The topic picked in AddHuaTi comes back to Photo through its activity result.
		shadowOf(photo).receiveResult(pick, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		// The new title is put in front of the field's current text, so whatever the topic pick
		// put there stays.
		type(photo, R.id.peng_photo_title, "今天的新发型" + text(photo, R.id.peng_photo_title));
		// Ticking qzone and sina also sends the post to those shares; their preference files are
		// checked below.
		click(photo, R.id.peng_photo_qqzone);
		click(photo, R.id.peng_photo_sina);
		click(photo, R.id.peng_photo_load);
		assertTrue(photo.isFinishing());
		runStartedService(com.galvelor.hairshow.services.MyReceiver.class);
		waitUntil(() -> rule.server.store.posts.size() == 21);
		Store.Post posted = rule.server.store.posts.get(20);
		assertEquals("2", posted.uid);
		assertEquals(topic, posted.topics.get(0));
		// pic is Store.IMG followed by a file name, and the stored picture behind that name must
		// have bytes.
		assertTrue(rule.server.store.picture(posted.pic.substring(Store.IMG.length())).length > 0);
		waitUntil(() -> photo.getSharedPreferences("weibo", 0).getString("text", "").startsWith("今天的新发型"));
		assertEquals(UtilTool.readAccessToken(photo).getUid(), photo.getSharedPreferences("weibo", 0).getString("uid", ""));
		assertEquals(UtilTool.getOpenid(photo), photo.getSharedPreferences("qzone", 0).getString("openid", ""));
		// The new post is the first row of Latest.
		assertEquals(posted.eid, firstInLatest().eid);
	}

	@Test
	public void myMessagesAndOpeningOne() throws Exception {
		signIn("1", "小美");
		News news = start(News.class);
		AdapterView<?> grid = (AdapterView<?>) news.findViewById(R.id.news_list);
		waitUntil(() -> count(grid) > 0);
		java.util.Set<String> actions = new java.util.HashSet<String>();
		for (int i = 0; i < count(grid); i++)
			actions.add(((IntegralData) grid.getAdapter().getItem(i)).getAction());
		// My messages mix ratings ("integral") and comments ("discuss").
		assertTrue(actions.contains("integral") && actions.contains("discuss"));
		grid.performItemClick(null, 0, 0);
		Intent open = shadowOf(news).getNextStartedActivity();
		assertEquals(PengComment.class.getName(), open.getComponent().getClassName());
		// Opening a message passes its post's eid to PengComment.
		assertEquals(((IntegralData) grid.getAdapter().getItem(0)).getEid(), open.getStringExtra("eid"));
	}
}

package com.galvelor.hairshow;

import static com.galvelor.hairshow.ServerRule.waitUntil;
import static com.galvelor.hairshow.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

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
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galvelor.hairshow.view.PullToRefreshView;
import com.galvelor.hairshow.vo.HuaTiData;
import com.galvelor.hairshow.vo.IntegralData;
import com.galvelor.hairshow.vo.PengData;
import com.sina.weibo.sdk.auth.WeiboAuth;

import stubserver.Store;

/** The friend circle: its three feeds, rating, topics, posting a photo and my messages. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	@Rule
	public ServerRule rule = new ServerRule();

	private static int count(AdapterView<?> list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private Store.Post post(AdapterView<?> list, int i) {
		return rule.server.store.post(((PengData) list.getAdapter().getItem(i)).getEid());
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
		for (int i = 1; i < 10; i++)
			assertTrue(post(latest, i - 1).mtime >= post(latest, i).mtime);

		click(peng, R.id.peng_linear2);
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
		latest.getChildAt(0).findViewById(R.id.peng_list_item_dafen).performClick();
		assertEquals(Login.class.getName(), shadowOf(peng).getNextStartedActivity().getComponent().getClassName());

		// Peng loads its lists twice on start (onCreate and onResume); rate after both have landed
		waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(Peng.class.getName() + "$")));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		signIn("8", "阿杰");
		String eid = post(latest, 0).eid;
		int before = rule.server.store.integralTotal(eid);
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
		assertEquals(post(latest, 0).topics.get(0), topic);
		HuaTiList list = start(HuaTiList.class, open);
		AdapterView<?> grid = (AdapterView<?>) list.findViewById(R.id.huatilist_grid);
		waitUntil(() -> count(grid) > 0);
		for (int i = 0; i < count(grid); i++)
			assertTrue(post(grid, i).topics.contains(topic));
	}

	@Test
	public void topicsFeedOpensATopic() throws Exception {
		HuaTi topics = start(HuaTi.class);
		ListView list = (ListView) topics.findViewById(R.id.huati_list);
		waitUntil(() -> count(list) > 0);
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(topics).getNextStartedActivity();
		assertEquals(((HuaTiData) list.getAdapter().getItem(1)).getTopic(), open.getStringExtra("huati"));
		assertEquals(HuaTiList.class.getName(), open.getComponent().getClassName());
	}

	// the newest post of 最新, as a newly started Peng shows it
	private Store.Post firstInLatest() throws Exception {
		Peng peng = start(Peng.class);
		ListView latest = (ListView) peng.findViewById(R.id.peng_list2);
		waitUntil(() -> count(latest) > 0);
		return post(latest, 0);
	}

	// the editor that Photo opened returns its picture
	private static void edit(Photo photo) {
		Intent editor = shadowOf(photo).getNextStartedActivityForResult().intent;
		com.aviary.android.feather.FeatherActivity feather = Robolectric.buildActivity(com.aviary.android.feather.FeatherActivity.class, editor).setup().get();
		shadowOf(photo).receiveResult(editor, shadowOf(feather).getResultCode(), shadowOf(feather).getResultIntent());
	}

	@Test
	public void publishACameraPhotoSeenInTheLatestFeed() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		signIn("2", "阿花");
		Photo photo = start(Photo.class);
		click(photo, R.id.peng_photo_img);
		takePhoto(photo);
		edit(photo);
		type(photo, R.id.peng_photo_title, "刚拍的发型");
		click(photo, R.id.peng_photo_load);
		runStartedService(com.galvelor.hairshow.services.MyReceiver.class);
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
		assertEquals("标题不能为空哦！", ShadowToast.getTextOfLatestToast());

		click(photo, R.id.peng_photo_addhuati);
		Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
		AddHuaTi add = start(AddHuaTi.class, pick);
		ListView topics = (ListView) add.findViewById(R.id.addhuati_list);
		waitUntil(() -> count(topics) > 0);
		String topic = ((HuaTiData) topics.getAdapter().getItem(0)).getTopic();
		topics.performItemClick(null, 0, 0);
		shadowOf(photo).receiveResult(pick, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		type(photo, R.id.peng_photo_title, "今天的新发型" + text(photo, R.id.peng_photo_title));
		click(photo, R.id.peng_photo_sina);
		click(photo, R.id.peng_photo_load);
		assertTrue(photo.isFinishing());
		runStartedService(com.galvelor.hairshow.services.MyReceiver.class);
		waitUntil(() -> rule.server.store.posts.size() == 21);
		Store.Post posted = rule.server.store.posts.get(20);
		assertEquals("2", posted.uid);
		assertEquals(topic, posted.topics.get(0));
		assertTrue(rule.server.store.picture(posted.pic.substring(Store.IMG.length())).length > 0);
		waitUntil(() -> photo.getSharedPreferences("weibo", 0).getString("text", "").startsWith("今天的新发型"));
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
		assertTrue(actions.contains("integral") && actions.contains("discuss"));
		grid.performItemClick(null, 0, 0);
		Intent open = shadowOf(news).getNextStartedActivity();
		assertEquals(PengComment.class.getName(), open.getComponent().getClassName());
		assertEquals(((IntegralData) grid.getAdapter().getItem(0)).getEid(), open.getStringExtra("eid"));
	}
}

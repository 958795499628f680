/*
 * Tests the shop tab (Main), finding products (Find), the product list (ClassifityData), a product
 * page (BussinessWeb) and the community page. Screens are started with the Ui helpers and checked
 * against the ServerRule store. count and goods map a list row back to the store's goods by its
 * num_iid, so a test can assert on fields the screen never shows, such as good, hot or cid.
 * products starts a ClassifityData and waits until its grid has rows, because the products arrive
 * from background requests.
 */
package com.galvelor.hairshow;

import static com.galvelor.hairshow.ServerRule.waitUntil;
import static com.galvelor.hairshow.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galvelor.hairshow.services.DownloadApkService;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.vo.BussinessData;

import stubserver.Store;

/** The shop tab, finding and browsing products, a product page, downloads and the community page. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	@Rule
	public ServerRule rule = new ServerRule();

	/**
	 * An adapter is set only once data has arrived, so a null adapter counts as zero rows instead
	 * of throwing.
	 */
	private static int count(AdapterView<?> list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/**
	 * The row's num_iid is matched against the store; get throws if the screen shows an item the
	 * store lacks, and that fails the test.
	 */
	private Store.Goods goods(AdapterView<?> list, int i) {
		String id = ((BussinessData) list.getAdapter().getItem(i)).getNum_iid();
		return rule.server.store.goods.stream().filter(g -> g.num_iid.equals(id)).findFirst().get();
	}

	private ClassifityData products(Intent intent) throws Exception {
		ClassifityData data = start(ClassifityData.class, intent);
		// This returns only after at least one product is in the grid, so a query that matches
		// nothing waits here instead of returning an empty screen.
		waitUntil(() -> count((AdapterView<?>) data.findViewById(R.id.classifity_gridview)) > 0);
		return data;
	}

	@Test
	public void shopTabShowsBannerAndEntriesThatOpenTheirProducts() throws Exception {
		Main main = start(Main.class);
		LinearLayout banner = (LinearLayout) main.findViewById(R.id.main_banner);
		LinearLayout cates = (LinearLayout) main.findViewById(R.id.main_cates);
		// The banner and category rows are built from server data, with three of each in the
		// store, so no click happens until all of them exist.
		waitUntil(() -> banner.getChildCount() == 3 && cates.getChildCount() == 3);
		banner.getChildAt(0).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		// A banner opens its page with flag 3 and the banner's link as url.
		assertEquals(3, page.getIntExtra("flag", 0));
		assertEquals(rule.server.store.banner.get(0).getString("link"), page.getStringExtra("url"));

		// Each entry opens ClassifityData, and every product shown must carry the matching store
		// mark: good for this entry, hot for the next, and a cid starting with "3" for the third
		// category.
		click(main, R.id.main_chao);
		AdapterView<?> grid = (AdapterView<?>) products(shadowOf(main).getNextStartedActivity()).findViewById(R.id.classifity_gridview);
		for (int i = 0; i < count(grid); i++)
			assertTrue(goods(grid, i).good);
		click(main, R.id.main_remen);
		grid = (AdapterView<?>) products(shadowOf(main).getNextStartedActivity()).findViewById(R.id.classifity_gridview);
		for (int i = 0; i < count(grid); i++)
			assertTrue(goods(grid, i).hot);
		cates.getChildAt(2).performClick();
		grid = (AdapterView<?>) products(shadowOf(main).getNextStartedActivity()).findViewById(R.id.classifity_gridview);
		for (int i = 0; i < count(grid); i++)
			assertTrue(goods(grid, i).cid.startsWith("3"));
		click(main, R.id.main_find);
		// Find is started for a result, so it is read from the for-result queue, not the plain
		// one.
		assertEquals(Find.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void findProductsByCategoryAndByKeyword() throws Exception {
		Find find = start(Find.class);
		ListView tree = (ListView) find.findViewById(R.id.find_listview);
		// The category tree shows the store's three top categories.
		waitUntil(() -> count(tree) == 3);
		// The refresh button picks a category and opens its products with sign "find" and that
		// cid, and every product shown must belong to that category.
		click(find, R.id.find_shuaxin);
		Intent other = shadowOf(find).getNextStartedActivity();
		assertEquals("find", other.getStringExtra("sign"));
		String cid = other.getStringExtra("cid");
		AdapterView<?> grid = (AdapterView<?>) products(other).findViewById(R.id.classifity_gridview);
		for (int i = 0; i < count(grid); i++)
			assertEquals(cid, goods(grid, i).cid);

		click(find, R.id.comfir);
		// An empty keyword only shows a toast and starts no screen, so the next started activity
		// below comes from the search that follows.
		assertEquals("亲，请输入关键字哦", ShadowToast.getTextOfLatestToast());
		type(find, R.id.find_edt, "洗发水");
		click(find, R.id.comfir);
		grid = (AdapterView<?>) products(shadowOf(find).getNextStartedActivity()).findViewById(R.id.classifity_gridview);
		// The store has four goods with this word in their title, and all of them must be listed.
		assertEquals(4, count(grid));
		for (int i = 0; i < count(grid); i++)
			assertTrue(goods(grid, i).title.contains("洗发水"));
	}

	@Test
	public void productListSwitchesBetweenGridAndList() throws Exception {
		// Flag 0 with sign "find" and cid "100" lists that category's products, and the store
		// holds nine of them.
		ClassifityData data = products(new Intent().putExtra("flag", 0).putExtra("sign", "find").putExtra("cid", "100")
				.putExtra("title", "洗护"));
		assertEquals(9, count((AdapterView<?>) data.findViewById(R.id.classifity_gridview)));
		// rotation swaps the grid for linear_list, which holds the same nine products.
		click(data, R.id.rotation);
		assertEquals(View.VISIBLE, data.findViewById(R.id.linear_list).getVisibility());
		ListView list = (ListView) data.findViewById(R.id.classifity_list);
		assertEquals(9, count(list));
		// Clicking position 2 opens the page keyed under "id" by that row's num_iid.
		list.performItemClick(null, 2, 2);
		Intent page = shadowOf(data).getNextStartedActivity();
		assertEquals(((BussinessData) list.getAdapter().getItem(2)).getNum_iid(), page.getStringExtra("id"));
	}

	@Test
	public void switchingBeforeTheProductsArriveShowsThemInTheList() throws Exception {
		// Only create runs, and rotation is clicked before the background load can fill anything,
		// so the list must still get the products when they arrive.
		ClassifityData data = Robolectric.buildActivity(ClassifityData.class, new Intent(RuntimeEnvironment.getApplication(), ClassifityData.class)
				.putExtra("flag", 2).putExtra("title", "超值")).create().get();
		click(data, R.id.rotation);
		ListView list = (ListView) data.findViewById(R.id.classifity_list);
		waitUntil(() -> count(list) > 0);
	}

	@Test
	public void refreshPicksATopCategoryWithoutChildrenAndWaitsForEntries() throws Exception {
		// When no category has children, refresh must pick one of the top categories itself, and
		// its cid must be one of the store's.
		for (int i = 0; i < rule.server.store.goodsCats.length(); i++)
			rule.server.store.goodsCats.getJSONObject(i).put("children", new org.json.JSONArray());
		Find find = start(Find.class);
		waitUntil(() -> count((ListView) find.findViewById(R.id.find_listview)) == 3);
		click(find, R.id.find_shuaxin);
		String cid = shadowOf(find).getNextStartedActivity().getStringExtra("cid");
		assertTrue(cid, rule.server.store.goodsCats.toString().contains("\"cid\":\"" + cid + "\""));

		// Emptying the store is not enough, because Find would read the tree cached on disk, so
		// the cache files in the data directory are deleted too.
		while (rule.server.store.goodsCats.length() > 0)
			rule.server.store.goodsCats.remove(0);
		for (File cached : new File(RuntimeEnvironment.getApplication().getCacheDir(), "data").listFiles())
			cached.delete();
		Find empty = start(Find.class);
		// The adapter is set even for an empty tree; refresh then has nothing to pick and starts
		// no screen.
		waitUntil(() -> ((ListView) empty.findViewById(R.id.find_listview)).getAdapter() != null);
		click(empty, R.id.find_shuaxin);
		assertEquals(null, shadowOf(empty).getNextStartedActivity());
	}

	@Test
	public void productPageLoadsTheSignedItemUrlAndShares() throws Exception {
		BussinessWeb web = start(BussinessWeb.class, new Intent().putExtra("flag", 0).putExtra("id", "3001")
				.putExtra("title", "去屑洗发水").putExtra("imgurl", Store.img("red.png")));
		String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
		// The loaded URL starts with the item detail path and this id, and it carries a sign
		// parameter like the app's other requests.
		assertTrue(url.startsWith(HttpUrl.bussinessdetail + "id=3001&"));
		assertTrue(url.contains("&sign="));
		click(web, R.id.btn_show);
		// The started activity wraps the intent being shared as EXTRA_INTENT, and that intent's
		// text must name the product.
		click(web, R.id.share);
		Intent send = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("去屑洗发水"));
	}

	@Test
	public void downloadFromAPageInstallsAndTellsTheShell() throws Exception {
		String page = rule.server.store.ads.get(0).getString("url");
		BussinessWeb web = start(BussinessWeb.class, new Intent().putExtra("flag", 3).putExtra("url", page)
				.putExtra("title", "美发助手").putExtra("imgurl", Store.img("ad.png")));
		ShadowWebView shadow = shadowOf((WebView) web.findViewById(R.id.webView));
		assertEquals(page, shadow.getLastLoadedUrl());
		String apk = "http://zhekou.service-c.example/jkjby/partner/app.apk";
		// The page's download listener is called directly with an apk type. The screen then
		// finishes and leaves a started DownloadApkService behind.
		shadow.getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 213);
		assertTrue(web.isFinishing());
		// runStartedService takes that queued intent and runs the service as the system would.
		runStartedService(DownloadApkService.class);
		// When the download ends, the service sends a broadcast with action "xj.ad.bd" and starts
		// an install for the saved file.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "xj.ad.bd".equals(i.getAction())));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(install.getData().getPath());
		// The saved file must be exactly as long as the apk kept under stubs/server, which shows
		// it was written in full.
		assertEquals(new File("stubs/server/partner.apk").length(), file.length());
	}

	@Test
	public void communityPageGoesBackThroughItsHistory() throws Exception {
		Chaoliushe chao = start(Chaoliushe.class);
		WebView web = (WebView) chao.findViewById(R.id.helpweb_webView);
		assertEquals("http://wx.wsq.qq.com/YOUR_COMMUNITY_ID", shadowOf(web).getLastLoadedUrl());
		// With history available, back must call goBack once on the WebView and leave the screen
		// open.
		shadowOf(web).setCanGoBack(true);
		chao.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(chao.isFinishing());
	}
}

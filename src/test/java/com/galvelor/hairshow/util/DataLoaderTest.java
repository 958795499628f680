/*
 * Tests how DataLoader chooses between the file cache and the network for each connection type and
 * cache mode. Before each test, a local HttpServer starts and answers "web" on every path except
 * "/broken", where the reply is cut off. network sets the connection Robolectric reports, and
 * cache writes FileDataCache's file for the URL with a back-dated modification time, so a cache's
 * age is set without waiting. Each test then reads getData's stream and compares the body with
 * "web" or "cached".
 */
package com.galvelor.hairshow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String url;

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system choose a free port, and url is built from the port it gave.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				byte[] body = "web".getBytes();
				// A length of 0 in sendResponseHeaders means a chunked body. Throwing after one
				// write ends the reply without its final chunk.
				if (ex.getRequestURI().getPath().equals("/broken")) { // a reply broken off after its first part
					ex.sendResponseHeaders(200, 0);
					ex.getResponseBody().write(body);
					ex.getResponseBody().flush();
					throw new java.io.IOException("broken off");
				}
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		// The same url both names the request and keys the cache file, so cache and getData use
		// one file.
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/list?page=1";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private void network(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// UtilTool.getNetworkState reads this shadow network info, and a disconnected one makes it
		// return 0 whatever the type.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected ? NetworkInfo.State.CONNECTED
				: NetworkInfo.State.DISCONNECTED));
	}

	private void cache(String body, long ageMillis) throws Exception {
		File file = new FileDataCache(context).getFile(url);
		FileOutputStream out = new FileOutputStream(file);
		out.write(body.getBytes());
		out.close();
		// Moving the modification time back by ageMillis makes the file look that old; for
		// example, 30,000 ms looks 30 seconds old.
		file.setLastModified(System.currentTimeMillis() - ageMillis);
	}

	private String read(InputStream in) throws Exception {
		return in == null ? null : new String(UtilTool.read(in));
	}

	@Test
	public void wifiRefetchesOnlyAnOldCache() throws Exception {
		network(ConnectivityManager.TYPE_WIFI, true);
		// Wi-Fi maps to network state 1, mobile to 2, and no connection to 0.
		assertEquals(1, UtilTool.getNetworkState(context));
		assertEquals("web", read(new DataLoader(context).getData(url)));
		// On Wi-Fi a 30-second cache is kept and a 2-minute one is fetched again, so the Wi-Fi
		// limit lies between the two.
		cache("cached", 30 * 1000);
		assertEquals("cached", read(new DataLoader(context).getData(url)));
		cache("cached", 2 * 60 * 1000);
		assertEquals("web", read(new DataLoader(context).getData(url)));
	}

	@Test
	public void mobileRefetchesAfterHalfAnHourAndOfflineReadsOnlyTheCache() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE, true);
		assertEquals(2, UtilTool.getNetworkState(context));
		// On mobile a 10-minute cache is still used and a 3-hour one is fetched again.
		cache("cached", 10 * 60 * 1000);
		assertEquals("cached", read(new DataLoader(context).getData(url)));
		cache("cached", 3 * 60 * 60 * 1000);
		assertEquals("web", read(new DataLoader(context).getData(url)));
		// The cache is aged again because the fetch above rewrote the file.
		cache("cached", 3 * 60 * 60 * 1000);
		network(ConnectivityManager.TYPE_WIFI, false);
		assertEquals(0, UtilTool.getNetworkState(context));
		// Offline, the cache is returned whatever its age, and with no cache file getData returns
		// null.
		assertEquals("cached", read(new DataLoader(context).getData(url)));
		new FileDataCache(context).getFile(url).delete();
		assertNull(new DataLoader(context).getData(url));
	}

	@Test
	public void cacheModeChoosesCacheOrWeb() throws Exception {
		network(ConnectivityManager.TYPE_WIFI, true);
		cache("cached", 5 * 60 * 1000);
		// Mode 0 keeps a 5-minute cache but not an hour-old one, mode 1 fetches even with a cache
		// present, and mode 2 takes even an hour-old cache.
		assertEquals("cached", read(new DataLoader(context).getData(url, 0)));
		assertEquals("web", read(new DataLoader(context).getData(url, 1)));
		cache("cached", 60 * 60 * 1000);
		assertEquals("cached", read(new DataLoader(context).getData(url, 2)));
		assertEquals("web", read(new DataLoader(context).getData(url, 0)));
	}

	@Test
	public void aDownloadBrokenOffLeavesNoCache() throws Exception {
		network(ConnectivityManager.TYPE_WIFI, true);
		url = url.replace("/list", "/broken");
		// A reply cut off partway gives null and leaves no cache file, so a partial body is never
		// served later.
		assertNull(new DataLoader(context).getData(url));
		assertFalse(new FileDataCache(context).getFile(url).exists());
	}
}

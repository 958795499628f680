/*
 * A JUnit rule around each test: it starts the server, sets the JVM proxy host and port to reach
 * it, and clears both when the test ends. Tests call offline and online in between to switch only
 * the port. waitUntil is the shared polling loop that runs the main looper while background
 * threads work.
 */
package com.galvelor.hairshow;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;

import android.os.Looper;

import stubserver.HairServer;

/**
 * Starts the stand-in server from its seed on a free loopback port for one test and points the
 * JVM's HTTP proxy setting at it, so the app's own URLs reach it.
 */
public class ServerRule extends ExternalResource {

	public HairServer server;

	@Override
	protected void before() throws Throwable {
		// Port 0 is passed, so the server's own port must be read back through port().
		server = new HairServer(new File("stubs/server"), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		online();
	}

	/** Points the app's requests at a closed port, as when the network drops. */
	public void offline() throws IOException {
		// Binding and then closing a socket leaves a port that nothing listens on, so connections
		// to it are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
	}

	/** Points the app's requests back at the server. */
	public void online() {
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@Override
	protected void after() {
		server.stop();
		// Clearing the properties keeps one test's proxy from leaking into the next test run in
		// the same JVM.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Idles the main looper until the app's background work makes the condition true (10 s at most). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs the work posted to the main looper over 50 ms of looper time, so replies from
			// background threads reach their views.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call())
				return;
			// The deadline is checked after the condition, so a condition that turns true on the
			// last pass still passes.
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for the app");
			// The real-time sleep gives background threads time to finish between idles.
			Thread.sleep(20);
		}
	}
}

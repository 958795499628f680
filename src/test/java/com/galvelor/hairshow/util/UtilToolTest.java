/*
 * Checks UtilTool's JSON reply gate, its stored sign-in profile, its MD5 signing and its relative
 * time labels under Robolectric. Every call uses the application context. Each test starts from
 * Robolectric's fresh application, so preferences written in one test are not seen by another and
 * the tests can run in any order.
 */
package com.galvelor.hairshow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.os.Looper;

import com.galvelor.hairshow.vo.Info;

@RunWith(RobolectricTestRunner.class)
public class UtilToolTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void jsonResponAcceptsOnlyObjectsWithMsgOne() throws Exception {
		// Null, empty text, a JSON array and non-JSON text all return null, so callers only need a
		// null check.
		assertNull(UtilTool.JsonRespon(context, null));
		assertNull(UtilTool.JsonRespon(context, ""));
		assertNull(UtilTool.JsonRespon(context, "[1,2]"));
		assertNull(UtilTool.JsonRespon(context, "<html>"));
		// Only an object whose msg is the string "1" comes back, and it comes back whole, so the
		// caller reads data from it.
		JSONObject json = UtilTool.JsonRespon(context, "{\"msg\":\"1\",\"info\":\"ok\",\"data\":\"42\"}");
		assertEquals("42", json.getString("data"));
	}

	@Test
	public void jsonResponToastsTheRefusalFromAnyThread() throws Exception {
		// The refusal is made on a worker thread, and join waits for it to finish before the main
		// looper is run.
		Thread worker = new Thread() {
			public void run() {
				assertNull(UtilTool.JsonRespon(context, "{\"msg\":\"0\",\"info\":\"密码错误\"}"));
			}
		};
		worker.start();
		worker.join();
		// Robolectric's main looper does not run posted work until it is idled, so a toast posted
		// there from the worker only appears after this call.
		shadowOf(Looper.getMainLooper()).idle();
		// The toast shows the reply's info text unchanged.
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signedOutProfileDefaultsToEmptyAndZero() {
		// With nothing stored, the login flag is 0, text fields read as empty, and the gender and
		// barber flags read as "0".
		assertEquals(0, UtilTool.getLogin(context));
		Info info = UtilTool.getUserInfo(context);
		assertEquals("", info.getUid());
		assertEquals("", info.getAvatar());
		assertEquals("0", info.getGender());
		assertEquals("0", info.getBarber());
		assertEquals("", UtilTool.getUserid(context));
		assertEquals("", UtilTool.getInfo(context).getChannel());
	}

	@Test
	public void signedInProfileIsStoredAndSharedWithDeviceInfo() {
		UtilTool.setLogin(context, 1);
		// The asserts below fix the argument order: the second argument is provinces, the third
		// city, the fifth uid and the seventh username.
		UtilTool.setUserInfo(context, "路1号", "江苏", "南京市", "玄武区", "7", "http://a/b.png", "小美", "1", "139", "123", "1");
		assertEquals(1, UtilTool.getLogin(context));
		Info info = UtilTool.getUserInfo(context);
		assertEquals("7", info.getUid());
		assertEquals("南京市", info.getCity());
		assertEquals("江苏", info.getProvinces());
		assertEquals("小美", info.getUsername());
		assertEquals("1", info.getGender());
		assertEquals("1", info.getBarber());
		// appCookie's userID_ is read from getInfo in one place and getUserInfo elsewhere.
		assertEquals("7", UtilTool.getInfo(context).getUid());
	}

	@Test
	public void signIsLowerCaseHexMd5() {
		// Both expected values are the well-known MD5 digests of their inputs, written as 32
		// lowercase hex characters.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", UtilTool.encryptionUrl("abc"));
		assertEquals("e10adc3949ba59abbe56e057f20f883e", UtilTool.getMD5("123456"));
	}

	@Test
	public void timeIsRelativeForTheLastDay() {
		// getTime takes epoch seconds as text, so milliseconds are divided by 1000.
		long now = System.currentTimeMillis() / 1000;
		// An age of zero seconds reads as one minute.
		assertEquals("1分钟前", UtilTool.getTime(String.valueOf(now)));
		// An age of 310 seconds gives 5 minutes, so minutes are whole and rounded down. The extra
		// 10 seconds keep the age clear of the bucket boundary.
		assertEquals("5分钟前", UtilTool.getTime(String.valueOf(now - 5 * 60 - 10)));
		// An age of 10810 seconds gives 3 hours.
		assertEquals("3小时前", UtilTool.getTime(String.valueOf(now - 3 * 3600 - 10)));
		// Text that is not a count of seconds comes back unchanged.
		assertEquals("2013-08-20", UtilTool.getTime("2013-08-20"));
	}
}

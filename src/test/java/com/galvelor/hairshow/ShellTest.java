/*
 * Exercises the app's start path and its tab shell under Robolectric, with a fresh ServerRule
 * behind each test. Most tests go through launch, which builds Welcom, waits for it to finish and
 * then builds the TabHostActivity it asked for. gate then waits for the dialog the shell pops up;
 * a test must close or use that dialog before it clicks the side menu. User data is seeded through
 * UtilTool before launch, because the shell reads it while it is being created. The last tests
 * drive the push receiver, a time-tick broadcast and the MyReceiver service directly, and check
 * the activity, service or notification they start.
 */
package com.galvelor.hairshow;

import static com.galvelor.hairshow.ServerRule.waitUntil;
import static com.galvelor.hairshow.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.baidu.android.pushservice.PushService;
import com.galvelor.hairshow.services.MyReceiver;
import com.galvelor.hairshow.services.PushMessageReceiver;
import com.galvelor.hairshow.util.UtilTool;

/** The start, the tab shell with its side menu and ad gate, and the background parts. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	/**
	 * The rule's store holds the data the app's requests return and records what the app posts,
	 * such as the devices list read in the push-token test.
	 */
	@Rule
	public ServerRule rule = new ServerRule();
	/**
	 * This is the same application context the app code sees, so preferences written here through
	 * UtilTool are the ones the screens read.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** Welcom, then what it opens after its delay. */
	private TabHostActivity launch(Intent intent) throws Exception {
		// setup runs create, start and resume, so Welcom's own startup work runs here; the intent
		// passed in keeps its extras, as a push click needs.
		Welcom welcom = Robolectric.buildActivity(Welcom.class, intent).setup().get();
		// Welcom finishes only after its delay, and the intent it started can be read only after
		// this wait.
		waitUntil(welcom::isFinishing);
		Intent next = shadowOf(welcom).getNextStartedActivity();
		// This fails at once if Welcom opened some other screen; the same intent, with its extras,
		// is then handed to the shell.
		assertEquals(TabHostActivity.class.getName(), next.getComponent().getClassName());
		return start(TabHostActivity.class, next);
	}

	/**
	 * The gate appears some time after the shell starts. The wait needs both a latest dialog and
	 * that dialog showing, because a dismissed dialog would still be the latest one.
	 */
	private Dialog gate() throws Exception {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** The screen the current tab holds (the host's TabHost keeps it as an Intent). */
	private static Intent content(TabHostActivity shell) {
		// Robolectric's TabHost does not start a tab's activity, so the tests read the current tab
		// spec's content intent to learn which screen the tab would hold.
		return shadowOf(shadowOf(shell.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
	}

	private static String tab(TabHostActivity shell) {
		return shell.getTabHost().getCurrentTabTag();
	}

	@Test
	public void launchStoresDeviceInfoAndOpensTheTabForTheGenderWithTheMenuShowingTheProfile() throws Exception {
		// A signed-in user with a city, an avatar on the server and a name is stored before
		// launch, because the side menu's profile is filled from these stored values when the
		// shell is built.
		UtilTool.setUserInfo(context, "", "", "北京市", "", "9", rule.server.store.IMG + "avatar2.png", "阿杰", "1", "", "", "0");
		UtilTool.setLogin(context, 1);
		TabHostActivity shell = launch(new Intent());
		// Startup stores the channel and version name in UtilTool's info, so these values are
		// those of the test build.
		assertEquals("hairshow", UtilTool.getInfo(context).getChannel());
		assertEquals("1.0", UtilTool.getInfo(context).getVersonname());
		// With this seeded user the shell opens on the "seehair" tab, whose content intent names
		// See2.
		assertEquals("seehair", tab(shell));
		assertEquals(See2.class.getName(), content(shell).getComponent().getClassName());
		assertEquals("阿杰", text(shell, R.id.left_layout_name));
		assertEquals("北京市", text(shell, R.id.left_layout_city));
	}

	@Test
	public void startupStoresTheSplashPictureSendsThePushTokenAndBindsPush() throws Exception {
		launch(new Intent());
		// The splash picture URL and the device registration are both posted from background work,
		// so the test waits until both have arrived before checking either one.
		waitUntil(() -> !UtilTool.getImgUrl(context).equals("") && rule.server.store.devices.size() == 1);
		assertEquals(rule.server.store.IMG + "splash.png", UtilTool.getImgUrl(context));
		assertFalse(UtilTool.getUserid(context).equals(""));
		// The push token sent to the server is the user id stored on the device, and the oid is
		// the one kept in UtilTool's info.
		assertEquals(UtilTool.getUserid(context), rule.server.store.devices.get(0).getString("dtoken"));
		assertEquals(UtilTool.getInfo(context).getOid(), rule.server.store.devices.get(0).getString("oid"));
	}

	@Test
	public void sideMenuSwitchesTabsAndNewsNeedsSignIn() throws Exception {
		TabHostActivity shell = launch(new Intent());
		// The gate dialog would be in front of the side menu, so it is dismissed before the menu
		// clicks.
		gate().dismiss();
		click(shell, R.id.left_linear_rank);
		assertEquals("rank", tab(shell));
		click(shell, R.id.left_layout_gouwu);
		assertEquals("gouwu", tab(shell));
		// With no signed-in user, the news entry starts Login instead of switching tabs.
		click(shell, R.id.left_layout_xiaoxi);
		assertEquals(Login.class.getName(), shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void adGateDownloadsAndClosesOnlyOnceThePartnerIsInstalled() throws Exception {
		TabHostActivity shell = launch(new Intent());
		Dialog dialog = gate();
		assertTrue(((android.widget.TextView) dialog.findViewById(R.id.md_tv1)).getText().toString().contains("美发助手"));
		// The gate's first button opens the ad's page in BussinessWeb, with the url taken from the
		// first ad in the store.
		dialog.findViewById(R.id.md_tv2).performClick();
		Intent page = shadowOf(shell).getNextStartedActivity();
		assertEquals(BussinessWeb.class.getName(), page.getComponent().getClassName());
		assertEquals(rule.server.store.ads.get(0).getString("url"), page.getStringExtra("url"));
		// After that first tap the latest dialog is a second one, which waits for the install.
		Dialog waiting = ShadowDialog.getLatestDialog();
		// While the partner package is not installed, this button only shows a toast and the
		// dialog stays up.
		waiting.findViewById(R.id.md_tv2).performClick();
		assertEquals("正在下载安装，请稍后！", ShadowToast.getTextOfLatestToast());
		assertTrue(waiting.isShowing());

		PackageInfo partner = new PackageInfo();
		partner.packageName = "com.example.hairpartner";
		// The dialog checks the package manager, so registering the package through the shadow is
		// enough; the next tap then closes the dialog.
		shadowOf(context.getPackageManager()).installPackage(partner);
		waiting.findViewById(R.id.md_tv2).performClick();
		assertFalse(waiting.isShowing());
	}

	@Test
	public void leavingThroughTheGateOrATabsBackKeyEndsEveryScreen() throws Exception {
		TabHostActivity shell = launch(new Intent());
		// The gate's third button finishes the shell itself.
		gate().findViewById(R.id.md_tv3).performClick();
		assertTrue(shell.isFinishing());

		TabHostActivity again = launch(new Intent());
		gate().dismiss();
		// The See screen is started from the tab's content intent here, because this TabHost does
		// not start it.
		See see = start(See.class, content(again));
		// Back on a tab shows a confirm dialog. Its positive button ends every screen, and the
		// shell finishes after that, hence the wait below.
		see.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(again::isFinishing);
	}

	@Test
	public void pushClickOpensTheNewsOrSubjectTab() throws Exception {
		// Push clicks are handled for a signed-in user, so the login and the user are seeded
		// first.
		UtilTool.setLogin(context, 1);
		UtilTool.setUserInfo(context, "", "", "", "", "1", "", "小美", "0", "", "", "0");
		// A click titled "news" makes the receiver start an activity from the application context.
		// Passing that intent to launch carries its extras through Welcom to the shell, which then
		// opens the news tab.
		new PushMessageReceiver().onReceive(context, new Intent("com.baidu.android.pushservice.action.notification.CLICK")
				.putExtra("notification_title", "news").putExtra("notification_content", "你有新消息"));
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("news", tab(launch(open)));

		// A click with this other title and no content leads to the subject tab instead.
		new PushMessageReceiver().onReceive(context, new Intent("com.baidu.android.pushservice.action.notification.CLICK")
				.putExtra("notification_title", "美发秀秀"));
		assertEquals("subject", tab(launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())));
	}

	@Test
	public void timeTickRestartsPushWhenItsServiceIsNotRunning() throws Exception {
		// The tick reaches a receiver the app registers. When the push service is not running,
		// that receiver starts it again, and a user id gets stored, which is what the wait
		// observes.
		context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		waitUntil(() -> !UtilTool.getUserid(context).equals(""));
		assertEquals(PushService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void firstUnlockAfterMidnightNotifiesMyMessages() throws Exception {
		UtilTool.setLogin(context, 1);
		UtilTool.setUserInfo(context, "", "", "", "", "1", "", "小美", "0", "", "", "0");
		// As PushMessageReceiver starts it at the first unlock after midnight (the wall clock's
		// hour is not the test's to set)
		Intent unlock = new Intent(context, MyReceiver.class).putExtra("flag", "unlock");
		// startCommand runs the service's work for this intent, and the "unlock" flag extra
		// selects the path the first unlock takes.
		Robolectric.buildService(MyReceiver.class, unlock).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil(() -> shadowOf(nm).size() == 1);
		// The notification's content intent reopens Welcom with title "news", so tapping it
		// follows the same path as a push click.
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(Welcom.class.getName(), open.getComponent().getClassName());
		assertEquals("news", open.getStringExtra("title"));
	}
}

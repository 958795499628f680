/*
 * Drives the sign-in, registration, profile, password and settings screens through Robolectric
 * against the server that ServerRule provides. Each test opens a screen with start, types and
 * clicks through the Ui helpers, and uses waitUntil wherever the screen answers from a background
 * request. It then checks two things: what the server's Store now holds for a user, and what
 * UtilTool reads back from the app's saved login state. Some screens hand their upload to
 * MyReceiver, so those tests call runStartedService before any server-side check.
 */
package com.galvelor.hairshow;

import static com.galvelor.hairshow.ServerRule.waitUntil;
import static com.galvelor.hairshow.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.galvelor.hairshow.util.UtilTool;

import stubserver.Store;

/** Sign-in, registration and profile screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * As an instance field, JUnit builds a new rule for every test method, so each test reads its
	 * own rule.server.store.
	 */
	@Rule
	public ServerRule rule = new ServerRule();
	/**
	 * The application context that UtilTool's saved login flag and user info are read from.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Gives the server-side record of a user by uid, so tests see what a request actually stored
	 * rather than what the screen shows.
	 */
	private Store.User user(String uid) {
		return rule.server.store.user(uid);
	}

	@Test
	public void logInRefusesAWrongPasswordThenSignsIn() throws Exception {
		Login login = start(Login.class);
		type(login, R.id.login_email, "user1@example.com");
		type(login, R.id.login_password, "654321");
		click(login, R.id.login_btn);
		// A wrong password only raises a toast: the login flag stays 0 and the screen stays open,
		// so the same activity can retry.
		waitUntil(() -> "邮箱或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, UtilTool.getLogin(context));
		assertFalse(login.isFinishing());

		// Same screen with the right password; success is seen as the activity finishing, after
		// which the saved profile comes from user 1's server record.
		type(login, R.id.login_password, "123456");
		click(login, R.id.login_btn);
		waitUntil(login::isFinishing);
		assertEquals(1, UtilTool.getLogin(context));
		assertEquals("1", UtilTool.getUserInfo(context).getUid());
		assertEquals("小美", UtilTool.getUserInfo(context).getUsername());
		assertEquals("上海市", UtilTool.getUserInfo(context).getCity());
	}

	@Test
	public void registerChecksTheEmailThenCreatesTheAccountAndOpensProfileSetup() throws Exception {
		Login login = start(Login.class);
		click(login, R.id.login_register);
		// The click only records an intent, because Robolectric does not launch it, so the test
		// starts Register itself.
		assertEquals(Register.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		Register register = start(Register.class);
		type(register, R.id.register_email, "new-user");
		// A value that is not an email address is refused with a toast straight away, which is why
		// no waitUntil is needed before the check.
		click(register, R.id.register_btn);
		assertEquals("亲，请填写正确的邮箱", ShadowToast.getTextOfLatestToast());

		type(register, R.id.register_email, "new@example.com");
		type(register, R.id.register_password, "secret");
		type(register, R.id.register_password2, "secret");
		click(register, R.id.register_btn);
		// Registration answers from the background, and the next started activity marks its end;
		// that activity must be RegSetting.
		waitUntil(() -> shadowOf(register).peekNextStartedActivity() != null);
		assertEquals(RegSetting.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		String uid = UtilTool.getUserInfo(context).getUid();
		assertEquals("new@example.com", user(uid).email);
		// The server keeps the MD5 of the password as UtilTool.getMD5 computes it, never the plain
		// text.
		assertEquals(UtilTool.getMD5("secret"), user(uid).password);
		assertEquals(1, UtilTool.getLogin(context));
	}

	@Test
	public void profileSetupUploadsAvatarAndNicknameInTheBackground() throws Exception {
		signIn("5", "");
		RegSetting setting = start(RegSetting.class);
		click(setting, R.id.regsetting_avatar);
		// takePhoto answers the camera request that the avatar click started.
		takePhoto(setting);
		type(setting, R.id.regsetting_name, "新昵称");
		// This click is what makes the stored sex "1" below.
		click(setting, R.id.regsetting_linear1);
		click(setting, R.id.regsetting_tijiao);
		// Submitting finishes the screen at once and leaves the upload to MyReceiver, so the
		// server record only changes after runStartedService.
		assertTrue(setting.isFinishing());
		runStartedService(com.galvelor.hairshow.services.MyReceiver.class);
		waitUntil(() -> "新昵称".equals(user("5").name));
		// The saved avatar becomes the server's image URL for the uploaded file, and
		// Store.img(avatar) must equal it exactly.
		assertTrue(UtilTool.getUserInfo(context).getAvatar().startsWith("http"));
		assertEquals(UtilTool.getUserInfo(context).getAvatar(), Store.img(user("5").avatar));
		assertEquals("1", user("5").sex);
	}

	@Test
	public void cameraPictureSurvivesARecreateAndAPickWithoutAFilePathIsLeftOut() throws Exception {
		signIn("5", "");
		ActivityController<RegSetting> controller = Robolectric.buildActivity(RegSetting.class).setup();
		File photo = new File(context.getCacheDir(), "camera.jpg");
		photo.createNewFile();
		// The field is set on the first instance, and then the activity is recreated. Reading path
		// from the new instance proves the photo file survives the recreate.
		controller.get().mCurrentPhotoFile = photo; // as the camera button leaves it
		RegSetting setting = controller.recreate().get();
		// Request code 1 is the camera result, which carries no data intent, so the path can only
		// come from the remembered file.
		setting.onActivityResult(1, Activity.RESULT_OK, null);
		assertEquals(photo.getPath(), setting.path);

		Uri document = Uri.parse("content://documents/image/1");
		// A cursor that finds no column leaves the picked document with no file path.
		shadowOf(context.getContentResolver()).setCursor(document, new BaseCursor() {
			public int getColumnIndex(String column) {
				return -1;
			}
		});
		shadowOf(context.getContentResolver()).registerInputStream(document, new ByteArrayInputStream(new byte[0]));
		// Request code 2 is a gallery pick that yields no path. RegSetting keeps the camera path
		// it already had, and a fresh BaberShopEdit keeps its path empty.
		setting.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(document));
		assertEquals(photo.getPath(), setting.path);
		BaberShopEdit edit = start(BaberShopEdit.class);
		edit.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(document));
		assertEquals("", edit.path);
	}

	@Test
	public void editMyProfile() throws Exception {
		signIn("1", "小美");
		Person person = start(Person.class);
		type(person, R.id.person_name, "美美");
		type(person, R.id.person_tell, "13900000000");
		type(person, R.id.person_address, "江苏 南京市 玄武区");
		click(person, R.id.person_nan);
		click(person, R.id.person_barber);
		// The barbershop screen is opened for a result. Handing back result code 3 with barber "是"
		// is what the save turns into barber "1".
		Intent barbershop = shadowOf(person).getNextStartedActivityForResult().intent;
		assertEquals(BaberShopEdit.class.getName(), barbershop.getComponent().getClassName());
		shadowOf(person).receiveResult(barbershop, 3, new Intent().putExtra("barber", "是"));
		click(person, R.id.person_save);
		waitUntil(person::isFinishing);
		assertEquals("美美", user("1").name);
		assertEquals("1", user("1").sex);
		assertEquals("江苏 南京市 玄武区", user("1").area);
		// The city saved locally is the middle part of the area: "江苏 南京市 玄武区" gives 南京市.
		assertEquals("南京市", UtilTool.getUserInfo(context).getCity());
		assertEquals("1", UtilTool.getUserInfo(context).getBarber());
		assertEquals("13900000000", UtilTool.getUserInfo(context).getTell());
	}

	@Test
	public void changePasswordChecksTheRepeatThenSignsOut() throws Exception {
		signIn("2", "阿花");
		Modify modify = start(Modify.class);
		type(modify, R.id.modify_password1, "123456");
		type(modify, R.id.modify_password2, "abcdef");
		// The new password and its repeat differ, so the check fails locally with a toast and
		// sends nothing.
		type(modify, R.id.modify_password3, "abcdeg");
		click(modify, R.id.modify_btn);
		assertEquals("亲，两次密码不相同 哦！", ShadowToast.getTextOfLatestToast());

		type(modify, R.id.modify_password3, "abcdef");
		click(modify, R.id.modify_btn);
		// A successful change goes back to Login and clears the sign-in, so the login flag reads 0
		// afterwards.
		waitUntil(() -> shadowOf(modify).peekNextStartedActivity() != null);
		assertEquals(Login.class.getName(), shadowOf(modify).getNextStartedActivity().getComponent().getClassName());
		assertEquals(UtilTool.getMD5("abcdef"), user("2").password);
		assertEquals(0, UtilTool.getLogin(context));
	}

	@Test
	public void barbershopDetailsAndLicenceAreUploaded() throws Exception {
		signIn("4", "琳达");
		BaberShopEdit edit = start(BaberShopEdit.class);
		type(edit, R.id.person_barbershop_edit_shopname, "琳达沙龙");
		type(edit, R.id.person_barbershop_edit_province, "上海");
		click(edit, R.id.person_barbershop_edit_license);
		takePhoto(edit);
		click(edit, R.id.person_barbershop_edit_valid);
		android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The month in updateDate counts from zero, so (2015, 0, 15) is stored as "2015-1-15".
		dialog.updateDate(2015, 0, 15);
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the date callback that the dialog posted to the main looper, so the date is set
		// before the upload reads it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		click(edit, R.id.person_barbershop_edit_shangchuang);
		// The screen returns result 3 with barber "是" as soon as the upload is clicked; the server
		// fields land only once MyReceiver has run.
		assertEquals(3, shadowOf(edit).getResultCode());
		assertEquals("是", shadowOf(edit).getResultIntent().getStringExtra("barber"));
		runStartedService(com.galvelor.hairshow.services.MyReceiver.class);
		waitUntil(() -> "1".equals(user("4").barber));
		assertEquals("琳达沙龙", user("4").shop.get("shopname"));
		assertEquals("2015-1-15", user("4").shop.get("valid"));
		assertTrue(user("4").shop.get("licence").startsWith("http"));
	}

	@Test
	public void settingsKeepPictureQualityAndLogOut() {
		signIn("1", "小美");
		Setting setting = start(Setting.class);
		click(setting, R.id.setting_pic1);
		// Choosing setting_pic1 saves picture quality 1.
		assertEquals(1, UtilTool.getPic(context));
		click(setting, R.id.setting_logout);
		assertEquals(0, UtilTool.getLogin(context));
		assertEquals("", UtilTool.getUserInfo(context).getUid());
		// A newly started Setting shows the saved choice checked, so the quality setting is kept
		// through logout.
		android.widget.RadioGroup pic = (android.widget.RadioGroup) start(Setting.class).findViewById(R.id.setting_pic);
		assertEquals(R.id.setting_pic1, pic.getCheckedRadioButtonId());
	}
}

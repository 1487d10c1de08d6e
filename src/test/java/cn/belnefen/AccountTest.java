/*
 * Account tests that drive the settings tab, the login screen and the third-party bind screen
 * through Device. They check the text on screen, the dialog shown and what is stored in the login
 * preferences. A test that stops the shared server to force a failed request starts it again on
 * port 80, so that later tests find it running.
 */
package cn.belnefen;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.belnefen.activity.BottomTabActivity;
import cn.belnefen.activity.login.LoginActivity;
import cn.belnefen.activity.login.Third_AccountBind;
import cn.belnefen.dictionary.R;
import cn.belnefen.start.Device;
import cn.belnefen.ui.CircleImageDrawable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account on the settings tab, login, third-party login, account bind. */
public class AccountTest extends AppTest {

	/**
	 * The preferences file the app keeps the signed-in account in. Tests write it to sign in
	 * without the login screen, and read it to see what login or bind saved.
	 */
	private static SharedPreferences account() {
		return RuntimeEnvironment.getApplication()
				.getSharedPreferences("BelnefenDictionary_LoginInfo", Context.MODE_PRIVATE);
	}

	/** The settings tab's login link, and the login screen that it starts for a result. */
	private static LoginActivity login(BottomTabActivity tabs) {
		click(tabs, R.id.setting);
		click(tabs, R.id.login_tv);
		// Device.next starts the intent the tab screen asked for last.
		return (LoginActivity) Device.next(tabs);
	}

	/**
	 * Starts the bind screen directly, with the extras that the login screen puts on it for an
	 * unbound SINA account, as the third-party login test checks.
	 */
	private static Activity bindScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Third_AccountBind.class);
		intent.putExtra("OpenID", "standin-sinaweibo");
		intent.putExtra("ThirdType", "SINA");
		return Device.start(intent);
	}

	@Test
	public void signedInSettingsShowAccountAndRoundAvatarAndLogoutClearsIt() {
		BottomTabActivity tabs = tabs();
		// commit writes at once, so the settings tab reads this account when it is shown next.
		account().edit().putString("S_ID", "1001").putString("S_Name", "zhangsan")
				.putString("S_RealName", "张三")
				.putString("S_Head", "http://m.dictapp.example/images/avatar.png").commit();
		click(tabs, R.id.setting);
		assertEquals("张三", text(tabs, R.id.login_tv));
		assertEquals("账号:zhangsan", text(tabs, R.id.register_tv));
		ImageView avatar = (ImageView) tabs.findViewById(R.id.user_iv);
		// The round avatar's intrinsic size is the bitmap's shorter side: 64 marks the downloaded
		// image, while the default avatar measures 96.
		Device.waitFor(() -> avatar.getDrawable() instanceof CircleImageDrawable
				&& avatar.getDrawable().getIntrinsicWidth() == 64); // the server's, not the default

		click(tabs, R.id.My_set_button);
		assertEquals("确定注销账号?", dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", account().getString("S_RealName", ""));
		assertTrue(tabs.isFinishing());
		// Logging out finishes the tab screen and starts a new one, which shows the signed-out
		// state.
		BottomTabActivity fresh = (BottomTabActivity) Device.next(tabs);
		click(fresh, R.id.setting);
		assertEquals("点击登录", text(fresh, R.id.login_tv));
		assertEquals(96, ((ImageView) fresh.findViewById(R.id.user_iv)).getDrawable().getIntrinsicWidth());
		assertEquals(View.GONE, fresh.findViewById(R.id.My_set_button).getVisibility());
	}

	@Test
	public void loginSavesTheAccountAndSettingsShowsIt() {
		BottomTabActivity tabs = tabs();
		click(tabs, R.id.setting);
		click(tabs, R.id.login_tv);
		// Peeked, not taken, so Device.next can still start it; the same intent is needed to hand
		// the result back.
		Intent sent = shadowOf(tabs).peekNextStartedActivity();
		LoginActivity login = (LoginActivity) Device.next(tabs);
		logIn(login, "13800000001", "abc123");
		// 10 is the result code that each successful sign-in ends with in these tests.
		assertEquals(10, shadowOf(login).getResultCode());
		assertEquals("zhangsan", account().getString("S_Name", ""));

		// The login result is delivered by hand, as Android would on returning to the tab screen.
		shadowOf(tabs).receiveResult(sent, 10, shadowOf(login).getResultIntent());
		assertEquals("张三", text(tabs, R.id.login_tv));
		assertEquals("账号:zhangsan", text(tabs, R.id.register_tv));
	}

	@Test
	public void loginShowsEachFailure() throws Exception {
		LoginActivity login = login(tabs());
		// Checked before any request: an empty user gives the first message, and a user with no
		// password gives the second.
		click(login, R.id.login_button);
		assertEquals("手机号/用户名不能为空", text(login, R.id.login_error));
		type(login, R.id.login_edit_user, "lisi");
		click(login, R.id.login_button);
		assertEquals("请检查密码是否正确", text(login, R.id.login_error));

		String[][] cases = { { "lisi", "abc456", "用户已经被禁止登陆。" },
				{ "zhangsan", "wrong1", "密码错误。" }, { "nobody", "abc123", "帐号不存在。" } };
		for (String[] c : cases) {
			type(login, R.id.login_edit_user, c[0]);
			type(login, R.id.login_edit_pass, c[1]);
			click(login, R.id.login_button);
			// The reply arrives later, so the test waits for the message instead of reading it at
			// once.
			Device.waitFor(() -> c[2].equals(text(login, R.id.login_error)));
		}
		server.stop(); // no answer is no login
		type(login, R.id.login_edit_user, "zhangsan");
		type(login, R.id.login_edit_pass, "abc123");
		click(login, R.id.login_button);
		Device.waitFor(() -> "登陆失败,请重新登陆!".equals(text(login, R.id.login_error)));
		assertFalse(login.isFinishing());
		// Restarted on the same port and kept in the field that later tests use.
		server = server.start(80);
		assertEquals("", account().getString("S_ID", ""));
	}

	@Test
	public void qqBoundSignsInAndSinaUnboundGoesToTheBindScreen() {
		BottomTabActivity tabs = tabs();
		LoginActivity login = login(tabs);
		// The QQ account is already bound, so this signs in and finishes with the real name in the
		// result.
		click(login, R.id.qq_login);
		Device.waitFor(login::isFinishing);
		assertEquals(10, shadowOf(login).getResultCode());
		assertEquals("张三", shadowOf(login).getResultIntent().getStringExtra("S_RealName"));
		assertEquals("zhangsan", account().getString("S_Name", ""));

		// A second login screen is needed, since the first has finished.
		Activity second = Device.start(new Intent(tabs, LoginActivity.class));
		click(second, R.id.sina_login);
		Device.waitFor(() -> dialog() != null && "请先绑定网校账号".equals(dialogMessage()));
		press(DialogInterface.BUTTON_POSITIVE);
		Intent bind = shadowOf(second).getNextStartedActivity();
		assertEquals(Third_AccountBind.class.getName(), bind.getComponent().getClassName());
		assertEquals("standin-sinaweibo", bind.getStringExtra("OpenID"));
		assertEquals("SINA", bind.getStringExtra("ThirdType"));
	}

	@Test
	public void thirdPartyLoginFailureShowsTheDialog() throws Exception {
		LoginActivity login = login(tabs());
		// With no server the third-party check fails, and the failure shows in a dialog rather
		// than in the error line.
		server.stop();
		click(login, R.id.qq_login);
		Device.waitFor(() -> dialog() != null && "登陆失败,请重新登陆!".equals(dialogMessage()));
		server = server.start(80);
	}

	@Test
	public void bindAnExistingAccountSignsIn() {
		Activity bind = bindScreen();
		click(bind, R.id.bind_btn);
		// Checked before any request, so the message is there without waiting.
		assertEquals("请输入姓名", dialogMessage());
		type(bind, R.id.name_edit, "wangwu");
		type(bind, R.id.tel_edit, "wrong1");
		click(bind, R.id.bind_btn);
		Device.waitFor(() -> "绑定失败!".equals(dialogMessage()));
		press(DialogInterface.BUTTON_POSITIVE);
		// A refused bind leaves the screen open for another try.
		assertFalse(bind.isFinishing());

		type(bind, R.id.tel_edit, "abc789");
		click(bind, R.id.bind_btn);
		Device.waitFor(() -> "绑定成功!".equals(dialogMessage()));
		assertEquals("王五", account().getString("S_RealName", ""));
		press(DialogInterface.BUTTON_POSITIVE);
		// Only after OK does the screen finish, with result 10.
		assertEquals(10, shadowOf(bind).getResultCode());
		assertTrue(bind.isFinishing());
	}

	@Test
	public void bindANewAccountWithTheSmsCode() {
		Activity bind = bindScreen();
		// New_Bind and ZJ_Bind switch between the two forms; the test ends on the new-account
		// form.
		click(bind, R.id.New_Bind);
		assertEquals(View.VISIBLE, bind.findViewById(R.id.new_Bind_layout).getVisibility());
		assertEquals(View.GONE, bind.findViewById(R.id.Right_off_Bind_layout).getVisibility());
		click(bind, R.id.ZJ_Bind);
		assertEquals(View.VISIBLE, bind.findViewById(R.id.Right_off_Bind_layout).getVisibility());
		click(bind, R.id.New_Bind);

		type(bind, R.id.name_edit_new, "赵六");
		type(bind, R.id.tel_edit_new, "13900000009");
		type(bind, R.id.login_edit_pass, "abc'999"); // a quote stays in the password
		click(bind, R.id.bind_btn_new);
		// A bind before a code has been requested stops at once.
		assertEquals("请先获取验证码", dialogMessage());

		click(bind, R.id.register_get_message_btn);
		// The button's text changes once a code has been sent; codeFor returns the code the server
		// issued for that phone.
		Device.waitFor(() -> text(bind, R.id.register_get_message_btn).startsWith("重新发送"));
		type(bind, R.id.register_edit_maeeage, server.codeFor("13900000009"));
		click(bind, R.id.bind_btn_new);
		// With the right code, the unchecked agreement box is what stops the bind, shown as a
		// toast.
		assertEquals("点击同意用户晨曦协议", toast());
		((CheckBox) bind.findViewById(R.id.checkbox_new)).setChecked(true);
		// With the box checked, a wrong code gets past the local checks and reaches the server.
		type(bind, R.id.register_edit_maeeage, "x" + server.codeFor("13900000009"));
		click(bind, R.id.bind_btn_new);
		Device.waitFor(() -> "绑定失败!".equals(dialogMessage())); // the server checks the code
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(bind.isFinishing());
		type(bind, R.id.register_edit_maeeage, server.codeFor("13900000009"));
		click(bind, R.id.bind_btn_new);
		Device.waitFor(() -> "绑定成功!".equals(dialogMessage()));
		// The right code binds and saves the new account's real name.
		assertEquals("赵六", account().getString("S_RealName", ""));
	}
}

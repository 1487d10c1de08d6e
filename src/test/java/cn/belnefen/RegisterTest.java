/*
 * Covers the register screen and the forgotten-password screen, both reached from the settings
 * tab, against the test server. SMS codes are read back with server.codeFor. Server failures are
 * produced by changing server.signKey or by stopping the server. A test that stops the server
 * starts it again and reassigns the field, because the object start returns is the one the shared
 * teardown stops. Errors checked right after a click come from the screen's own checks. Errors
 * that need a wait come back from the server.
 */
package cn.belnefen;

import android.app.Activity;
import android.view.View;

import cn.belnefen.activity.BottomTabActivity;
import cn.belnefen.activity.login.LoginActivity;
import cn.belnefen.dictionary.R;
import cn.belnefen.start.Device;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, and the forgotten password. */
public class RegisterTest extends AppTest {

	/**
	 * Route: tabs, then the settings tab, then the register link, then the activity that link
	 * started.
	 */
	private Activity register() {
		BottomTabActivity tabs = tabs();
		click(tabs, R.id.setting);
		click(tabs, R.id.register_tv);
		return Device.next(tabs);
	}

	/**
	 * Sends nothing but the phone number and the tap. Callers wait for whatever outcome they
	 * expect.
	 */
	private static void askCode(Activity screen, int phoneField, String phone, int button) {
		type(screen, phoneField, phone);
		click(screen, button);
	}

	/**
	 * Route: settings tab, then the login screen, then its forgot-password link, then the screen
	 * that link started.
	 */
	private Activity forgotPassword() {
		BottomTabActivity tabs = tabs();
		click(tabs, R.id.setting);
		click(tabs, R.id.login_tv);
		Activity login = Device.next(tabs);
		click(login, R.id.forget_password);
		return Device.next(login);
	}

	@Test
	public void registerWithTheSmsCodeThenBack() {
		Activity register = register();
		type(register, R.id.register_edit_name, "赵六");
		askCode(register, R.id.register_edit_tel, "13900000008", R.id.register_get_message_btn);
		// The code button's label switches to the resend countdown only after the server has
		// issued a code. That makes it a safe moment to read the code.
		Device.waitFor(() -> text(register, R.id.register_get_message_btn).startsWith("重新发送  (5"));
		type(register, R.id.register_edit_maeeage, server.codeFor("13900000008"));
		// The single quote has to reach the server as part of the password. Registration still
		// succeeds and the screen closes.
		type(register, R.id.register_edit_pass, "abc'999"); // a quote stays in the password
		click(register, R.id.register_button);
		Device.waitFor(register::isFinishing);
		assertEquals("注册成功,返回登陆", toast());
	}

	@Test
	public void smsCodeRefusalsAreShown() throws Exception {
		Activity register = register();
		// With no phone number, the error appears as soon as the click's idle returns, before any
		// request is made.
		click(register, R.id.register_get_message_btn);
		assertEquals("请输入手机号。", text(register, R.id.register_error));
		// One number is malformed and the other is already registered. Each error arrives from the
		// server, hence the wait. The loop variable c is captured by the lambda, which Java allows
		// because c is effectively final.
		String[][] cases = { { "12345", "输入的手机号码格式有错误。" },
				{ "13800000001", "该手机号码已经注册过。" } };
		for (String[] c : cases) {
			askCode(register, R.id.register_edit_tel, c[0], R.id.register_get_message_btn);
			Device.waitFor(() -> c[1].equals(text(register, R.id.register_error)));
		}
		// With a different key, the server rejects the app's signature. The screen shows its
		// generic service error.
		server.signKey = "another key"; // the server no longer accepts the app's signature
		askCode(register, R.id.register_edit_tel, "13900000007", R.id.register_get_message_btn);
		Device.waitFor(() -> "服务出错啦。请稍后再试。".equals(text(register, R.id.register_error)));

		// No wait is needed here. AppTest runs each AsyncTask's work inline, and the click's idle
		// delivers the failed result. The button keeps its normal label because no countdown
		// starts.
		server.stop(); // no answer is no code: no countdown
		askCode(register, R.id.register_edit_tel, "13900000005", R.id.register_get_message_btn);
		assertEquals("服务出错啦。请稍后再试。", text(register, R.id.register_error));
		assertEquals(View.VISIBLE, register.findViewById(R.id.error_iv).getVisibility());
		assertFalse(text(register, R.id.register_get_message_btn).startsWith("重新发送"));
		server = server.start(80);
	}

	@Test
	public void registerChecksTheFieldsAndShowsTheServersRefusal() throws Exception {
		Activity register = register();
		// The order of the checks matters. First comes the missing code request, then an empty
		// code, then a missing name. Only after those does the server judge the code and the
		// password.
		click(register, R.id.register_button);
		assertEquals("亲,请输入手机号获取验证码", text(register, R.id.register_error));
		askCode(register, R.id.register_edit_tel, "13900000006", R.id.register_get_message_btn);
		// Waits for the code to be issued and for the old error to clear, so that the next error
		// is known to come from the next click.
		Device.waitFor(() -> server.codeFor("13900000006") != null
				&& text(register, R.id.register_error).isEmpty());
		click(register, R.id.register_button);
		assertEquals("亲,您输入的验证码不正确", text(register, R.id.register_error));
		// Prefixing "x" makes a code that is not empty but wrong. It passes the local check and
		// moves on to the missing-name error.
		type(register, R.id.register_edit_maeeage, "x" + server.codeFor("13900000006"));
		click(register, R.id.register_button);
		assertEquals("亲,请输入用户名", text(register, R.id.register_error));
		type(register, R.id.register_edit_name, "赵六");
		type(register, R.id.register_edit_pass, "abc");
		click(register, R.id.register_button);
		// With the wrong code, the server's refusal shows. The right code then gets past it, and
		// the server reports the three-character password as too short.
		Device.waitFor(() -> "亲,您输入的手机号码或验证码不正确".equals(text(register, R.id.register_error)));

		type(register, R.id.register_edit_maeeage, server.codeFor("13900000006"));
		click(register, R.id.register_button);
		Device.waitFor(() -> "密码由6-20位字符组成。".equals(text(register, R.id.register_error)));

		server.stop(); // no answer: the error shows and the loading dialog closes
		type(register, R.id.register_edit_pass, "abc999");
		click(register, R.id.register_button);
		Device.waitFor(() -> "服务出错啦。请稍后再试。".equals(text(register, R.id.register_error)));
		// After a request with no answer, the loading dialog is dismissed rather than left open
		// over the error.
		assertFalse(dialog().isShowing());
		server = server.start(80);
	}

	@Test
	public void resetThePasswordWithTheCodeThenLogIn() {
		Activity forgot = forgotPassword();
		askCode(forgot, R.id.forPassowr_edit_tel, "13800000003", R.id.forget_password_get_message_btn);
		Device.waitFor(() -> server.codeFor("13800000003") != null);
		Device.waitFor(() -> text(forgot, R.id.forget_password_get_message_btn).startsWith("重新发送"));
		type(forgot, R.id.forPassowr_edit_message, server.codeFor("13800000003"));
		type(forgot, R.id.forPassowr_edit_newpass, "newpw1");
		type(forgot, R.id.forPassowr_edit_newpass_again, "newpw1");
		click(forgot, R.id.forget_password_newpass_next);
		Device.waitFor(forgot::isFinishing);
		assertEquals("重置密码成功", toast());

		// After a successful reset the login screen opens. Logging in with the new password ends
		// it with result code 10.
		LoginActivity login = (LoginActivity) Device.next(forgot);
		logIn(login, "wangwu", "newpw1");
		assertEquals(10, shadowOf(login).getResultCode());
	}

	@Test
	public void resetRefusesAnUnknownPhoneMismatchedAndShortPasswords() throws Exception {
		Activity forgot = forgotPassword();
		// With no server, the code request fails and the screen stays open.
		server.stop(); // no answer: the screen stays
		askCode(forgot, R.id.forPassowr_edit_tel, "13800000003", R.id.forget_password_get_message_btn);
		assertFalse(forgot.isFinishing());
		server = server.start(80);
		askCode(forgot, R.id.forPassowr_edit_tel, "13900000001", R.id.forget_password_get_message_btn);
		// An unknown number gets the server's user-not-found error.
		Device.waitFor(() -> "未找到用户".equals(text(forgot, R.id.forget_password_error)));

		askCode(forgot, R.id.forPassowr_edit_tel, "13800000003", R.id.forget_password_get_message_btn);
		Device.waitFor(() -> server.codeFor("13800000003") != null
				&& text(forgot, R.id.forget_password_error).isEmpty());
		type(forgot, R.id.forPassowr_edit_message, server.codeFor("13800000003"));
		type(forgot, R.id.forPassowr_edit_newpass, "abcdef");
		type(forgot, R.id.forPassowr_edit_newpass_again, "abcdeg");
		click(forgot, R.id.forget_password_newpass_next);
		// Different passwords are refused locally at once. The short matching pair is refused by
		// the server, hence the wait.
		assertEquals("两次密码输入不正确。", text(forgot, R.id.forget_password_error));
		type(forgot, R.id.forPassowr_edit_newpass, "abc");
		type(forgot, R.id.forPassowr_edit_newpass_again, "abc");
		click(forgot, R.id.forget_password_newpass_next);
		Device.waitFor(() -> "密码长度为6-20位。".equals(text(forgot, R.id.forget_password_error)));
		assertTrue(!forgot.isFinishing());
	}
}

package cn.belnefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.belnefen.activity.BottomTabActivity;
import cn.belnefen.dictionary.R;
import cn.belnefen.start.Device;
import cn.belnefen.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Every test starts on a fresh device, with the server stand-in up, and reaches the app from
 * its launcher as a user does.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTest {
	protected StubServer server;

	@Before
	public void startDevice() throws Exception {
		// Each AsyncTask's work runs as it starts, and its result on the next looper idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Device.linkDataDir();
		server = new StubServer().start(80);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A first start: the guide screen, go, the tabs, with the glossary installed. */
	protected BottomTabActivity tabs() {
		Activity guide = Device.launch();
		guide.findViewById(R.id.go_logo).performClick();
		BottomTabActivity tabs = (BottomTabActivity) Device.next(guide);
		Device.waitFor(() -> count("select * from glossary") > 0);
		return tabs;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
		idle();
	}

	/** Logs in on the login screen and waits for it to close with its result. */
	protected static void logIn(Activity login, String user, String password) {
		type(login, R.id.login_edit_user, user);
		type(login, R.id.login_edit_pass, password);
		click(login, R.id.login_button);
		Device.waitFor(login::isFinishing);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the latest dialog. */
	protected static void press(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	protected static String dialogMessage() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Rows of the installed glossary.db that the query finds. */
	protected static int count(String sql, String... args) {
		try {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(
					Device.DEVICE_DATA + "/databases/glossary.db", null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, args);
			int n = cursor.getCount();
			cursor.close();
			db.close();
			return n;
		} catch (RuntimeException e) {
			return 0;
		}
	}
}

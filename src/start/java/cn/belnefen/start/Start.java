package cn.belnefen.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.belnefen.dictionary.R;
import cn.belnefen.stub.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command: Robolectric is the app's Android host here. It brings up the server
 * stand-in, launches the app from its LAUNCHER intent (BelnefenApplication, then GuideActivity),
 * presses go and opens each of the four tabs, printing what every screen shows and writing it
 * to a PNG in the folder given as the first argument. The screen is a common phone's, 1080 x 1920
 * px: the guide screen places its go button in pixels.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {
	private static File screens = new File("target/screens");

	public static void main(String[] args) {
		if (args.length > 0) {
			screens = new File(args[0]);
		}
		Result result = new JUnitCore().run(Request.method(Start.class, "run"));
		for (org.junit.runner.notification.Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws IOException {
		StubServer server = new StubServer().start(80);
		try {
			Device.linkDataDir();
			Activity guide = Device.launch();
			show("guide", guide);
			guide.findViewById(R.id.go_logo).performClick();
			Activity tabs = Device.next(guide);
			int[] tabIds = { R.id.dictionary, R.id.glossary, R.id.vocabulary, R.id.setting };
			for (int i = 0; i < tabIds.length; i++) {
				tabs.findViewById(tabIds[i]).performClick();
				Device.waitFor(() -> true);
				try {
					Thread.sleep(1000); // the tab's own loading: banners, word lists, account
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				Device.waitFor(() -> true);
				show("tab" + (i + 1), tabs);
			}
		} finally {
			server.stop();
		}
	}

	private static void show(String name, Activity activity) throws IOException {
		View root = activity.getWindow().getDecorView();
		StringBuilder text = new StringBuilder();
		describe(root, text);
		System.out.println("[" + name + "] " + activity.getClass().getSimpleName() + ":" + text);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		screens.mkdirs();
		File png = new File(screens, name + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("[" + name + "] written to " + png);
	}

	private static void describe(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}

/*
 * Covers starting the app and the tab screen. On a first launch the dictionary is unpacked to
 * external storage and the glossary table is filled, and the Go button leads to the tabs. A launch
 * whose unpack failed tries again next time. A later launch hides Go and moves on to the tabs
 * after a delay. The radio buttons switch tabs, and pressing back twice exits.
 */
package cn.belnefen;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;

import cn.belnefen.activity.BottomTabActivity;
import cn.belnefen.application.BelnefenApplication;
import cn.belnefen.dictionary.R;
import cn.belnefen.start.Device;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, and the tabs. */
public class StartTest extends AppTest {

	@Test
	public void firstStartUnpacksDictionaryAndGoOpensTabs() {
		Activity guide = Device.launch();
		assertEquals(View.VISIBLE, guide.findViewById(R.id.go_logo).getVisibility());
		assertTrue(new File(Environment.getExternalStorageDirectory(),
				"Android/data/cn.belnefen.dictionary/dictionary/dictionary.db").isFile());
		// Polls until the glossary table has all 21 rows, since it fills after the guide screen
		// appears.
		Device.waitFor(() -> count("select * from glossary") == 21);

		guide.findViewById(R.id.go_logo).performClick();
		assertTrue(Device.next(guide) instanceof BottomTabActivity);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void failedUnpackIsTriedAgainOnTheNextStart() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/cn.belnefen.dictionary");
		folder.getParentFile().mkdirs();
		// A plain file in place of the app's folder blocks creating the folder, so the first
		// unpack fails. Removing the file lets the second launch succeed.
		assertTrue(folder.createNewFile()); // no folder can be made there
		Device.launch();
		assertTrue(folder.delete());
		Activity guide = Device.launch();
		assertEquals(View.VISIBLE, guide.findViewById(R.id.go_logo).getVisibility());
		assertTrue(new File(folder, "dictionary/dictionary.db").isFile());
	}

	@Test
	public void laterStartForwardsToTabsAfterDelay() {
		tabs();
		BelnefenApplication.dbSource = null; // a new process
		RuntimeEnvironment.getApplication().onCreate();
		Activity guide = Device.launch();

		assertEquals(View.GONE, guide.findViewById(R.id.go_logo).getVisibility());
		// Nothing has started at 1400 ms, and the tabs have started by 1500 ms. That places the
		// forward delay in between.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertNull(shadowOf(guide).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(Device.next(guide) instanceof BottomTabActivity);
		assertNotNull(BelnefenApplication.dbSource);
	}

	@Test
	public void radioGroupSwitchesTabsAndBackTwiceExits() {
		BottomTabActivity tabs = tabs();
		FragmentTabHost host = (FragmentTabHost) tabs.findViewById(android.R.id.tabhost);
		int[] buttons = { R.id.glossary, R.id.vocabulary, R.id.setting, R.id.dictionary };
		int[] shown = { R.id.glossaryListView, R.id.vocabularyListView, R.id.check_tv, R.id.vp };
		for (int i = 0; i < buttons.length; i++) {
			click(tabs, buttons[i]);
			// Button i selects tab (i + 1) % 4. Glossary is tab 1, and the dictionary button, last
			// in the array, wraps around to tab 0.
			assertEquals((i + 1) % 4, host.getCurrentTab());
			assertNotNull(tabs.findViewById(R.id.realtabcontent).findViewById(shown[i]));
		}

		// The first back press only shows a toast. The second, right after, finishes the screen.
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull(toast());
		assertFalse(tabs.isFinishing());
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(tabs.isFinishing());
	}
}

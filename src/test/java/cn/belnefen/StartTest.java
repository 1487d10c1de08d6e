package cn.belnefen;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import cn.belnefen.activity.BottomTabActivity;
import cn.belnefen.start.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {

	@Before
	public void device() throws Exception {
		Device.linkDataDir();
	}

	@Test
	public void firstStartUnpacksAndGoOpensTabs() {
		Activity guide = Device.launch();
		View go = guide.findViewById(cn.belnefen.dictionary.R.id.go_logo);
		assertEquals(View.VISIBLE, go.getVisibility());
		assertTrue(new File(Environment.getExternalStorageDirectory(),
				"Android/data/cn.belnefen.dictionary/dictionary/dictionary.db").isFile());
		assertTrue(new File(Device.DEVICE_DATA.toFile(), "databases/glossary.db").isFile());
		go.performClick();
		Activity tabs = Device.next(guide);
		assertTrue(tabs instanceof BottomTabActivity);
	}
}

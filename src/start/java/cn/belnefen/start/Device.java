package cn.belnefen.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Makes the Robolectric host look like the device that the app expects, and starts its screens
 * as Android does. Used by the start command and the tests.
 */
public final class Device {
	/** The app's data folder on a device, which its code names. */
	public static final Path DEVICE_DATA = Paths.get("/data/data/cn.belnefen.dictionary");

	private Device() {
	}

	/**
	 * Points the device path at the data folder that Robolectric gives the app. Call it before
	 * the application is created (the callers use LazyApplication).
	 */
	public static Path linkDataDir() throws IOException {
		Path dataDir = RuntimeEnvironment.getTempDirectory()
				.createIfNotExists("cn.belnefen.dictionary-dataDir");
		Files.createDirectories(DEVICE_DATA.getParent());
		Files.deleteIfExists(DEVICE_DATA);
		Files.createSymbolicLink(DEVICE_DATA, dataDir);
		return dataDir;
	}

	/** Creates the application and starts the manifest's LAUNCHER activity. */
	public static Activity launch() {
		Context context = RuntimeEnvironment.getApplication();
		return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the screen that the given one asked for last. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no screen started from " + from);
		}
		return start(intent);
	}

	/** Runs the main looper until the condition holds: background tasks, threads, server calls. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}

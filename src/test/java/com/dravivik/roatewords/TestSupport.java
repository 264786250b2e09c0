/*
 * These helpers keep no state of their own; each acts on Robolectric's shadows of the test
 * application, its package manager, the environment or the main looper. So their order in a test
 * matters: installWeChat goes before the activity is built, and mountSd before anything writes
 * under sdFile.
 */
package com.dravivik.roatewords;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.dravivik.utils.ShareTools;
import com.renn.sharecomponent.RennShareComponent;
import com.renn.sharecomponent.ShareMessageError;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the SD card, the main looper, toasts, the WeChat package. */
public class TestSupport {

	static void mountSd() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the main looper until the condition holds; background fetches answer meanwhile. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls at most 200 rounds of a real 50 ms sleep plus 50 ms of looper time, giving up
		// after about 10 s. The real sleep gives other threads time to post their results.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// Checked once more, so a condition met during the last round still passes.
		if (!done.getAsBoolean()) {
			throw new AssertionError("condition not reached");
		}
	}

	/**
	 * Advances the main looper's clock by millis and runs whatever falls due; no real time passes.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	/**
	 * The WeChat app is a host program: a stand-in package that the SDK finds installed. The
	 * ShareTools singleton outlives a test's application, so it is dropped first.
	 */
	static void installWeChat(boolean installed) throws Exception {
		Field instance = ShareTools.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		// mInstance is static, so set(null, null) clears it.
		instance.set(null, null);
		if (installed) {
			PackageInfo info = new PackageInfo();
			info.packageName = "com.tencent.mm";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
	}

	/** The activity that the WeChat SDK started with a request, or null. */
	static Intent weChatRequest() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Reading the intent takes it off the queue of started activities, so a second call does
		// not see the same request.
		return i != null && i.getComponent() != null && "com.tencent.mm".equals(i.getComponent().getPackageName()) ? i : null;
	}

	/** Calls a screen's Renren listener as the share component would on a failure. */
	static void renrenFails(Object screen, int code) throws Exception {
		// getDeclaredField looks only in screen's own class, so an inherited or missing
		// mRenListener throws NoSuchFieldException.
		Field f = screen.getClass().getDeclaredField("mRenListener");
		f.setAccessible(true);
		((RennShareComponent.SendMessageListener) f.get(screen)).onSendMessageFailed("r", new ShareMessageError(code, ""));
	}

	static File sdFile(String name) {
		return new File(Environment.getExternalStorageDirectory(), "itucao/" + name + ".jpg");
	}
}

package com.dravivik.roatewords;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.dravivik.model.HotWord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The start: Robolectric is the host. It mounts the SD card, launches the launcher activity,
 * follows each activity and service the app starts, as the system would, until the hot list has
 * its words; then prints them and writes a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> current = launch(intent);
		List<?> words = null;
		for (int i = 0; i < 300 && (words == null || words.isEmpty()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Intent next = shadowOf(current.get()).getNextStartedActivity();
			Intent service = shadowOf(current.get()).getNextStartedService();
			if (service != null) {
				Robolectric.buildService(Class.forName(service.getComponent().getClassName())
						.asSubclass(Service.class), service).create().startCommand(0, 1);
			}
			if (next != null) {
				ActivityController<? extends Activity> previous = current;
				current = launch(next);
				if (previous.get().isFinishing()) {
					previous.pause().stop().destroy();
				}
			}
			if (current.get() instanceof HotsActivity) {
				Field list = HotsActivity.class.getDeclaredField("mList");
				list.setAccessible(true);
				words = (List<?>) list.get(current.get());
			}
		}
		System.out.println("Screen: " + current.get().getClass().getSimpleName());
		for (Object o : words) {
			HotWord w = (HotWord) o;
			System.out.println(w.Id + "  " + w.Words.replace("\n", " / ") + "  save " + w.CSave + "  share " + w.CShare);
		}
		View root = current.get().getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	private ActivityController<? extends Activity> launch(Intent intent) throws Exception {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup();
	}
}

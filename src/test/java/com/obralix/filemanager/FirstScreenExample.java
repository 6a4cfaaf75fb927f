/*
 * Finds the launcher activity by querying the package manager for a MAIN/LAUNCHER intent limited
 * to the app's package, builds that activity from the same intent, gives background work time to
 * post its results, then renders the decor view off-screen into a bitmap and writes it out as PNG.
 */
package com.obralix.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host, Robolectric: the application class from the manifest starts first,
 * then the launcher activity that the manifest names is launched as the system would launch it,
 * and the first screen is saved as target/first-screen.png. Run: mvn -q test -Dtest=FirstScreenExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstScreenExample {

  @Test
  public void launchAndSaveTheFirstScreen() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
    List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
    // The first resolved entry is taken; with no launcher entry in the manifest, get(0) throws.
    String name = found.get(0).activityInfo.name;
    launcher.setClassName(app, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    @SuppressWarnings("unchecked")
    Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(name);
    // setup() takes the activity through create, start, post-create, resume and visible, so the
    // screen is fully up before the wait.
    Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
    // Home's figures load in the background; let them arrive before the picture is taken.
    for (int i = 0; i < 20; i++) {
      // Twenty rounds of a 100 ms real sleep give background threads about two seconds; each
      // idle() runs what they posted to the main looper meanwhile.
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }

    View screen = activity.getWindow().getDecorView();
    // The decor view is measured and laid out at exactly 1080 by 1920 pixels, the same size as the
    // bitmap, so the drawing fills it.
    screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    screen.layout(0, 0, 1080, 1920);
    Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(picture));
    try (FileOutputStream out = new FileOutputStream(new File("target/first-screen.png"))) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}

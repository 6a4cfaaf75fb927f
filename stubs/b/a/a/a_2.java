package b.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the obfuscated image loader that the wallpaper action calls: decodes an image file
 * into a Bitmap, downsampled by powers of two while it stays at least as large as the screen.
 */
public class a_2 {
  private final Context context;

  public a_2(Context context) {
    this.context = context;
  }

  public Bitmap a(File file) throws IOException {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(file.getPath(), options);
    DisplayMetrics screen = context.getResources().getDisplayMetrics();
    int sample = 1;
    while (options.outWidth / (sample * 2) >= screen.widthPixels
        && options.outHeight / (sample * 2) >= screen.heightPixels) {
      sample *= 2;
    }
    options.inJustDecodeBounds = false;
    options.inSampleSize = sample;
    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
    if (bitmap == null) {
      throw new IOException("Not an image: " + file);
    }
    return bitmap;
  }
}

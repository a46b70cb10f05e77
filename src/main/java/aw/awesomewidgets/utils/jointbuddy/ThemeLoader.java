package aw.awesomewidgets.utils.jointbuddy;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Environment;
import android.preference.PreferenceManager;

import aw.awesomewidgets.jointbuddy.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Load theme files from the app assets or from the SD card (depending on useExternalStorage)
 */
public class ThemeLoader {

  public static ThemeLoader instance = null;
  boolean useExternalStorage = false;
  Context context;
  SharedPreferences preferences;
  AssetManager assets;

  public ThemeLoader(Context context) {
    this.context = context;
    this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    this.assets = context.getAssets();
  }

  /**
   * Only the first Context passed is kept; later calls return the same instance regardless of
   * their argument.
   */
  public static ThemeLoader getInstance(Context context) {
    if (instance == null) {
      instance = new ThemeLoader(context);
    }
    return instance;
  }

  /**
   * load bitmap from theme directory, if it cannot be loaded the launcher icon is returned
   * 
   * @param path
   *          file path relative to the theme directory
   * @return loaded bitmap
   */
  public Bitmap loadBitmap(String path) {
    Bitmap bitmap = null;
    InputStream input = null;

    if (useExternalStorage) {
      bitmap = BitmapFactory.decodeFile(getThemeDirectory() + path);
    }
    else {
      try {
        input = assets.open(getThemeDirectory() + path);
        bitmap = BitmapFactory.decodeStream(input);
      }
      catch (IOException e) {
      }
      finally {
        try {
          if (input != null) input.close();
        }
        catch (IOException e) {
        }
      }
    }

    // Both a failed decode and a missing or unreadable file leave bitmap null, so callers always
    // get a non-null bitmap.
    if (bitmap == null) {
      bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
    }

    return bitmap;
  }

  /**
   * get the path of the theme directory
   * 
   * @return path of the theme directory in the assets/sdcard
   */
  public String getThemeDirectory() {
    // The external path is absolute and the asset path is relative to the assets root; callers
    // append a relative path, e.g. "Theme/" + "bg.png" opens assets/Theme/bg.png.
    if (useExternalStorage)
      return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "WidgetLab" + "/"
          + "Theme" + "/";
    else
      return "Theme/";
  }

  /**
   * load typeface from sdcard or assets (depending on useExternalStorage)
   * 
   * @param path
   *          typeface path in assets/sdcard
   * @return loaded font, if no font is found, default font is returned
   */
  public Typeface loadTypeface(String path) {
    Typeface typeFace = null;

    if (useExternalStorage) {
      // Typeface.createFromFile on a missing file does not yield a usable font, so the file is
      // checked first and the default font is used instead.
      if ((new File(getThemeDirectory() + WidgetConstants.fontsLabel + "/" + path)).isFile()) {
        typeFace =
            Typeface.createFromFile(getThemeDirectory() + WidgetConstants.fontsLabel + "/" + path);
      }
    }
    else {
      // Typeface.createFromAsset throws for a missing asset font, which leaves the default font.
      try {
        typeFace =
            Typeface.createFromAsset(assets, getThemeDirectory() + WidgetConstants.fontsLabel + "/"
                + path);
      }
      catch (RuntimeException e) {
      }
    }

    if (typeFace == null) {
      typeFace = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
    }

    return typeFace;
  }

  /**
   * load a json file
   * 
   * @param file
   *          file path in assets/sdcard
   * @return json object, or null if it cannot be read or parsed
   */
  public JSONObject loadJson(String file) {
    InputStream input = null;
    String json = null;

    if (useExternalStorage) {
      try {
        File buffer = new File(getThemeDirectory() + file);
        FileInputStream jsonFile = new FileInputStream(buffer);
        try {
          FileChannel fc = jsonFile.getChannel();
          // The whole file is mapped read-only and decoded with the platform default charset, so
          // the theme JSON must be in that encoding.
          MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
          json = Charset.defaultCharset().decode(bb).toString();
        }
        finally {
          jsonFile.close();
        }
      }
      catch (Exception e) {
      }
    }
    else {
      try {
        input = assets.open(getThemeDirectory() + file);
        // The buffer is sized from available() and filled with one read(); a shorter result than
        // the asset's full length yields truncated JSON that fails to parse and returns null.
        int size = input.available();
        byte[] buffer = new byte[size];
        input.read(buffer);
        json = new String(buffer);
      }
      catch (IOException e) {
      }
      finally {
        try {
          if (input != null) input.close();
        }
        catch (IOException e) {
        }
      }
    }
    JSONObject obj = null;

    // Any read or parse failure is swallowed, so null means the file was missing, unreadable or
    // not valid JSON.
    if (json != null) {
      try {
        obj = new JSONObject(json);
      }
      catch (JSONException e) {
      }
    }

    return obj;
  }

}

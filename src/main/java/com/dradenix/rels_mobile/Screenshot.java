/*
 * Draws the current activity's whole window into a bitmap, writes it as a PNG in the app's files
 * folder, and resolves the promise with that file's absolute path. take rejects at once with
 * NoActivity when the context has no current activity. It rejects with ScreenshotFailed when the
 * file can't be opened or written.
 */
package com.dradenix.rels_mobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// This class takes screenshots of the current screen on android.
public class Screenshot extends ReactContextBaseJavaModule {
    private ReactApplicationContext context;
    private String TAG = "Screenshot";

    public Screenshot(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void take(Promise promise) {
        Activity activity = context.getCurrentActivity();

        if (activity == null) {
            promise.reject("NoActivity", "There is no current activity to take a screenshot of", null);
            return;
        }

        // draw the window into a bitmap of its size
        View view = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap throws
        // IllegalArgumentException for a width or height of 0. At four bytes a pixel, a 1080 by
        // 1920 window takes 8,294,400 bytes, about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // Every screenshot overwrites this one file.
        File screenshot = new File(context.getFilesDir(), "screenshot.png");

        try (FileOutputStream output = new FileOutputStream(screenshot)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            promise.resolve(screenshot.getAbsolutePath());
        } catch (IOException e) {
            promise.reject("ScreenshotFailed", "Could not write the screenshot", e);
        }
    }
}

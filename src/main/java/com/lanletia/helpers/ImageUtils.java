package com.lanletia.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageUtils {

    /**
     * Longest side, in pixels, that resize leaves a photo with.
     */
    private static final int MAX_SIDE = 1024;

    /**
     * Creates an empty, uniquely named JPEG file in the app's external "Pictures" folder (the app's
     * internal files "Pictures" folder when external storage is unavailable).
     */
    public static File createImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null) {
            storageDir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            throw new IOException("Cannot create " + storageDir);
        }
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }

    /**
     * Scales the image at absolutePath down so that its longest side is at most MAX_SIDE pixels
     * and writes it back as JPEG. Smaller or unreadable images are left as they are.
     */
    public static void resize(String absolutePath) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(absolutePath, bounds);
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        if (longest <= MAX_SIDE) {
            return;
        }

        // Decode at the largest power-of-two reduction that stays above MAX_SIDE, then scale
        // exactly.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longest / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(absolutePath, options);
        if (decoded == null) {
            return;
        }
        float scale = (float) MAX_SIDE / Math.max(decoded.getWidth(), decoded.getHeight());
        Bitmap scaled = decoded;
        if (scale < 1f) {
            scaled = Bitmap.createScaledBitmap(decoded,
                    Math.max(1, Math.round(decoded.getWidth() * scale)),
                    Math.max(1, Math.round(decoded.getHeight() * scale)), true);
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(absolutePath);
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (scaled != decoded) {
                scaled.recycle();
            }
            decoded.recycle();
        }
    }
}

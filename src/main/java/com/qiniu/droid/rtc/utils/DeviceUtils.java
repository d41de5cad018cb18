/*
 * Static helpers for device description strings, a per-install SDK id kept in shared preferences,
 * permission checks, and bitmap loading. The model string takes the manufacturer, or the brand as
 * a fallback, filters it through sanitizeModelName, joins it with the model and strips
 * non-printable characters. The two bitmap decoders first read only the image bounds, then decode
 * again with a sample size from calculateSampleSize.
 */
package com.qiniu.droid.rtc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.Random;

public final class DeviceUtils {

    /**
     * Throws an AssertionError, which is an Error, so a catch of Exception does not intercept it.
     */
    public static void ensureTrue(boolean value) {
        if (!value) {
            throw new AssertionError("Expected condition to be true");
        }
    }

    /**
     * check app permission
     *
     * @param context    the context
     * @param permission for example: {@value android.Manifest.permission#BLUETOOTH_CONNECT}
     * @return true has the permission; otherwise not
     */
    public static boolean hasPermission(Context context, String permission) {
        // A null context yields false instead of throwing.
        return context != null
                && context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * @param s the input string
     * @return the string with everything outside printable ascii stripped
     */
    private static String stripControlChars(final String s) {
        StringBuilder sf = new StringBuilder();
        int s_len = s.length();
        for (int i = 0; i < s_len; i++) {
            char c = s.charAt(i);
            // Keeps only the characters 0x20 through 0x7E, from space to tilde. Tabs, newlines and
            // non-ASCII characters are dropped; for example "Pixel\n7é" becomes "Pixel7".
            if ('\u001f' < c && c < '\u007f') {
                sf.append(c);
            }
        }
        return sf.toString();
    }


    private static String sanitizeModelName(final String candidate,
            final String model) {
        // Some devices report "unknown", "alps", etc.
        String bt = candidate.toLowerCase(Locale.ENGLISH);
        // Prefixes are matched on a lower-cased copy. A match returns null, which the caller
        // treats the same as an empty name.
        if (bt.startsWith("unknown") || bt.startsWith("alps")
                || bt.startsWith("android") || bt.startsWith("sprd")
                || bt.startsWith("spreadtrum") || bt.startsWith("rockchip")
                || bt.startsWith("wondermedia") || bt.startsWith("mtk")
                || bt.startsWith("mt65") || bt.startsWith("nvidia")
                || bt.startsWith("brcm") || bt.startsWith("marvell")) {
            return null;
        }
        // ensure it doesn't duplicate the model name
        String md = model.toLowerCase(Locale.ENGLISH);
        // For example, candidate "Acme" with model "acme x1" is rejected, so the final string does
        // not repeat the name.
        if (md.contains(bt)) {
            return null;
        }
        return candidate;
    }

    /**
     * @return like "os version:4.4.2, Android SDK_INT:19, SoC Hardware:mt6735"
     */
    public static String getOsVersionInfo() {
        // Trimming happens before stripping, so control characters inside the string are removed
        // as well.
        return stripControlChars(
                ("os version:" + Build.VERSION.RELEASE + ", Android SDK_INT:" + Build.VERSION.SDK_INT + ", SoC Hardware:" +
                        Build.HARDWARE).trim());
    }

    public static String getSdkId(Context context) {
        SharedPreferences prefs = context
                .getSharedPreferences("rtc_qos", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A null default marks the first call. The generated id is stored with apply, which writes
        // in the background, and later calls read the stored value back.
        String id = prefs.getString("SDK_ID", null);
        if (id == null) {
            id = generateSdkId();
            editor.putString("SDK_ID", id);
            editor.apply();
        }
        return id;
    }

    /**
     * Read phone's manufacturer and model to generate device models like
     * "helloword_XT1789-04"
     *
     * @return the phone's manufacturer and model info
     */
    public static String getDeviceModel() {
        String model = Build.MODEL;
        model = model.trim();

        String manufacturer = Build.MANUFACTURER;
        manufacturer = manufacturer.trim();

        manufacturer = sanitizeModelName(manufacturer, model);
        // isEmpty also covers the null that sanitizeModelName returns for rejected names.
        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = Build.BRAND;
            manufacturer = manufacturer.trim();

            manufacturer = sanitizeModelName(manufacturer, model);
        }

        // With no usable name only the model remains. Otherwise the trailing space becomes an
        // underscore, so "Acme" with model "X 1" gives "Acme_X_1".
        if (manufacturer == null) {
            manufacturer = "";
        } else {
            manufacturer = manufacturer + " ";
        }

        manufacturer = stripControlChars(manufacturer + model);
        return manufacturer.replace(" ", "_");
    }

    public static String getPackageName(Context context) {
        String packageStr;
        try {
            // Looks up this app's own package; if the lookup fails, the result is an empty string.
            packageStr = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            packageStr = "";
        }
        return packageStr;
    }

    public static String getVersionName(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        return version;
    }

    private static String generateSdkId() {
        final Random ra = new Random();
        // Joins the millisecond digits and a random value from 0 to 998 with no separator, so the
        // length varies; for example, millis 123456 and draw 7 give "1234567".
        return "" + System.currentTimeMillis() + ra.nextInt(999);
    }

    /**
     * Divides along the side that is relatively longer than the request. For a 4000x3000 image and
     * a 1000x1000 request, 1.33 > 1, so the result is 4000/1000 = 4. Integer division gives 0 when
     * the image is smaller than the request, and BitmapFactory treats any value below 1 as 1.
     */
    private static int calculateSampleSize(int picHeight, int picWidth, int reqHeight, int reqWidth) {
        return (float) picWidth / (float) picHeight > (float) reqWidth / (float) reqHeight ? picWidth / reqWidth :
                picHeight / reqHeight;
    }

    public static Bitmap decodeSampledResource(Resources res, int id, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = null;
        // A non-positive requested size leaves options null, so the full-size bitmap is decoded.
        if (reqWidth > 0 && reqHeight > 0) {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds-only pass fills outWidth and outHeight without allocating pixels; the
            // flag is then reset for the real decode.
            BitmapFactory.decodeResource(res, id, options);

            options.inScaled = true;
            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateSampleSize(options.outHeight, options.outWidth, reqHeight, reqWidth);
        }

        return BitmapFactory.decodeResource(res, id, options);
    }

    public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = null;
        if (reqWidth > 0 && reqHeight > 0) {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            options.inJustDecodeBounds = false;
            options.inScaled = true;
            options.inSampleSize = calculateSampleSize(options.outHeight, options.outWidth, reqHeight, reqWidth);
        }

        // Same two-pass scheme as the resource variant, but for a file path.
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
        if (reqWidth > 0 && reqHeight > 0) {
            // Stretches to exactly the requested size without keeping the aspect ratio; a
            // non-positive size returns the input unchanged.
            return Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
        }
        return bitmap;
    }

    public static ByteBuffer bitmapToBuffer(Bitmap bitmap) {
        // Allocates 4 bytes per pixel, matching ARGB_8888. For any other config the direct buffer
        // is returned zero-filled.
        int bytes = bitmap.getWidth() * bitmap.getHeight() * 4;
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            // The copy advances the buffer's position, so the position is reset to let readers
            // start at the first pixel.
            bitmap.copyPixelsToBuffer(buffer);
            ((Buffer) buffer).position(0);
        }

        return buffer;
    }

}

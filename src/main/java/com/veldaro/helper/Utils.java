package com.veldaro.helper;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Size;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.pastelapp.MainActivity;
import com.veldaro.pastelkeyboard.BuildConfig;
import com.veldaro.pastelkeyboard.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Static helpers shared by the keyboard, the companion app and the store.
 */
public class Utils {

    /**
     * Date patterns of the server fields. Server times and event windows are "2024-12-31 18:30:00";
     * release, usage-limited and store-expiry dates are read from their leading "2024-12-31" part.
     */
    public static final String DEFAULT_SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DEFAULT_RELEASE_DATE_FORMAT = "yyyy-MM-dd";
    public static final String DEFAULT_PACK_EXPIRE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String NORMAL_HOUR_MINUTE_FORMAT = "HH:mm";
    public static final String AM_PM_HOUR_MINUTE_FORMAT = "h:mm a";

    private static Interpolator defaultAlphaInterpolator;

    public interface UnzipFileListener {
        /**
         * Called after each entry with the share of entries written so far, 100 after the last.
         */
        void unZipProgress(int progress);
    }

    // ---------------------------------------------------------------- screen

    public static int dpToPixel(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float pxFromDp(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float dpFromPx(float px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Screen density: 2 on an xhdpi screen, 3 on xxhdpi. Theme pack images are drawn for 2 (@2x).
     */
    public static float getDp() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static float getScreenWidthDp(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density;
    }

    public static Size getScreenSizePixel(Context context) {
        return new Size(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * 7- and 10-inch tablets both count; smallest width of 600dp or more.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Smallest width from 600dp up to, not including, 720dp.
     */
    public static boolean is7InchTablet(Context context) {
        int smallestWidth = context.getResources().getConfiguration().smallestScreenWidthDp;
        return smallestWidth >= 600 && smallestWidth < 720;
    }

    public static int getIntFromResource(Context context, int resId) {
        return context.getResources().getInteger(resId);
    }

    /**
     * Maps a point in fromView's coordinates into toView's, through their places on screen.
     */
    public static PointF convertPointF(PointF point, View fromView, View toView) {
        int[] fromLocation = new int[2];
        int[] toLocation = new int[2];
        fromView.getLocationOnScreen(fromLocation);
        toView.getLocationOnScreen(toLocation);
        return new PointF(point.x + fromLocation[0] - toLocation[0], point.y + fromLocation[1] - toLocation[1]);
    }

    /**
     * Looks up a generated resource id by name, e.g. getResId("en_suggestion", R.array.class).
     * Returns -1 when the class has no such field.
     */
    public static int getResId(String resName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(resName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    // ---------------------------------------------------------------- colors

    /**
     * Theme colors are decimal "r,g,b" or "r,g,b,a" strings, e.g. "239,239,239" or
     * "255,255,255,0" for transparent white. Alpha is 0 to 255 and defaults to 255; a fractional
     * alpha such as "0.5" is read on the 0 to 1 scale. Fewer than three parts give transparent.
     */
    public static ColorDrawable colorFromRGBAString(String rgbaString) {
        if (rgbaString == null) return new ColorDrawable(Color.TRANSPARENT);
        String[] parts = rgbaString.split(",");
        if (parts.length < 3) return new ColorDrawable(Color.TRANSPARENT);

        int red = Math.round(Float.parseFloat(parts[0].trim()));
        int green = Math.round(Float.parseFloat(parts[1].trim()));
        int blue = Math.round(Float.parseFloat(parts[2].trim()));
        int alpha = 255;
        if (parts.length > 3) {
            String alphaText = parts[3].trim();
            float alphaValue = Float.parseFloat(alphaText);
            alpha = alphaText.contains(".") ? Math.round(alphaValue * 255) : Math.round(alphaValue);
        }
        return new ColorDrawable(Color.argb(alpha, red, green, blue));
    }

    // ---------------------------------------------------------------- dates

    /**
     * Parses in the device time zone. Returns null for a null or unparsable text.
     */
    public static Date stringToDate(String dateString, String format) {
        if (dateString == null) return null;
        try {
            return new SimpleDateFormat(format, Locale.ENGLISH).parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Like stringToDate, but the text is a UTC time from the weather server.
     */
    public static Date stringServerToDate(String dateString, String format) {
        if (dateString == null) return null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            return formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Formats in the device locale and time zone, so month names follow the device language.
     */
    public static String dateToString(Date date, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    public static Date getCurrentTimeZoneDate() {
        return new Date();
    }

    /**
     * True when the device clock is set to 12-hour time.
     */
    public static boolean isAMFormatDate(Context context) {
        return !DateFormat.is24HourFormat(context);
    }

    // ---------------------------------------------------------------- dialogs

    public static void showDialog(Context context, String title, String message, String buttonTitle) {
        new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonTitle, null)
                .show();
    }

    public static void showConfirmDialog(Context context, String title, String message,
                                         String positiveButtonTitle, DialogInterface.OnClickListener positiveListener,
                                         String negativeButtonTitle, DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonTitle, positiveListener)
                .setNegativeButton(negativeButtonTitle, negativeListener)
                .show();
    }

    public static void showErrorDialog(Context context, String title, String message, String buttonTitle) {
        showErrorDialog(context, title, message, buttonTitle, null);
    }

    /**
     * A null title, message or button text falls back to the default error texts.
     */
    public static void showErrorDialog(Context context, String title, String message, String buttonTitle, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                .setTitle(title != null ? title : context.getString(R.string.default_error_dialog_title))
                .setMessage(message != null ? message : context.getString(R.string.default_error_dialog_message))
                .setPositiveButton(buttonTitle != null ? buttonTitle : context.getString(R.string.default_error_dialog_button), listener)
                .show();
    }

    /**
     * The default error dialog; a non-null error code is appended to the message in brackets.
     */
    public static void showGenericErrorDialog(Context context, String errorCode) {
        String message = context.getString(R.string.default_error_dialog_message);
        if (errorCode != null) {
            message = message + " (" + errorCode + ")";
        }
        showErrorDialog(context, null, message, null, null);
    }

    public static void hideKeyboardFrom(Activity activity) {
        if (activity == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // ---------------------------------------------------------------- setting menus

    /**
     * Setting rows are maps read by the setting adapters under "Title", "Subtitle",
     * "KeyPreference", "Default" and "ResourceId".
     */
    public static HashMap prepareHashMapMenu(String title) {
        HashMap menuItem = new HashMap();
        menuItem.put("Title", title);
        return menuItem;
    }

    public static HashMap prepareHashMapMenu(String title, String keyPreference) {
        HashMap menuItem = prepareHashMapMenu(title);
        menuItem.put("KeyPreference", keyPreference);
        return menuItem;
    }

    public static HashMap prepareHashMapMenu(String title, String keyPreference, boolean defaultValue) {
        HashMap menuItem = prepareHashMapMenu(title, keyPreference);
        menuItem.put("Default", defaultValue);
        return menuItem;
    }

    public static HashMap prepareHashMapMenu(String title, String subtitle, String keyPreference, boolean defaultValue) {
        HashMap menuItem = prepareHashMapMenu(title, keyPreference, defaultValue);
        menuItem.put("Subtitle", subtitle);
        return menuItem;
    }

    public static HashMap prepareHashMapMenu(String title, int resourceId, String keyPreference, boolean defaultValue) {
        HashMap menuItem = prepareHashMapMenu(title, keyPreference, defaultValue);
        menuItem.put("ResourceId", resourceId);
        return menuItem;
    }

    /**
     * The show-change-theme-button row, with the logo first.
     */
    public static HashMap prepareHashMapMenuEnableTheme(int resourceId, String title, String keyPreference, boolean defaultValue) {
        return prepareHashMapMenu(title, resourceId, keyPreference, defaultValue);
    }

    // ---------------------------------------------------------------- clipboard

    public static void copyTextToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * The text of the first item of the current clip, or "" when the clipboard is empty.
     */
    public static String getLastedStringFromClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboard.getPrimaryClip();
        if (clipData == null || clipData.getItemCount() == 0) return "";
        CharSequence text = clipData.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }

    // ---------------------------------------------------------------- files

    /**
     * Reads an asset file as text; "" when it is missing or unreadable.
     */
    public static String loadContentFromFile(Context context, String fileName) {
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            copyStream(inputStream, outputStream);
            inputStream.close();
            return outputStream.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void copyAsset(InputStream inputStream, File destinationFile) throws IOException {
        OutputStream outputStream = new FileOutputStream(destinationFile);
        try {
            copyStream(inputStream, outputStream);
        } finally {
            inputStream.close();
            outputStream.close();
        }
    }

    public static File saveFileToPath(InputStream inputStream, File folder, String fileName) throws IOException {
        File file = new File(folder, fileName);
        copyAsset(inputStream, file);
        return file;
    }

    /**
     * Re-encodes the image at imagePath as PNG under folder/fileName. Returns null when the image
     * cannot be read or written.
     */
    public static File saveFileToPath(String imagePath, File folder, String fileName) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) return null;
        File file = new File(folder, fileName);
        try {
            OutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Extracts every entry of zipFile under targetDirectory, keeping the folders of the archive.
     */
    public static void unzip(File zipFile, File targetDirectory, UnzipFileListener listener) throws IOException {
        ZipFile zip = new ZipFile(zipFile);
        try {
            int total = zip.size();
            int count = 0;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(targetDirectory, entry.getName());
                String targetPath = targetDirectory.getCanonicalPath();
                String filePath = file.getCanonicalPath();
                if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator)) {
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    copyAsset(zip.getInputStream(entry), file);
                }
                count++;
                if (listener != null) {
                    listener.unZipProgress(count * 100 / total);
                }
            }
        } finally {
            zip.close();
        }
    }

    private static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
    }

    // ---------------------------------------------------------------- objects

    /**
     * Deep copy through Java serialization; the object must be Serializable. Null gives null.
     */
    public static Object cloneObject(Object object) {
        if (object == null) return null;
        try {
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            ObjectOutputStream objectOutput = new ObjectOutputStream(byteOutput);
            objectOutput.writeObject(object);
            objectOutput.close();
            ObjectInputStream objectInput = new ObjectInputStream(new ByteArrayInputStream(byteOutput.toByteArray()));
            return objectInput.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String serializeObject(Object object) {
        return new Gson().toJson(object);
    }

    public static Object deserializeObject(String json, Class<?> objectClass) {
        return new Gson().fromJson(json, objectClass);
    }

    /**
     * Joins JSON object texts, such as purchase receipts, into one JSON array text.
     */
    public static String jsonStringListToString(List<String> jsonStringList) {
        return "[" + TextUtils.join(",", jsonStringList) + "]";
    }

    /**
     * Billing prices come in micros: 35000000 is 35.0.
     */
    public static double convertMacroPriceToDouble(Long priceMacro) {
        return priceMacro / 1000000.0;
    }

    // ---------------------------------------------------------------- app state

    /**
     * True only for a real active subscription of the signed-in user, or of the guest.
     */
    public static boolean checkSubscriptionActive() {
        return StoreManager.isUserSubscriptionActive();
    }

    /**
     * Opens the companion app on the in-app (subscription) preview. The context may be the
     * keyboard service, hence NEW_TASK.
     */
    public static void openInappPreviewFromKeyboard(Context context, boolean toTranslate) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(MainActivity.KEY_NEED_OPEN_INAPP_PREVIEW, true);
        intent.putExtra("toTranslate", toTranslate);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }

    public static boolean checkInternet(Context context) {
        return Setting.isNetworkConnected(context);
    }

    public static String getCustomUserAgent() {
        return BuildConfig.APPLICATION_ID + "/" + BuildConfig.VERSION_NAME
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * Fade for confetti: fully opaque for the first 90% of a particle's life, then linear to 0.
     */
    public static Interpolator getDefaultAlphaInterpolator() {
        if (defaultAlphaInterpolator == null) {
            defaultAlphaInterpolator = new Interpolator() {
                @Override
                public float getInterpolation(float v) {
                    return v >= 0.9f ? 1f - (v - 0.9f) * 10f : 1f;
                }
            };
        }
        return defaultAlphaInterpolator;
    }
}

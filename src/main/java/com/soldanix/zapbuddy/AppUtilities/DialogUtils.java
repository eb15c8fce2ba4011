package com.soldanix.zapbuddy.AppUtilities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.widget.Toast;

import com.google.gson.Gson;
import com.soldanix.zapbuddy.MyApplication;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.bluetooth.AppLockManager;
import com.soldanix.zapbuddy.model.StatusModel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;

/**
 * Static helpers: dialogs and messages, threads, the text codecs used on the wire, JSON, and
 * facts about the app and the device.
 *
 * Text codecs: user text (message bodies, names, group names, status texts) travels and is stored
 * percent-encoded UTF-8 (encodeText/decodeText, also named encode/decode, prepareText, formatName,
 * and formatText/toDisplayText for display). Status and story texts are further wrapped in Base64
 * (cipher/decipher, also named toTransportString).
 */
public class DialogUtils {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /** Seeded from the clock in seconds, so ids keep growing across restarts. */
    private static final AtomicInteger NOTIFICATION_IDS =
            new AtomicInteger((int) ((System.currentTimeMillis() / 1000) & 0x3fffffff));

    // Progress dialogs: created, not shown; callers call show().

    public static ProgressDialog createProgressDialog(String message, boolean cancelable, Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setIndeterminate(true);
        return progressDialog;
    }

    public static ProgressDialog showProgress(String message, boolean cancelable, Context context) {
        return createProgressDialog(message, cancelable, context);
    }

    public static ProgressDialog showProgressDialog(String message, boolean cancelable, Context context) {
        return createProgressDialog(message, cancelable, context);
    }

    /** Dismisses the dialog if it exists and is showing. */
    public static void dismissDialog(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static void dismiss(ProgressDialog progressDialog) {
        dismissDialog(progressDialog);
    }

    public static void dismissProgress(ProgressDialog progressDialog) {
        dismissDialog(progressDialog);
    }

    public static void dismissProgressDialog(ProgressDialog progressDialog) {
        dismissDialog(progressDialog);
    }

    // Messages

    /** A dialog with the message and an OK button; the context must be an Activity. */
    public static void showAlert(String message, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** A toast; any context will do. */
    public static void showMessage(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showError(String message, Context context) {
        showMessage(message, context);
    }

    public static void showToast(String message, Context context) {
        showMessage(message, context);
    }

    // Threads

    public static void runOnUiThread(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    public static void postRunnable(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /** Runs the task on the main thread after the delay. */
    public static void runDelayed(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    /** Runs the task on the helpers' background thread, one task after the other. */
    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    // Text codecs

    /** Percent-encoded UTF-8 ("a b" -> "a%20b"); null stays null. */
    public static String encodeText(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /** Reverses encodeText. Text that is not validly encoded is returned as it is. */
    public static String decodeText(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    public static String encode(String text) {
        return encodeText(text);
    }

    public static String decode(String text) {
        return decodeText(text);
    }

    /**
     * Received text (message bodies, file names, link previews), already decoded, back into the
     * encoded form that Message stores and decodes on reading (getText).
     */
    public static String unescape(String text) {
        return encodeText(text);
    }

    public static String prepareText(String text) {
        return encodeText(text);
    }

    /** A name typed by the user, encoded to be sent. */
    public static String formatName(String name) {
        return encodeText(name);
    }

    /** Stored or received text, decoded for display. */
    public static String formatText(String text) {
        return decodeText(text);
    }

    /** Stored text as the plain characters the user typed. */
    public static String toPlainText(String text) {
        return decodeText(text);
    }

    public static String toDisplayText(String text) {
        return decodeText(text);
    }

    /** A story's text, encoded to be stored and sent. */
    public static String encodeStoryText(String text) {
        return encodeText(text);
    }

    /** A stored story text, decoded for display. */
    public static String formatStoryText(String text) {
        return decodeText(text);
    }

    /**
     * The font resource a class holds under the given font name (a static int field of that
     * name, e.g. FontFamily.caveat_regular); the editor's default font for an unknown name.
     */
    public static int resolveFontRes(String fontName, Class<?> fonts) {
        try {
            return fonts.getField(fontName).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException | NullPointerException e) {
            return R.font.opensans_regular;
        }
    }

    public static int resolveFontResourceId(String fontName, Class<?> fonts) {
        return resolveFontRes(fontName, fonts);
    }

    public static int getFontResId(String fontName, Class<?> fonts) {
        return resolveFontRes(fontName, fonts);
    }

    /** Base64 (no line breaks) of the UTF-8 bytes; null stays null. */
    public static String cipher(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Reverses cipher. Text that is not Base64 is returned as it is. */
    public static String decipher(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    public static String toTransportString(String text) {
        return cipher(text);
    }

    /** A group name (already decoded) as shown inside a sentence; null shows as "". */
    public static String formatGroupName(String groupName) {
        return groupName == null ? "" : groupName;
    }

    /** The number formatted for the user's country; unformattable numbers are shown as they are. */
    public static String formatPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        String formatted = PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry());
        return formatted != null ? formatted : number;
    }

    /** The drawable, wrapped and tinted with the colour resource. */
    public static android.graphics.drawable.Drawable tintDrawable(Context context, int drawableRes, int colorRes) {
        android.graphics.drawable.Drawable drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(
                androidx.core.content.ContextCompat.getDrawable(context, drawableRes).mutate());
        androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, androidx.core.content.ContextCompat.getColor(context, colorRes));
        return drawable;
    }

    /** Milliseconds as "m:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(long millis) {
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    public static boolean hasText(String text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return hasText(text);
    }

    public static boolean isValid(String text) {
        return hasText(text);
    }

    /** The web addresses in the text, in order. */
    public static ArrayList<String> extractUrls(String text) {
        ArrayList<String> urls = new ArrayList<>();
        if (text == null) {
            return urls;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            urls.add(matcher.group());
        }
        return urls;
    }

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // JSON (field names as in the classes)

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }

    public static String toJsonString(Object object) {
        return toJson(object);
    }

    public static String serializeStatus(StatusModel statusModel) {
        return toJson(statusModel);
    }

    public static String serializeStatuses(ArrayList<StatusModel> statusModels) {
        return toJson(statusModels);
    }

    // App and device

    /** The app's version code, as a decimal string. */
    public static String getVersionCode() {
        Context context = MyApplication.getContext();
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    public static String getAppVersion() {
        return getVersionCode();
    }

    /** This device's id (Settings.Secure.ANDROID_ID). */
    public static String getDeviceId() {
        return Settings.Secure.getString(MyApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The socket authenticates with the push token. */
    public static String getSocketToken() {
        return AppLockManager.getInstance().getPushToken();
    }

    /** Every socket frame and request body is encrypted. */
    public static boolean isEncryptionEnabled() {
        return true;
    }

    /** Before Android 8 a phone-book change is synced at once; later ones flag it for the next sync. */
    public static boolean isLegacySync() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    public static boolean isForeground() {
        return AppLockManager.getInstance().isAppVisible();
    }

    public static boolean isInForeground() {
        return isForeground();
    }

    public static boolean isAppInForeground() {
        return isForeground();
    }

    public static boolean isInternetAvailable() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager != null ? manager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isInternetAvailable();
    }

    /** An android.resource:// uri of one of the app's resources. */
    public static String getResourceUri(int resId) {
        Context context = MyApplication.getContext();
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId;
    }

    /** The colour the context's theme gives the attribute. */
    public static int getThemeColor(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    public static int resolveAttrColor(Context context, int attr) {
        return getThemeColor(context, attr);
    }

    public static int resolveColorAttr(Context context, int attr) {
        return getThemeColor(context, attr);
    }

    public static int getDefaultNotificationId() {
        return newNotificationId();
    }

    /** A fresh id for a message notification, far above the fixed ids (summary 1338 etc.). */
    public static int newNotificationId() {
        return NOTIFICATION_IDS.incrementAndGet();
    }

    /** A stored (encoded) file name or text as it is shown. */
    public static String normalizeText(String text) {
        return decodeText(text);
    }

    /** A byte count for a file bubble, e.g. "1.5 MB"; "0" for an empty or unknown size. */
    public static String formatFileSize(long size) {
        if (size <= 0) {
            return "0";
        }
        String[] units = {"B", "kB", "MB", "GB", "TB"};
        int group = Math.min(units.length - 1, (int) (Math.log10(size) / Math.log10(1024)));
        return new java.text.DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }
}

package com.soldanix.zapbuddy.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions. A request is built with {@link #with}, for example
 * <pre>
 * PermissionHelper.with(activity)
 *         .request(new String[]{Manifest.permission.CAMERA})   // or permissions(..) / setPermissions(..)
 *         .ifNecessary()                                        // or build() / enableRationale()
 *         .withRationaleDialog(message, icons)                  // or rationale(..) / withRationale(..) / setRationale(..)
 *         .onAllGranted(runnable)                               // and the other callbacks
 *         .execute();                                           // or request() / start()
 * </pre>
 * Only permissions not yet granted are asked for. When the system says an explanation is due,
 * the rationale message is shown first. The screen must forward onRequestPermissionsResult to one
 * of the static forwarders (handleResult, onRequestPermissionsResult, ...), which run the
 * callbacks.
 */
public class PermissionHelper {

    /** Receives permissions (the granted ones). */
    public interface PermissionsCallback {
        void onPermissions(List<String> permissions) throws Exception;
    }

    private static final int FIRST_REQUEST_CODE = 3100;
    private static final SparseArray<Request> PENDING = new SparseArray<>();
    private static int nextRequestCode = FIRST_REQUEST_CODE;

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkPermission(Context context, String permission) {
        return hasPermission(context, permission);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /** A request made by an activity (any other context can only report what is granted). */
    public static Request with(Context context) {
        return new Request(context, null);
    }

    /** A request made by a fragment; its result comes to the fragment. */
    public static Request with(Fragment fragment) {
        return new Request(fragment.getActivity(), fragment);
    }

    // Result forwarders: the screen's onRequestPermissionsResult hands its arguments here.

    public static void onRequestPermissionsResult(Object host, int requestCode, String[] permissions, int[] grantResults) {
        Request request = PENDING.get(requestCode);
        if (request != null) {
            PENDING.remove(requestCode);
            request.onResult(permissions, grantResults);
        }
    }

    public static void handleResult(Object host, int requestCode, String[] permissions, int[] grantResults) {
        onRequestPermissionsResult(host, requestCode, permissions, grantResults);
    }

    public static void handlePermissionsResult(Object host, int requestCode, String[] permissions, int[] grantResults) {
        onRequestPermissionsResult(host, requestCode, permissions, grantResults);
    }

    public static void handlePermissionResult(Object host, int requestCode, String[] permissions, int[] grantResults) {
        onRequestPermissionsResult(host, requestCode, permissions, grantResults);
    }

    public static void onResult(Object host, int requestCode, String[] permissions, int[] grantResults) {
        onRequestPermissionsResult(host, requestCode, permissions, grantResults);
    }

    public static void handleRequestResult(Object host, int requestCode, String[] permissions, int[] grantResults) {
        onRequestPermissionsResult(host, requestCode, permissions, grantResults);
    }

    private static synchronized int newRequestCode() {
        int code = nextRequestCode;
        nextRequestCode = nextRequestCode >= FIRST_REQUEST_CODE + 255 ? FIRST_REQUEST_CODE : nextRequestCode + 1;
        return code;
    }

    /** One permission request; each setter returns the request so calls can be chained. */
    public static class Request {
        private final Context context;
        private final Fragment fragment;
        private String[] permissions = new String[0];
        private String rationaleMessage;
        private String deniedMessage;
        private Runnable onAllGranted;
        private Runnable onDenied;
        private Runnable onComplete;
        private PermissionsCallback onSomeGranted;
        private PermissionsCallback onResult;

        private Request(Context context, Fragment fragment) {
            this.context = context;
            this.fragment = fragment;
        }

        // The permissions

        public Request request(String[] permissions) {
            this.permissions = permissions;
            return this;
        }

        public Request permissions(String[] permissions) {
            return request(permissions);
        }

        public Request setPermissions(String[] permissions) {
            return request(permissions);
        }

        /** Already granted permissions are never asked for again, so this only reads well. */
        public Request ifNecessary() {
            return this;
        }

        public Request build() {
            return ifNecessary();
        }

        public Request enableRationale() {
            return ifNecessary();
        }

        // Messages (the icons are not shown)

        /** Shown before asking when the system says an explanation is due. */
        public Request withRationaleDialog(String message, int[] icons) {
            this.rationaleMessage = message;
            return this;
        }

        public Request withRationale(String message, int[] icons) {
            return withRationaleDialog(message, icons);
        }

        public Request withRationale(String message) {
            return withRationaleDialog(message, null);
        }

        public Request rationale(String message, int[] icons) {
            return withRationaleDialog(message, icons);
        }

        public Request setRationale(String message, int[] icons) {
            return withRationaleDialog(message, icons);
        }

        /** Shown, with a way to the app's settings, when a permission was denied for good. */
        public Request withPermanentDenialDialog(String message) {
            this.deniedMessage = message;
            return this;
        }

        public Request withDenialMessage(String message) {
            return withPermanentDenialDialog(message);
        }

        public Request deniedMessage(String message) {
            return withPermanentDenialDialog(message);
        }

        // Callbacks

        /** Runs when every permission is granted. */
        public Request onAllGranted(Runnable runnable) {
            this.onAllGranted = runnable;
            return this;
        }

        public Request onGranted(Runnable runnable) {
            return onAllGranted(runnable);
        }

        /** Gets the granted permissions when at least one is granted. */
        public Request onSomeGranted(PermissionsCallback callback) {
            this.onSomeGranted = callback;
            return this;
        }

        public Request onGranted(PermissionsCallback callback) {
            return onSomeGranted(callback);
        }

        /** Gets the granted permissions (maybe none) once the request is answered. */
        public Request onResult(PermissionsCallback callback) {
            this.onResult = callback;
            return this;
        }

        public Request listener(PermissionsCallback callback) {
            return onResult(callback);
        }

        /** Runs when at least one permission is denied. */
        public Request onDenied(Runnable runnable) {
            this.onDenied = runnable;
            return this;
        }

        /** Runs last, whatever the answer. */
        public Request onComplete(Runnable runnable) {
            this.onComplete = runnable;
            return this;
        }

        // Starting the request

        public void execute() {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (!hasPermission(context, permission)) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty() || !(context instanceof Activity)) {
                deliver();
                return;
            }
            final String[] toAsk = missing.toArray(new String[0]);
            if (rationaleMessage != null && needsRationale(toAsk)) {
                new AlertDialog.Builder(context)
                        .setMessage(rationaleMessage)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> ask(toAsk))
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> deliver())
                        .show();
            } else {
                ask(toAsk);
            }
        }

        public void request() {
            execute();
        }

        public void start() {
            execute();
        }

        private boolean needsRationale(String[] toAsk) {
            for (String permission : toAsk) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                    return true;
                }
            }
            return false;
        }

        private void ask(String[] toAsk) {
            int requestCode = newRequestCode();
            PENDING.put(requestCode, this);
            if (fragment != null) {
                fragment.requestPermissions(toAsk, requestCode);
            } else {
                ActivityCompat.requestPermissions((Activity) context, toAsk, requestCode);
            }
        }

        private void onResult(String[] asked, int[] grantResults) {
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < asked.length && i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(asked[i]);
                }
            }
            if (deniedMessage != null && isDeniedForGood(denied)) {
                showDeniedDialog();
            }
            deliver();
        }

        private boolean isDeniedForGood(List<String> denied) {
            for (String permission : denied) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                    return true;
                }
            }
            return false;
        }

        private void showDeniedDialog() {
            new AlertDialog.Builder(context)
                    .setMessage(deniedMessage)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        context.startActivity(intent);
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }

        /** Runs the callbacks for what is granted now. */
        private void deliver() {
            List<String> granted = new ArrayList<>();
            for (String permission : permissions) {
                if (hasPermission(context, permission)) {
                    granted.add(permission);
                }
            }
            boolean allGranted = granted.size() == permissions.length;
            if (allGranted && onAllGranted != null) {
                onAllGranted.run();
            }
            if (!allGranted && onDenied != null) {
                onDenied.run();
            }
            if (!granted.isEmpty()) {
                call(onSomeGranted, granted);
            }
            call(onResult, granted);
            if (onComplete != null) {
                onComplete.run();
            }
        }

        private static void call(PermissionsCallback callback, List<String> granted) {
            if (callback == null) {
                return;
            }
            try {
                callback.onPermissions(granted);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

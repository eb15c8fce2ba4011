package com.soldanix.zapbuddy.components;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.soldanix.zapbuddy.R;

/**
 * The chat's attachment menu: seven options (gallery, camera, video, location, contact, audio,
 * document), reported to the listener as 1 to 7 in that order.
 */
public class AttachmentMenu {

    private final Context context;
    private final MenuListener listener;
    private final boolean cancelable;

    /** extras is the caller's tag; the menu does not read it. */
    public AttachmentMenu(Context context, Object extras, MenuListener listener, boolean cancelable) {
        this.context = context;
        this.listener = listener;
        this.cancelable = cancelable;
    }

    public void show(Activity activity, View anchor) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.AttachmentMenu_title)
                .setItems(context.getResources().getStringArray(R.array.AttachmentMenu_options),
                        (dialog, which) -> listener.onOptionSelected(which + 1))
                .setCancelable(cancelable)
                .show();
    }

    public interface MenuListener {
        void onOptionSelected(int option);
    }
}

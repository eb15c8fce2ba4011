/*
 * Shows a themed menu of chat wallpaper sources and acts on the one tapped. The Default and No
 * wallpaper rows save their option through AppSettings at once and close the menu, while Solid
 * colours and the bundled wallpapers each open their own screen and close it. Gallery starts an
 * image picker for a result and passes a picked image on to the preview screen. A touch that no
 * row consumes also closes the menu.
 */
package com.soldanix.zapbuddy.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.soldanix.zapbuddy.AppUtilities.MediaUtils;
import com.soldanix.zapbuddy.AppUtilities.IntentUtils;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.protocol.ChatSettings;
import com.soldanix.zapbuddy.sync.AppSettings;
import com.soldanix.zapbuddy.theme.ThemeUtils;

public class ChatWallpaperActivity extends AppCompatActivity implements View.OnClickListener
{

    /**
     * Root layout whose background colour is set from the theme, together with the clickable rows
     * that follow.
     */
    private LinearLayout mainLayout;
    private LinearLayout galleryLayout;
    private LinearLayout zapBuddyLayout;
    private LinearLayout solidColoursLayout;
    private LinearLayout defaultLayout;
    private LinearLayout noWallpaperLayout;

    /**
     * Labels whose text colour is chosen for dark or light theme in initViews.
     */
    private TextView titleText;
    private TextView galleryText;
    private TextView zapBuddyText;
    private TextView solidColorText;
    private TextView defaultText;
    private TextView deleteText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_wallpaper);
        // Must run after setContentView, since findViewById only finds views in the inflated
        // layout.
        initViews();

    }

    /**
     * The activity only gets touches that no view consumed, such as taps outside the rows, and any
     * such touch closes the menu; returning true marks the event as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void initViews()
    {
        titleText       =       findViewById(R.id.textViewTitle);
        galleryText     =       findViewById(R.id.textViewGallery);
        zapBuddyText    =       findViewById(R.id.textViewZapBuddyWallpaper);
        solidColorText  =       findViewById(R.id.textViewSolidColor);
        defaultText     =       findViewById(R.id.textViewDefault);
        deleteText      =       findViewById(R.id.textViewDelete);



        mainLayout          =   findViewById(R.id.linearLayoutMain);
        galleryLayout       =   findViewById(R.id.linearLayoutGallery);
        zapBuddyLayout      =   findViewById(R.id.linearLayoutZapBuddyWallpapers);
        solidColoursLayout  =   findViewById(R.id.linearLayoutSolidColours);
        defaultLayout       =   findViewById(R.id.linearLayoutDefault);
        noWallpaperLayout   =   findViewById(R.id.linearLayoutNoWallpaper);

        // All five rows share this activity as their click listener, and onClick tells them apart
        // by view id.
        galleryLayout.setOnClickListener(this);
        zapBuddyLayout.setOnClickListener(this);
        solidColoursLayout.setOnClickListener(this);
        defaultLayout.setOnClickListener(this);
        noWallpaperLayout.setOnClickListener(this);

        // Both branches set the same views from matching dark and light attributes: the title has
        // its own colour, and every row label shares one item colour.
        if(ThemeUtils.isDarkTheme())
        {
            mainLayout.setBackgroundColor(DialogUtils.resolveAttrColor(this, R.attr.wallpaper_activity_window_background_dark));
            titleText.                      setTextColor(DialogUtils.resolveAttrColor(this, R.attr.wallpaper_activity_title_color_dark));
            galleryText.                    setTextColor(DialogUtils.resolveAttrColor(this, R.attr.wallpaper_activity_items_text_color_dark));
            zapBuddyText.                   setTextColor(DialogUtils.resolveAttrColor(this, R.attr.wallpaper_activity_items_text_color_dark));
            solidColorText.                 setTextColor(DialogUtils.resolveAttrColor(this, R.attr.wallpaper_activity_items_text_color_dark));
            defaultText.                    setTextColor(DialogUtils.resolveAttrColor(this, R.attr.wallpaper_activity_items_text_color_dark));
            deleteText.                     setTextColor(DialogUtils.resolveAttrColor(this, R.attr.wallpaper_activity_items_text_color_dark));
        }
        else
        {
            mainLayout.setBackgroundColor(DialogUtils.resolveAttrColor(this, R.attr.wallpaper_activity_window_background_light));
            titleText.                      setTextColor(DialogUtils.resolveAttrColor(this, R.attr.wallpaper_activity_title_color_light));
            galleryText.                    setTextColor(DialogUtils.resolveAttrColor(this, R.attr.wallpaper_activity_items_text_color_light));
            zapBuddyText.                   setTextColor(DialogUtils.resolveAttrColor(this, R.attr.wallpaper_activity_items_text_color_light));
            solidColorText.                 setTextColor(DialogUtils.resolveAttrColor(this, R.attr.wallpaper_activity_items_text_color_light));
            defaultText.                    setTextColor(DialogUtils.resolveAttrColor(this, R.attr.wallpaper_activity_items_text_color_light));
            deleteText.                     setTextColor(DialogUtils.resolveAttrColor(this, R.attr.wallpaper_activity_items_text_color_light));
        }

    }
    @Override
    public void onClick(View v)
    {
        // An id not listed here does nothing, so the menu stays open.
        switch (v.getId())
        {
            case R.id.linearLayoutGallery:
                openGallery();
                break;
            case R.id.linearLayoutZapBuddyWallpapers:
                openZapBuddyWallpapers();
                break;
            case R.id.linearLayoutSolidColours:
                openSolidColours();
                break;
            // These two options need no preview: the setting is written at once, confirmed with a
            // toast, and the menu closes.
            case R.id.linearLayoutDefault:
                Toast.makeText(this, R.string.wallpaper_set, Toast.LENGTH_SHORT).show();
                AppSettings.getInstance().setWallpaperOption(ChatSettings.WallpaperOption.MTSDefault);
                finish();
                break;
            case R.id.linearLayoutNoWallpaper:
                Toast.makeText(this, R.string.wallpaper_set, Toast.LENGTH_SHORT).show();
                AppSettings.getInstance().setWallpaperOption( ChatSettings.WallpaperOption.MTSNoWallpaper);
                finish();
                break;
        }
    }

    private void openSolidColours()
    {
        // The menu finishes after launching, so Back from the colours screen does not return to
        // it.
        Intent intent = new Intent(this, SolidColoursActivity.class);
        startActivity(intent);
        finish();
    }

    private void openGallery()
    {

        // The first try asks a gallery app to pick from internal-storage images.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // Fall back to a generic content picker when no gallery app handles ACTION_PICK
        if (!IntentUtils.isIntentAvailable(this, intent))
        {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        // The result comes back in onActivityResult, which handles any result that is not a cancel
        // the same way, whatever its request code.
        startActivityForResult(intent, 100);
    }




    /**
     * Like the solid colours row, this launches the screen and then closes the menu.
     */
    private void openZapBuddyWallpapers()
    {
        Intent intent = new Intent(this, ZapbuddyWallpapersActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is Activity.RESULT_CANCELED, so backing out of the picker leaves the menu open with
        // nothing changed.
        if (resultCode == 0)
        {
            return;
        }
        // A file that is not an image is ignored and the menu stays open. The URI string is sent to
        // the preview, along with the URI as data so the preview keeps read access.
        if (MediaUtils.isImageMime(MediaUtils.getMimeType(this, data.getData())))
        {
            // The boolean extra marks the preview as coming from the gallery, and the menu
            // finishes once the preview has started.
            Intent previewWallpaper = new Intent(this, ChatWallpaperPreviewActivity.class);
            previewWallpaper.setData(data.getData());
            previewWallpaper.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            previewWallpaper.putExtra(ChatWallpaperPreviewActivity.EXTRA_GALLERY_WALLPAPER_URI, data.getDataString());
            previewWallpaper.putExtra(ChatWallpaperPreviewActivity.EXTRA_PREVIEW_GALLERY_WALLPAPER, true);
            startActivity(previewWallpaper);
            finish();
        }


    }


}

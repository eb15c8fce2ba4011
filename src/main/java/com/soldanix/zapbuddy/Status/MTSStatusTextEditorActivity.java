/*
 * Full-screen editor for writing a text status of up to 700 characters. The user can cycle through
 * seven fonts and a resource array of background colors and open an emoji popup. One onClick
 * handler dispatches every button to font, color, emoji or send. Sending returns the encoded text,
 * the chosen font's name and the color string to the calling activity as an OK result. The send
 * button only shows while the trimmed text is non-empty, and font and color are kept as indices
 * that wrap back to 0 after the last entry.
 */
package com.soldanix.zapbuddy.Status;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.protocol.ChatSettings;
import com.soldanix.zapbuddy.components.ComponentLifecycleHelper;
import com.soldanix.zapbuddy.components.AutoFitEditText;
import com.soldanix.zapbuddy.sync.AppSettings;
import com.vanniktech.emoji.EmojiPopup;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Random;

public class MTSStatusTextEditorActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener
{

    private static final String TAG = "MTSStatusTextEditorActivity";
    /**
     * Enforced by the LengthFilter set in initViews and compared in onTextChanged.
     */
    private final int maxLength = 700;
    private FrameLayout rootLayout;
    private AutoFitEditText editText;
    private FloatingActionButton sendButton;
    private Button fontButton;
    private TextView optionsText;
    private ImageButton emojiButton, colorButton;
    private EmojiPopup emojiPopup;
    private ArrayList<Integer> fonts;
    /**
     * Index into fonts; nextFont wraps it back to 0 after the last entry.
     */
    private int fontIndex;
    private String[] backgroundColors;
    /**
     * Index into backgroundColors; starts at a random entry and nextColor wraps it back to 0.
     */
    private int colorIndex;
    private Realm realm;
    private ComponentLifecycleHelper lifecycleHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_text_editor);
        initViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        lifecycleHelper.resume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Hides the soft keyboard before pausing, using the edit field's window token.
        hideKeyboard();
        lifecycleHelper.pause();
    }

    private void initViews()
    {
        // Created first because onResume, onPause and onDestroy all call it.
        lifecycleHelper = new ComponentLifecycleHelper(this);

        emojiButton = findViewById(R.id.imageButtonEmoji);
        colorButton = findViewById(R.id.imageButtonColor);
        optionsText = findViewById(R.id.textViewStatusOptions);
        fontButton = findViewById(R.id.buttonFont);
        sendButton = findViewById(R.id.fbButtonSend);
        editText = findViewById(R.id.editTextStatus);
        rootLayout = findViewById(R.id.frameLayoutMain);

        emojiButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        fontButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        editText.addTextChangedListener(this);

        // Hidden until afterTextChanged sees non-blank text.
        sendButton.setVisibility(View.GONE);
        sendButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
        // The popup attaches to the root layout and types into editText.
        emojiPopup = EmojiPopup.Builder.fromRootView(rootLayout).build(editText);

        // LengthFilter truncates typed or pasted input so the field never holds more than
        // maxLength characters.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        
        realm = Realm.getDefaultInstance();
        
        // Fonts and colors must be loaded before applyStyle reads them by index.
        loadFonts();
        loadColors();
        updateOptionsLabel();
        applyStyle();
    }

    private void updateOptionsLabel()
    {
        // AudienceType values other than the three handled leave the label as the layout set it.
        ChatSettings.AudienceType audience = AppSettings.getInstance().getPrivacyOptions();
        switch(audience)
        {
            case MTSShareWith:
            case MTSContactsExcept:
                optionsText.setText(getString(R.string.MTSStatusTextEditorActivity_status_options_custom));
                break;
            case MTSContacts:
                optionsText.setText(getString(R.string.MTSStatusTextEditorActivity_status_options_contacts));
                break;
            default:
                break;
        }
    }

    private void hideKeyboard()
    {
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputManager != null)
        {
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        lifecycleHelper.destroy();
        
        if(!realm.isClosed())
        {
            realm.close();
        }
    }

    private void toggleEmojiPopup()
    {
        emojiPopup.toggle();
    }

    private void loadColors()
    {
        Resources res = getResources();
        backgroundColors = res.getStringArray(R.array.status_background_colors);
        // Picks a random start color. The array needs at least one entry, because nextInt(0)
        // throws IllegalArgumentException.
        colorIndex = new Random().nextInt(backgroundColors.length);
    }

    private void loadFonts()
    {
        fonts = new ArrayList<>();
        // The order added here is the order the font button cycles through. fontName must know
        // every id added, or the story is sent with an empty font name.
        fonts.add(R.font.opensans_regular);
        fonts.add(R.font.caveat_regular);
        fonts.add(R.font.dancing_script_regular);
        fonts.add(R.font.kaushan_script_regular);
        fonts.add(R.font.permanent_marker_regular);
        fonts.add(R.font.roboto_slab_regular);
        fonts.add(R.font.satisfy_regular);
        fontIndex = 0;
    }

    private void nextFont()
    {
        // With seven fonts, index 6 advances to 7 and resets to 0. The chosen font goes to both
        // the text and the font button as a preview.
        fontIndex++;
        if(fontIndex >= fonts.size())
        {
            fontIndex = 0;
        }

        Typeface font = ResourcesCompat.getFont(this, fonts.get(fontIndex));
        editText.setTypeface(font);
        fontButton.setTypeface(font);
    }

    private void applyStyle()
    {
        rootLayout.setBackgroundColor(Color.parseColor(backgroundColors[colorIndex]));
        // Only the edit text gets the starting font; the font button keeps its layout typeface
        // until the first nextFont.
        editText.setTypeface(ResourcesCompat.getFont(this, fonts.get(fontIndex)));
    }

    private void nextColor()
    {
        // Same wrap rule as nextFont, over backgroundColors; only the root background changes.
        colorIndex++;
        if(colorIndex >= backgroundColors.length)
        {
            colorIndex = 0;
        }

        rootLayout.setBackgroundColor(Color.parseColor(backgroundColors[colorIndex]));
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch(id)
        {
            case R.id.imageButtonEmoji:
                onEmojiClick();
                break;
            case R.id.imageButtonColor:
                onColorClick();
                break;
            case R.id.buttonFont:
                onFontClick();
                break;
            case R.id.fbButtonSend:
                sendStatus();
                break;
        }
    }

    private void onEmojiClick()
    {
        toggleEmojiPopup();
    }

    private void onColorClick()
    {
        nextColor();
    }

    private void onFontClick()
    {
        nextFont();
    }

    private void sendStatus()
    {
        // Checks the untrimmed text, while the send button is only visible for non-blank text.
        // When no result is set, the caller receives RESULT_CANCELED after finish().
        if(!TextUtils.isEmpty(editText.getText()))
        {
            Toast.makeText(this, R.string.MTSStatusTextEditorActivity_sending_status_update, Toast.LENGTH_SHORT).show();

            // Encode text
            String encodedText = DialogUtils.encodeStoryText(editText.getText().toString().trim());
            
            // Init intent
            Intent result = new Intent();
            // The text is trimmed before DialogUtils.encodeStoryText, and the receiver gets the
            // encoded form.
            result.putExtra("extra_story_text", encodedText);
            // Add the font
            result.putExtra("extra_story_text_font", fontName(fonts.get(fontIndex)));
            // The color goes out as the raw string from the resource array, the same value
            // Color.parseColor accepted for the preview.
            result.putExtra("extra_story_text_background_color", backgroundColors[colorIndex]);

            // Send the result
            setResult(Activity.RESULT_OK, result);
        }

        // Finishes whether or not a result was set.
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // count is the number of characters this change inserted. The toast therefore shows only
        // when one edit inserts exactly maxLength characters, such as a paste into an empty field
        // cut down to 700 by the LengthFilter. Typing up to the limit one character at a time
        // never triggers it.
        if(count == maxLength)
        {
            Toast.makeText(this, R.string.MTSStatusTextEditorActivity_max_status_char_limit_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Trimming keeps the send button hidden for text of only spaces or newlines.
        if(editText.getText().toString().trim().length() > 0)
        {
            sendButton.setVisibility(View.VISIBLE);
        }
        else
        {
            sendButton.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a font resource id back to the name sent with the story; any id not listed returns an
     * empty string.
     */
    private String fontName(int fontResource)
    {
        String fontName = "";
        switch(fontResource)
        {
            case R.font.caveat_regular:
                fontName = "caveat_regular";
                break;
            case R.font.dancing_script_regular:
                fontName = "dancing_script_regular";
                break;
            case R.font.kaushan_script_regular:
                fontName = "kaushan_script_regular";
                break;
            case R.font.opensans_regular:
                fontName = "opensans_regular";
                break;
            case R.font.permanent_marker_regular:
                fontName = "permanent_marker_regular";
                break;
            case R.font.roboto_slab_regular:
                fontName = "roboto_slab_regular";
                break;
            case R.font.satisfy_regular:
                fontName = "satisfy_regular";
                break;
        }

        return fontName;
    }
}

/*
 * Builds the style for a chat message input view by reading the MessageInput styled attributes
 * once and using app colours and dimensions wherever an attribute is not set. The constructor is
 * private, so instances come from the static factory, and the view then reads values through the
 * getters. The send icon is built on request: a custom resource is loaded as is, otherwise a
 * circle drawable is tinted with a three-state colour list so it follows the button's enabled and
 * pressed states.
 */
package com.soldanix.zapbuddy.ChatWindow.CustomMsgInputClasses;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.soldanix.zapbuddy.R;
import com.stfalcon.chatkit.commons.Style;

class MessageInputStyle extends Style {

    /**
     * Resource id fields hold -1 when the attribute was not set; getSendIcon checks for that value
     * before building a tinted fallback icon.
     */
    private int backgroundRes;
    private int backgroundColor;
    private int borderColor;
    private int bgTint;

    private int buttonIconRes;
    private int buttonBackgroundColor;
    private int buttonPressedColor;
    private int buttonDisabledColor;
    private int buttonWidth;
    private int buttonHeight;
    private int buttonMargin;

    private int sendIconRes;
    private int sendIconEnabledColor;
    private int sendIconPressedColor;
    private int sendIconDisabledColor;

    private int attachmentIconRes;
    private int attachmentEnabledColor;
    private int attachmentPressedColor;
    private int attachmentDisabledColor;
    private int attachmentWidth;
    private int attachmentHeight;
    private int attachmentMargin;

    private int maxLines;
    /**
     * Both strings stay null when the attribute is absent, because TypedArray.getString returns
     * null for an undefined attribute.
     */
    private String hint;
    private String inputText;
    private int textSize;
    private int textColor;
    private int hintColor;
    /**
     * Both drawables stay null when the attribute is absent, since TypedArray.getDrawable returns
     * null for an undefined attribute.
     */
    private Drawable attachmentIcon;
    private Drawable inputBackground;

    private boolean attachmentEnabled;

    /**
     * Falls back to 2000 when the attribute is not set.
     */
    private int maxLength;

    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;

    /**
     * Every read below except hint, inputText and the two drawables has a fallback, so a view
     * declared with no attributes still gets sizes, colours and limits, with resource ids at -1
     * and attachments disabled.
     */
    static MessageInputStyle fromAttributes(Context context, AttributeSet attrs) {
        MessageInputStyle style = new MessageInputStyle(context, attrs);
        // The array must be recycled once all reads are done, so every indexed read has to stay
        // above the recycle call further down.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MessageInput);

        // Numbers are indices into the MessageInput styleable
        style.attachmentEnabled = a.getBoolean(31, false);


        style.backgroundRes = a.getResourceId(0, -1);
        style.backgroundColor =
                a.getColor(1, style.getColor(R.color.white_four));
        style.borderColor = a.getColor(3, style.getColor(R.color.white_five));
        style.bgTint = a.getColor(2, style.getColor(R.color.transparent));

        style.buttonIconRes = a.getResourceId(8, -1);
        style.buttonBackgroundColor =
                a.getColor(4, style.getColor(R.color.colorPrimary));
        style.buttonPressedColor = a.getColor(6,
                style.getColor(R.color.colorPrimaryDark));
        style.buttonDisabledColor = a.getColor(5,
                style.getColor(R.color.cornflower_blue_light_40));
        style.buttonWidth =
                a.getDimensionPixelSize(10, style.getDimension(R.dimen.input_button_width));
        style.buttonHeight =
                a.getDimensionPixelSize(7, style.getDimension(R.dimen.input_button_height));
        style.buttonMargin =
                a.getDimensionPixelSize(9, style.getDimension(R.dimen.input_button_margin));

        style.sendIconRes = a.getResourceId(13, -1);
        style.sendIconEnabledColor =
                a.getColor(14, style.getColor(R.color.colorPrimary));
        style.sendIconPressedColor =
                a.getColor(16, style.getColor(R.color.colorPrimaryDark));
        style.sendIconDisabledColor =
                a.getColor(15, style.getColor(R.color.white_four));

        style.attachmentIconRes = a.getResourceId(21, -1);
        style.attachmentEnabledColor =
                a.getColor(17, style.getColor(R.color.white));
        style.attachmentPressedColor =
                a.getColor(19, style.getColor(R.color.white));
        style.attachmentDisabledColor =
                a.getColor(18, style.getColor(R.color.warm_grey));
        style.attachmentWidth =
                a.getDimensionPixelSize(23, style.getDimension(R.dimen.input_button_width));
        style.attachmentHeight =
                a.getDimensionPixelSize(20, style.getDimension(R.dimen.input_button_height));
        style.attachmentMargin =
                a.getDimensionPixelSize(22, style.getDimension(R.dimen.input_button_margin));

        // With no attribute set, the input allows up to 5 lines.
        style.maxLines = a.getInt(27, 5);
        style.hint = a.getString(25);
        style.inputText = a.getString(28);
        style.textSize = a.getDimensionPixelSize(30, style.getDimension(R.dimen.input_text_size));
        style.textColor = a.getColor(29, style.getColor(R.color.dark_grey_two));
        style.hintColor = a.getColor(26, style.getColor(R.color.warm_grey_three));
        style.attachmentIcon = a.getDrawable(12);

        style.inputBackground = a.getDrawable(24);

        style.maxLength = a.getInt(11, 2000);

        // After recycling, the array must not be read again; the padding values below come only
        // from dimension resources, so XML attributes cannot change them.
        a.recycle();

        style.paddingLeft = style.getDimension(R.dimen.input_padding_left);
        style.paddingRight = style.getDimension(R.dimen.input_padding_right);
        style.paddingTop = style.getDimension(R.dimen.input_padding_top);
        style.paddingBottom = style.getDimension(R.dimen.input_padding_bottom);

        return style;
    }

    /**
     * Only reachable from fromAttributes, which fills in every field after the superclass has
     * stored the context and attributes.
     */
    private MessageInputStyle(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    /**
     * The wrapped drawable is mutated before tinting so the tint list applies to this copy only
     * and not to other drawables sharing the same resource state.
     */
    private Drawable createTintedDrawable(int colorEnabled, int colorPressed, int colorDisabled, int res) {
        Drawable drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(getVectorDrawable(res));
        drawable = drawable.mutate();
        // A ColorStateList uses the first state set that matches; for an enabled, pressed button
        // the first set fails on -state_pressed and the second matches, giving colorPressed, while
        // any disabled button matches only the third set.
        androidx.core.graphics.drawable.DrawableCompat.setTintList(drawable, new ColorStateList(new int[][] {

                new int[] { android.R.attr.state_enabled, -android.R.attr.state_pressed }, // enabled

                new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed }, // pressed

                new int[] { -android.R.attr.state_enabled } // disabled

        }, new int[] {

                colorEnabled, // enabled

                colorPressed, // pressed

                colorDisabled // disabled

        }));
        return drawable;
    }

    protected boolean isAttachmentEnabled() {
        return attachmentEnabled;
    }

    protected int getButtonWidth() {
        return buttonWidth;
    }

    protected int getButtonHeight() {
        return buttonHeight;
    }

    /**
     * With sendIconRes at -1, each call returns a new ic_circle tinted with the three send
     * colours; a custom icon is returned without any tint.
     */
    protected Drawable getSendIcon() {
        if (sendIconRes == -1) {
            return createTintedDrawable(sendIconEnabledColor, sendIconPressedColor, sendIconDisabledColor, R.drawable.ic_circle);
        } else {
            return getDrawable(sendIconRes);
        }
    }

    protected int getAttachmentWidth() {
        return attachmentWidth;
    }

    protected int getAttachmentHeight() {
        return attachmentHeight;
    }

    protected int getMaxLines() {
        return maxLines;
    }

    protected String getHint() {
        return hint;
    }

    protected String getInputText() {
        return inputText;
    }

    protected int getTextSize() {
        return textSize;
    }

    protected Drawable getAttachmentIcon() {
        return attachmentIcon;
    }

    protected Drawable getInputBackground() {
        return inputBackground;
    }

    int getMaxLength() {
        return maxLength;
    }
}

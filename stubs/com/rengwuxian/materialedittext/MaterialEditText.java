// Stand-in for MaterialEditText (com.rengwuxian.materialedittext:library 2.1.4), whose served build
// extends the pre-AndroidX support library and cannot load beside AndroidX: an AppCompatEditText
// with the members the app calls. The floating label is kept as the field's label text (shown as
// the hint while the field is empty), the primary colour tints the underline, which can be hidden.
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MaterialEditText extends AppCompatEditText {

    private CharSequence floatingLabelText;
    private boolean floatingLabelAlwaysShown;
    private boolean hideUnderline;
    private boolean showClearButton;
    private Drawable underline;

    public MaterialEditText(Context context) {
        super(context);
        init();
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        underline = getBackground();
        floatingLabelText = getHint();
    }

    public CharSequence getFloatingLabelText() {
        return floatingLabelText;
    }

    public void setFloatingLabelText(CharSequence floatingLabelText) {
        this.floatingLabelText = floatingLabelText;
        setHint(floatingLabelText);
    }

    public boolean isFloatingLabelAlwaysShown() {
        return floatingLabelAlwaysShown;
    }

    public void setFloatingLabelAlwaysShown(boolean floatingLabelAlwaysShown) {
        this.floatingLabelAlwaysShown = floatingLabelAlwaysShown;
    }

    public boolean isHideUnderline() {
        return hideUnderline;
    }

    public void setHideUnderline(boolean hideUnderline) {
        this.hideUnderline = hideUnderline;
        setBackground(hideUnderline ? null : underline);
    }

    public void setPrimaryColor(int color) {
        setSupportBackgroundTintList(ColorStateList.valueOf(color));
    }

    public boolean isShowClearButton() {
        return showClearButton;
    }

    public void setShowClearButton(boolean showClearButton) {
        this.showClearButton = showClearButton;
    }
}

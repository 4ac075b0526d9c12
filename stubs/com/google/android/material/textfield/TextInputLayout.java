/*
 * Stand-in for Material Components' TextInputLayout: its saved state (the error shown and whether
 * the password is visible), read from a Parcel.
 */
package com.google.android.material.textfield;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.AbsSavedState;
import android.widget.LinearLayout;

public class TextInputLayout extends LinearLayout {
    public TextInputLayout(Context context) {
        super(context);
    }

    public static class SavedState extends AbsSavedState {
        public CharSequence error;
        public boolean isPasswordToggledVisible;

        public SavedState(Parcel source, ClassLoader loader) {
            super(source, loader);
            error = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source);
            isPasswordToggledVisible = source.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            TextUtils.writeToParcel(error, dest, flags);
            dest.writeInt(isPasswordToggledVisible ? 1 : 0);
        }
    }
}

/*
 * Builds a fragment whose whole view is a single masked text field, created in onCreateView, and
 * reads its text back through getPassword.
 */
package com.normezo.watch.companion.wifi;

import android.app.Fragment;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * The password field of a WEP or WPA network.
 */
public class WifiPasswordInputFragment extends Fragment {
    public EditText passwordInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        passwordInput = new EditText(getActivity());
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return passwordInput;
    }

    public String getPassword() {
        // Returns an empty string until onCreateView has created the field, so a caller may ask
        // before the view exists.
        return passwordInput == null ? "" : passwordInput.getText().toString();
    }
}

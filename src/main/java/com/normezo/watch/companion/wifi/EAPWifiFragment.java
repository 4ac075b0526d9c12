/*
 * Builds its form in code: two spinners and three text fields stacked vertically. The echo back to
 * onTypeSelected or onVerifyTypeSelected moves a spinner only when it shows a different position,
 * which keeps the round trip with the activity from looping. The getters return the fields' text,
 * or empty strings before the view exists.
 */
package com.normezo.watch.companion.wifi;

import android.app.Fragment;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.normezo.watch.wifi.WifiTypeInfo;

/**
 * The fields of an 802.1x EAP network: EAP method, phase-2 verification, identity, anonymous
 * identity and password. Choices go to AddWifiActivity.setEAPType / setVerifyType, which hand
 * them back through onTypeSelected / onVerifyTypeSelected.
 */
public class EAPWifiFragment extends Fragment {
    /**
     * Public and null until onCreateView runs; the callbacks and getters check for that.
     */
    public Spinner eapSpinner;
    public Spinner verifySpinner;
    public EditText identityInput;
    public EditText anonymousInput;
    public EditText passwordInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // Casts the host to AddWifiActivity; positions index WifiTypeInfo.Eap.strings.
        eapSpinner = spinner(WifiTypeInfo.Eap.strings, position -> ((AddWifiActivity) getActivity()).setEAPType(position));
        // Positions here index WifiTypeInfo.Phase2.strings.
        verifySpinner = spinner(WifiTypeInfo.Phase2.strings, position -> ((AddWifiActivity) getActivity()).setVerifyType(position));
        identityInput = new EditText(getActivity());
        anonymousInput = new EditText(getActivity());
        passwordInput = new EditText(getActivity());
        // Masks the typed password.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(eapSpinner);
        root.addView(verifySpinner);
        root.addView(identityInput);
        root.addView(anonymousInput);
        root.addView(passwordInput);
        return root;
    }

    /**
     * Lets spinner() send the position to a different activity method for each spinner.
     */
    private interface Selection {
        void onSelected(int position);
    }

    private Spinner spinner(String[] items, Selection selection) {
        Spinner spinner = new Spinner(getActivity());
        spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, items));
        // A spinner also reports its initial selection after layout, so the activity hears
        // position 0 without the user tapping.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selection.onSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return spinner;
    }

    public void onTypeSelected(int eapType) {
        // Only a different position moves the spinner. That move raises a selection which goes
        // back to the activity with the same value, and this check then stops the loop.
        if (eapSpinner != null && eapSpinner.getSelectedItemPosition() != eapType) {
            eapSpinner.setSelection(eapType);
        }
    }

    public void onVerifyTypeSelected(int verifyType) {
        // Same guard as onTypeSelected, for the phase-2 spinner.
        if (verifySpinner != null && verifySpinner.getSelectedItemPosition() != verifyType) {
            verifySpinner.setSelection(verifyType);
        }
    }

    public String getIdentity() {
        // Returns an empty string, never null, when the form has not been built.
        return identityInput == null ? "" : identityInput.getText().toString();
    }

    public String getAnonymousIdentity() {
        return anonymousInput == null ? "" : anonymousInput.getText().toString();
    }

    public String getPassword() {
        return passwordInput == null ? "" : passwordInput.getText().toString();
    }
}

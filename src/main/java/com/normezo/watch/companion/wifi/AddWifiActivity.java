/*
 * Screen where the user enters a Wi-Fi SSID and picks its security type. setEncodeType decides
 * what appears in wifi_type_container. NONE and UNKNOWN hide it, WEP and WPA show a password input
 * fragment, and EAP shows an EAPWifiFragment. EAP method and verify-type choices reach that
 * fragment only while it is the current one. Back, or cancel, sends a cancel command through
 * OtaTransportCmd when it is connected and then closes the screen. An "ssid_value" extra locks the
 * SSID field and forces EAP.
 */
package com.normezo.watch.companion.wifi;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.otaphone.service.OtaTransportCmd;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.util.DeviceCompatibility;

import unnamed.BackArrowClickListener;
import unnamed.CancelClickListener;
import unnamed.CommitClickListener;
import unnamed.EncodeTypeClickListener;

/**
 * @describe 连接wifi热点的界面。
 */
public class AddWifiActivity extends Activity {
    /**
     * Security types accepted by setEncodeType; UNKNOWN (-1) is the starting value of encodeType
     * and hides the settings area.
     */
    public static final int NONE = 0;
    public static final int WEP = 1;
    public static final int WPA = 2;
    public static final int EAP = 3;
    public int encodeType = UNKNOWN;

    /**
     * EAP methods passed through setEAPType to EAPWifiFragment; eapType stays EAP_TYPE_NONE until
     * one is chosen while that fragment is shown.
     */
    public static final int EAP_TYPE_PEAP = 0;
    public static final int EAP_TYPE_TLS = 1;
    public static final int EAP_TYPE_TTLS = 2;
    public static final int EAP_TYPE_PWD = 3;
    public static final int EAP_TYPE_SIM = 4;
    public static final int EAP_TYPE_AKA = 5;

    public static final int EAP_TYPE_NONE = -1;
    public int eapType = EAP_TYPE_NONE;
    /**
     * Inner verification types passed through setVerifyType; verifyType starts at VERIFY_TYPE_NONE
     * (0).
     */
    public static final int VERIFY_TYPE_NONE = 0;
    public static final int VERIFY_TYPE_PAP = 1;
    public static final int VERIFY_TYPE_MSCHAP = 2;
    public static final int VERIFY_TYPE_MSCHAPV2 = 3;
    public static final int VERIFY_TYPE_GTC = 4;

    public static final int UNKNOWN = -1;
    public int verifyType = VERIFY_TYPE_NONE;

    public EditText ssidEditText;

    public Handler handler = new WifiMessageHandler(this);
    /**
     * Kept so setEncodeType can dismiss the picker once a type is chosen.
     */
    public AlertDialogFragment encodeDialog;
    public OtaTransportCmd otaTransportCmd;
    /**
     * Fragment now in wifi_type_container, or null for NONE and UNKNOWN; setEAPType and
     * setVerifyType act only when it is an EAPWifiFragment.
     */
    public Fragment encodeFragment;
    public boolean autoConnect = true;

    public Context context;

    public final void hideKeyboard() {
        // Hides the soft keyboard from the focused view's window, and only when the input method
        // reports itself active.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public final void cancelAddWifi() {
        //取消连接wifi.
        if (otaTransportCmd == null) {
            otaTransportCmd = OtaTransportCmd.getInstance(context);
        }
        if (otaTransportCmd.isConnected()) {
            otaTransportCmd.cmdCancelWifiAdd();
        }
        finish();
    }

    public final void showEncodeTypeDialog() {
        // The dialog wraps EncodeTypeSettingFragment with a single cancel button.
        encodeDialog = AlertDialogFragment.newInstance(AlertDialogFragment.STYLE_CONTENT_WITH_SINGLE_BUTTON);
        FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
        EncodeTypeSettingFragment encodeTypeSettingFragment = new EncodeTypeSettingFragment();
        encodeDialog.setContent(encodeTypeSettingFragment);
        encodeDialog.setNeutral(this.getString(R.string.btn_cancel), new CancelClickListener(this));
        encodeDialog.show(fragmentTransaction, "Encode setting");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_add_wifi);
        // Set before OtaTransportCmd.getInstance, which receives it.
        context = this;
        //设置顶部状态栏
        DeviceCompatibility.setStatusBarDarkMode(this, true);
        ((CompanionApplication) this.getApplication()).setWifiActivity(this);
        otaTransportCmd = OtaTransportCmd.getInstance(context);
        // Null when the caller supplies no SSID, which leaves the field editable and the type
        // UNKNOWN.
        String ssid = this.getIntent().getStringExtra("ssid_value");
        ActionbarLayout actionbarLayout = this.findViewById(R.id.actionbar);
        actionbarLayout.setTitleText(this.getString(R.string.add_wifi));
        actionbarLayout.setBackArrowClickListener(new BackArrowClickListener(this));
        this.findViewById(R.id.image_commit).setOnClickListener(
                new CommitClickListener(this));

        ssidEditText = this.findViewById(R.id.wifi_name_edit_box);
        this.findViewById(R.id.set_encode_type).setOnClickListener(new EncodeTypeClickListener(this));

        if (ssid != null) {
            //已经设置过SSID,不允许再修改.
            setEncodeType(EAP);
            ssidEditText.setText(ssid);
            ssidEditText.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropped on destroy; cancelAddWifi fetches it again if needed.
        otaTransportCmd = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press event cancels and is consumed; repeated key events and other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            cancelAddWifi();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    public void setEncodeType(int encodeType) {
        TextView encodeTextView = this.findViewById(R.id.encode_type_result);
        View wifiTypeContainer = this.findViewById(R.id.wifi_type_container);
        WifiPasswordInputFragment wifiPasswordInputFragment;
        // Each case stores the type, sets its label and swaps the container content; WEP and WPA
        // each get a fresh WifiPasswordInputFragment. UNKNOWN leaves the label text unchanged, and
        // a value outside the cases changes nothing but still dismisses the dialog.
        switch (encodeType) {
            case UNKNOWN:
                this.encodeType = UNKNOWN;
                encodeFragment = null;
                wifiTypeContainer.setVisibility(View.GONE);
                break;
            case NONE:
                this.encodeType = NONE;
                encodeTextView.setText(this.getString(R.string.encode_type_none));
                encodeFragment = null;
                wifiTypeContainer.setVisibility(View.GONE);
                break;

            case WEP:
                this.encodeType = WEP;
                encodeTextView.setText(this.getString(R.string.encode_type_wep));
                wifiTypeContainer.setVisibility(View.VISIBLE);
                wifiPasswordInputFragment = new WifiPasswordInputFragment();
                this.getFragmentManager().beginTransaction().
                        replace(R.id.wifi_type_container, wifiPasswordInputFragment).commit();
                encodeFragment = wifiPasswordInputFragment;
                break;

            case WPA:
                this.encodeType = WPA;
                encodeTextView.setText(this.getString(R.string.encode_type_wpa));
                wifiTypeContainer.setVisibility(View.VISIBLE);
                wifiPasswordInputFragment = new WifiPasswordInputFragment();
                this.getFragmentManager().beginTransaction().
                        replace(R.id.wifi_type_container, wifiPasswordInputFragment).commit();
                encodeFragment = wifiPasswordInputFragment;
                break;
            case EAP:
                this.encodeType = EAP;
                encodeTextView.setText(this.getString(R.string.encode_type_eap));
                wifiTypeContainer.setVisibility(View.VISIBLE);
                EAPWifiFragment eapWifiFragment = new EAPWifiFragment();
                this.getFragmentManager().beginTransaction().
                        replace(R.id.wifi_type_container, eapWifiFragment).commit();
                encodeFragment = eapWifiFragment;
                break;
        }

        if (encodeDialog != null) {
            // Dismissing while allowing state loss does not throw when called after the activity
            // state has been saved.
            encodeDialog.dismissAllowingStateLoss();
        }
    }

    public void setEAPType(int eapType) {
        if (encodeFragment instanceof EAPWifiFragment) {
            EAPWifiFragment wifiFragment = (EAPWifiFragment) encodeFragment;
            // The fragment is told before the field is stored; when the EAP fragment is not shown,
            // the choice is ignored entirely.
            wifiFragment.onTypeSelected(eapType);
            this.eapType = eapType;
        }
    }

    public void setVerifyType(int verifyType) {
        if (encodeFragment instanceof EAPWifiFragment) {
            EAPWifiFragment wifiFragment = (EAPWifiFragment) encodeFragment;
            wifiFragment.onVerifyTypeSelected(verifyType);
            this.verifyType = verifyType;
        }
    }
}

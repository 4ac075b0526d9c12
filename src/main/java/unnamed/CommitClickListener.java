/*
 * Builds a WifiTypeInfo from AddWifiActivity's fields and from the encode fragment it shows, then
 * checks it. If the checks pass, it sends the info through OtaTransportCmd.cmdAddWifi and then
 * finishes the activity.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

import com.normezo.watch.companion.otaphone.service.OtaTransportCmd;
import com.normezo.watch.companion.wifi.AddWifiActivity;
import com.normezo.watch.companion.wifi.EAPWifiFragment;
import com.normezo.watch.companion.wifi.WifiPasswordInputFragment;
import com.normezo.watch.wifi.WifiTypeInfo;

/**
 * Sends the network the user set up to the watch and closes the screen. Nothing is sent without
 * a name and an encode type, or without a password where the type needs one.
 */
public class CommitClickListener implements View.OnClickListener {
    private final AddWifiActivity activity;

    public CommitClickListener(AddWifiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        WifiTypeInfo info = new WifiTypeInfo();
        info.ssid = activity.ssidEditText.getText().toString();
        info.ssidType = activity.encodeType;
        // Which fields are copied depends on the fragment. A password fragment gives only a
        // password, and an EAP fragment adds the EAP and phase-2 types and both identities. Any
        // other fragment leaves the password unset.
        if (activity.encodeFragment instanceof WifiPasswordInputFragment) {
            info.password = ((WifiPasswordInputFragment) activity.encodeFragment).getPassword();
        } else if (activity.encodeFragment instanceof EAPWifiFragment) {
            EAPWifiFragment eap = (EAPWifiFragment) activity.encodeFragment;
            info.eapType = activity.eapType;
            info.phase2Type = activity.verifyType;
            info.id = eap.getIdentity();
            info.anonymousId = eap.getAnonymousIdentity();
            info.password = eap.getPassword();
        }
        // Returns without sending or closing, and the activity stays open. For example, an EAP
        // entry with an identity but an empty password is refused, while type NONE with no
        // password passes.
        if (TextUtils.isEmpty(info.ssid) || info.ssidType == AddWifiActivity.UNKNOWN
                || (info.ssidType != AddWifiActivity.NONE && TextUtils.isEmpty(info.password))) {
            return;
        }
        if (activity.getCurrentFocus() != null) {
            activity.hideKeyboard();
        }
        // The command object is created on the first send and kept on the activity for later
        // sends.
        if (activity.otaTransportCmd == null) {
            activity.otaTransportCmd = OtaTransportCmd.getInstance(activity);
        }
        activity.otaTransportCmd.cmdAddWifi(info);
        // Finishing comes after cmdAddWifi, so the screen closes only once the command has been
        // handed over.
        activity.finish();
    }
}

/*
 * Builds a vertical list of text rows, one for each encode type from AddWifiActivity.NONE to
 * AddWifiActivity.EAP. Each row is labelled from NAMES and passes its type value to the activity
 * when tapped.
 */
package com.normezo.watch.companion.wifi;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normezo.watch.hmwatchmanager.R;

/**
 * The encode-type dialog's content: none, WEP, WPA or EAP, handed to AddWifiActivity.setEncodeType.
 */
public class EncodeTypeSettingFragment extends Fragment {
    /**
     * Indexed directly by the type value, so NONE through EAP must lie between 0 and 3 and follow
     * this order.
     */
    private static final int[] NAMES = {R.string.encode_type_none, R.string.encode_type_wep,
            R.string.encode_type_wpa, R.string.encode_type_eap};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        for (int type = AddWifiActivity.NONE; type <= AddWifiActivity.EAP; type++) {
            TextView item = new TextView(getActivity());
            item.setText(NAMES[type]);
            // A final copy for the lambda to capture, because the loop variable keeps changing.
            final int chosen = type;
            item.setOnClickListener(v -> ((AddWifiActivity) getActivity()).setEncodeType(chosen));
            list.addView(item);
        }
        return list;
    }
}

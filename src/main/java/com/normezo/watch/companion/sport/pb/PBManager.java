/*
 * Reads the stored personal-best JSON and returns the entries the watch may receive, leaving out
 * any entry whose track id matches the unconfirmed id of its unit.
 */
package com.normezo.watch.companion.sport.pb;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normezo.watch.util.Box;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's personal bests, kept as a JSON list in Box (PersonalBestInfo). A best the user has
 * not confirmed yet (its track id is the unconfirmed one of its unit) stays on the phone.
 */
public class PBManager {
    /**
     * The shared instance, which get also returns.
     */
    public static final PBManager manager = new PBManager();

    public static class PB {
        public int type;
        public long trackId;
        public double value;
        public boolean imperial;
    }

    public static PBManager get() {
        return manager;
    }

    public List<PB> getAllConfirmedPBToWatch(Context context) {
        String json = Box.getPersonalBestInfo();
        // A missing or empty string, or JSON that parses to null, gives an empty list.
        List<PB> pbs = TextUtils.isEmpty(json) ? null : new Gson().<List<PB>>fromJson(json, new TypeToken<List<PB>>() {
        }.getType());
        List<PB> confirmed = new ArrayList<>();
        if (pbs == null) {
            return confirmed;
        }
        long metric = Box.getPBMetricUnconfirmedTrackId();
        long imperial = Box.getPBImperialUnconfirmedTrackId();
        for (PB pb : pbs) {
            // Each best is compared with the unconfirmed id of its own unit. For example, an
            // imperial best with track id 42 is dropped only when the imperial unconfirmed id is
            // 42, whatever the metric one is.
            if (pb.trackId != (pb.imperial ? imperial : metric)) {
                confirmed.add(pb);
            }
        }
        return confirmed;
    }
}

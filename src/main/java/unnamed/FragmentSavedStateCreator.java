/*
 * Rebuilds Fragment.SavedState from a parcel for the Parcelable framework: the overload with a
 * loader forwards that ClassLoader, the plain one passes null, and newArray allocates typed
 * arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

public final class FragmentSavedStateCreator implements Parcelable.ClassLoaderCreator<Fragment.SavedState> {
    @Override
    public Fragment.SavedState createFromParcel(Parcel in) {
        return new Fragment.SavedState(in, null);
    }

    @Override
    public Fragment.SavedState createFromParcel(Parcel in, ClassLoader loader) {
        return new Fragment.SavedState(in, loader);
    }

    @Override
    public Fragment.SavedState[] newArray(int size) {
        return new Fragment.SavedState[size];
    }
}

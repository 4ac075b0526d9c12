/*
 * Parcelable creator that rebuilds TextInputLayout.SavedState from a Parcel, passing a null class
 * loader in the one-argument form and the caller's loader in the other.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.material.textfield.TextInputLayout.SavedState;

public final class TextInputSavedStateCreator implements Parcelable.ClassLoaderCreator<SavedState>
{
    @Override
    public SavedState createFromParcel(Parcel parcel) {
        return new SavedState(parcel, null);
    }

    @Override
    public SavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
        return new SavedState(parcel, classLoader);
    }

    @Override
    public SavedState[] newArray(int size) {
        return new SavedState[size];
    }
}

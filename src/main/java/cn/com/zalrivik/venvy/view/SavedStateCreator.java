/*
 * Rebuilds CirclePageIndicator.SavedState from a Parcel through its Parcel constructor, and
 * allocates arrays of the requested size for unparceling.
 */
package cn.com.zalrivik.venvy.view;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<CirclePageIndicator.SavedState> {
    @Override
    public final CirclePageIndicator.SavedState createFromParcel(Parcel source) {
        return new CirclePageIndicator.SavedState(source);
    }

    @Override
    public final CirclePageIndicator.SavedState[] newArray(int size) {
        return new CirclePageIndicator.SavedState[size];
    }
}

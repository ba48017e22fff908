/*
 * A parcelable record of one category choice (a subtype id, a display name and a sort index),
 * which lets a list of choices travel inside a Bundle, as the filter dialog's "CATEGORY_FILTERS"
 * argument does.
 */
package com.bridania.master.lineup;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryFilter implements Parcelable {
    public long subtypeId;
    public String name;
    public int sortIndex;

    public CategoryFilter() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out as long, string, int; the parcel constructor must read them back in this
        // same order, or every field after the first mismatch is misread.
        dest.writeLong(subtypeId);
        dest.writeString(name);
        dest.writeInt(sortIndex);
    }

    public static final Creator<CategoryFilter> CREATOR = new Creator<CategoryFilter>() {
        @Override
        public CategoryFilter createFromParcel(Parcel in) {
            return new CategoryFilter(in);
        }

        @Override
        public CategoryFilter[] newArray(int size) {
            return new CategoryFilter[size];
        }
    };

    /**
     * Reached only through CREATOR, which rebuilds an entry from a parcel written by
     * writeToParcel.
     */
    private CategoryFilter(Parcel in) {
        subtypeId = in.readLong();
        name = in.readString();
        sortIndex = in.readInt();
    }
}

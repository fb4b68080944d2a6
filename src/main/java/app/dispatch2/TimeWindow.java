/*
 * Carries a count together with a start and an end time, and writes them into a framed Android
 * Parcel. startTime goes out as field 1 (8 bytes), count as field 2 (4 bytes) and endTime as field
 * 3 (8 bytes).
 */
package app.dispatch2;

import android.os.Parcel;
import android.os.Parcelable;

public final class TimeWindow extends parcelbase.BaseParcelable {
    public static final Parcelable.Creator<TimeWindow> CREATOR = new creators.IndexedCreator(18);
    public final long startTime;
    public final int count;
    public final long endTime;

    /**
     * The constructor takes count first, although count is written second.
     */
    public TimeWindow(int count, long startTime, long endTime) {
        this.startTime = startTime;
        this.count = count;
        this.endTime = endTime;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel dest, int flags) {
        int start = parcelio.ParcelWriter.beginObject(dest, 20293);
        parcelio.ParcelWriter.writeFieldHeader(dest, 1, 8);
        dest.writeLong(this.startTime);
        parcelio.ParcelWriter.writeFieldHeader(dest, 2, 4);
        dest.writeInt(this.count);
        parcelio.ParcelWriter.writeFieldHeader(dest, 3, 8);
        dest.writeLong(this.endTime);
        parcelio.ParcelWriter.endObject(dest, start);
    }
}

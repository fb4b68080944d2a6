/*
 * Holds a property's name, origin, value, timing fields and active flag together with three
 * EventRecords, and writes them to an Android Parcel as one framed object. The fields carry ids 2
 * through 12 in order. Instances are read back through the shared IndexedCreator. The copy
 * constructor makes a shallow copy, so the source and the copy share the same PropertyValue and
 * EventRecord objects.
 */
package app.dispatch2;

import android.os.Parcel;
import android.os.Parcelable;

public final class PropertyRecord extends parcelbase.BaseParcelable {
    /**
     * Parcels are turned back into instances by IndexedCreator under index 19; TimeWindow in this
     * package uses 18.
     */
    public static final Parcelable.Creator<PropertyRecord> CREATOR = new creators.IndexedCreator(19);
    public String name;
    public String origin;
    public PropertyValue value;
    public long creationTime;
    public boolean active;
    public String triggerEventName;
    public final EventRecord timeToLive;
    public long triggerTimeout;
    public EventRecord expiredEvent;
    public final long createdTime;
    public final EventRecord triggeredEvent;

    public PropertyRecord(String name, String origin, PropertyValue value, long creationTime, boolean active, String triggerEventName, EventRecord timeToLive, long triggerTimeout, EventRecord expiredEvent, long createdTime, EventRecord triggeredEvent) {
        this.name = name;
        this.origin = origin;
        this.value = value;
        this.creationTime = creationTime;
        this.active = active;
        this.triggerEventName = triggerEventName;
        this.timeToLive = timeToLive;
        this.triggerTimeout = triggerTimeout;
        this.expiredEvent = expiredEvent;
        this.createdTime = createdTime;
        this.triggeredEvent = triggeredEvent;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel dest, int flags) {
        // beginObject returns the start position that endObject takes to close the frame, so every
        // field must be written between these two calls.
        int start = parcelio.ParcelWriter.beginObject(dest, 20293);
        parcelio.ParcelWriter.writeString(dest, 2, this.name);
        parcelio.ParcelWriter.writeString(dest, 3, this.origin);
        parcelio.ParcelWriter.writeParcelable(dest, 4, this.value, flags);
        long creationTime = this.creationTime;
        // Primitive fields are written as a header with the field id and the size of the value
        // that follows, 8 bytes for a long, then the raw value.
        parcelio.ParcelWriter.writeFieldHeader(dest, 5, 8);
        dest.writeLong(creationTime);
        boolean active = this.active;
        // The boolean goes out as a 4-byte int, 1 for true and 0 for false.
        parcelio.ParcelWriter.writeFieldHeader(dest, 6, 4);
        dest.writeInt(active ? 1 : 0);
        parcelio.ParcelWriter.writeString(dest, 7, this.triggerEventName);
        parcelio.ParcelWriter.writeParcelable(dest, 8, this.timeToLive, flags);
        long triggerTimeout = this.triggerTimeout;
        parcelio.ParcelWriter.writeFieldHeader(dest, 9, 8);
        dest.writeLong(triggerTimeout);
        parcelio.ParcelWriter.writeParcelable(dest, 10, this.expiredEvent, flags);
        parcelio.ParcelWriter.writeFieldHeader(dest, 11, 8);
        dest.writeLong(this.createdTime);
        // Parcelable fields are written with writeParcelable, which receives the same flags as
        // this call.
        parcelio.ParcelWriter.writeParcelable(dest, 12, this.triggeredEvent, flags);
        parcelio.ParcelWriter.endObject(dest, start);
    }

    public PropertyRecord(PropertyRecord propertyRecord) {
        // A null source is rejected before any field is read; each of the eleven fields is then
        // copied by reference.
        validation.Validator.checkNotNull(propertyRecord);
        this.name = propertyRecord.name;
        this.origin = propertyRecord.origin;
        this.value = propertyRecord.value;
        this.creationTime = propertyRecord.creationTime;
        this.active = propertyRecord.active;
        this.triggerEventName = propertyRecord.triggerEventName;
        this.timeToLive = propertyRecord.timeToLive;
        this.triggerTimeout = propertyRecord.triggerTimeout;
        this.expiredEvent = propertyRecord.expiredEvent;
        this.createdTime = propertyRecord.createdTime;
        this.triggeredEvent = propertyRecord.triggeredEvent;
    }
}

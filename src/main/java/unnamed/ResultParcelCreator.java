/*
 * Rebuilds a parcelable result from a parcel written as a header followed by tagged fields.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ResultParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        Bundle bundle = null;
        ResultItem[] items = null;
        ResultStatus status = null;
        int value = 0;
        // Reads until the end position given by the header. Field ids 1 to 4 fill the bundle, the
        // item array, the integer and the status. Any other id is skipped, so newer writers can
        // add fields.
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The low 16 bits of the header hold the field id.
            char fieldId = (char) header;
            if (fieldId == 1) {
                bundle = ParcelReader.readBundle(parcel, header);
            } else if (fieldId != 2) {
                if (fieldId != 3) {
                    if (fieldId != 4) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        status = ParcelReader.readParcelable(parcel, header, ResultStatus.CREATOR);
                    }
                } else {
                    value = ParcelReader.readInt(parcel, header);
                }
            } else {
                items = ParcelReader.readTypedArray(parcel, header, ResultItem.CREATOR);
            }
        }
        ParcelReader.finishHeader(parcel, end);
        // A field missing from the parcel keeps its initial value: null for the bundle, items and
        // status, and 0 for the integer.
        return new ParcelableResult(bundle, items, value, status);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ParcelableResult[size];
    }
}

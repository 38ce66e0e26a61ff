/*
 * Round-trips parcelable types through Android Parcels under Robolectric: the settings and items
 * types through their own CREATORs, and a service request and a user property through
 * ParcelCreator's static writers and its numbered reader. The last test builds a tagged
 * safe-parcel object by hand to show that the reader skips a field number it does not know and
 * leaves the other fields at their defaults.
 */
package app.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.MethodInvocation;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;
import java.util.Collections;

import measurement.UserProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParcelCreatorTest {
    /**
     * Writing leaves the position at the end of the data; moving it back to 0 lets the reader
     * start at the first field.
     */
    private static Parcel rewound(Parcel parcel) {
        parcel.setDataPosition(0);
        return parcel;
    }

    /**
     * Invocations are compared by the bytes each one writes, so two of them match only when every
     * serialized field matches.
     */
    private static byte[] written(MethodInvocation invocation) {
        Parcel parcel = Parcel.obtain();
        invocation.writeToParcel(parcel, 0);
        return parcel.marshall();
    }

    @Test
    public void settingsAndItemsRoundTripThroughTheirCreators() {
        Parcel parcel = Parcel.obtain();
        // The five constructor values come back field by field: version 3, the two flags, then the
        // two batch numbers 7 and 1.
        new ParcelableSettings(3, true, false, 7, 1).writeToParcel(parcel, 0);
        ParcelableSettings settings = ParcelableSettings.CREATOR.createFromParcel(rewound(parcel));
        assertEquals(3, settings.version);
        assertTrue(settings.methodInvocationTelemetryEnabled);
        assertFalse(settings.methodTimingTelemetryEnabled);
        assertEquals(7, settings.batchPeriodMillis);
        assertEquals(1, settings.maxMethodInvocationsInBatch);

        parcel = Parcel.obtain();
        // The items type carries a list of invocations; after the trip, its one element is checked
        // by its serialized bytes.
        ArrayList<MethodInvocation> methodInvocations = new ArrayList<>(Collections.singletonList(new MethodInvocation(1, 2, 3, 4L, 5L, "label", null, 8, 9)));
        new ParcelableItems(42, methodInvocations).writeToParcel(parcel, 0);
        ParcelableItems back = ParcelableItems.CREATOR.createFromParcel(rewound(parcel));
        assertEquals(42, back.version);
        MethodInvocation info = (MethodInvocation) back.methodInvocations.get(0);
        assertArrayEquals(written(methodInvocations.get(0)), written(info));
        // newArray must return an array of the item type itself, as the Parcelable.Creator
        // contract requires.
        assertEquals(ParcelableItems[].class, ParcelableItems.CREATOR.newArray(1).getClass());
    }

    @Test
    public void writersMatchTheirReaders() {
        Parcel parcel = Parcel.obtain();
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        Feature[] features = {new Feature("sign_in", 2L)};
        // The request carries scopes, an extras Bundle, features and a session id, and each is
        // checked after reading, so nested objects and arrays must survive the trip.
        ParcelCreator.writeServiceRequest(new GetServiceRequest(6, 12451000, 35, "pl.beltavia.petmonitor", null, new Scope[]{new Scope("email")}, extras, null, features, GetServiceRequest.DEFAULT_FEATURES, true, 3, false, "s1"), parcel, 0);
        // The number given to ParcelCreator selects what it builds; here 7 yields a
        // GetServiceRequest.
        GetServiceRequest request = (GetServiceRequest) new ParcelCreator(7).createFromParcel(rewound(parcel));
        assertEquals("pl.beltavia.petmonitor", request.packageName);
        assertEquals("email", request.scopes[0].getScopeUri());
        assertEquals("v", request.extras.getString("k"));
        assertEquals("sign_in", request.features[0].getName());
        assertTrue(request.autoSignIn);
        assertEquals("s1", request.sessionId);

        parcel = Parcel.obtain();
        // Read back with 16, the null long value stays null, the double 2.5 survives, and 99
        // returns as time.
        ParcelCreator.writeUserProperty(new UserProperty(1, "sessions", 99L, null, null, "batchPeriodMillis", "app", 2.5), parcel);
        UserProperty userProperty = (UserProperty) new ParcelCreator(16).createFromParcel(rewound(parcel));
        assertNull(userProperty.longValue);
        assertEquals(2.5, userProperty.doubleValue, 0);
        assertEquals(99L, userProperty.time);
    }

    @Test
    public void skipsUnknownFieldsAndKeepsDefaults() {
        Parcel parcel = Parcel.obtain();
        // beginObjectHeader reserves room for the object's size, and finishObjectHeader fills it
        // in, so the reader knows where the object ends.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 5);
        // The reader does not know field 99, so it must skip the field by its recorded size rather
        // than fail.
        SafeParcelWriter.writeString(parcel, 99, "from a newer writer", false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        MethodInvocation info = (MethodInvocation) new ParcelCreator(1).createFromParcel(rewound(parcel));
        // Only field 1 was written, so every other field keeps its default: zeros, nulls, and -1
        // for the last.
        assertArrayEquals(written(new MethodInvocation(5, 0, 0, 0L, 0L, null, null, 0, -1)), written(info));
    }
}

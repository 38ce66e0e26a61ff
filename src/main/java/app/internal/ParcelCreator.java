/*
 * Turns Parcel bytes back into objects through one Parcelable.Creator, where the int given to the
 * constructor picks the target class. Values 0 to 28 each select one class, and any other value
 * builds a BundleHolder. Types 0 to 21 and the fallback use the tagged SafeParcel layout: an
 * object header that gives an end position, then numbered fields in any order up to that end, with
 * unknown fields skipped and a check at the finish. Types 22 to 28 instead hand the parcel to a
 * constructor, an existing CREATOR or a fixed series of plain reads. Three static writers produce
 * the tagged form for GetServiceRequest, Event and UserProperty, and their field numbers must stay
 * equal to those read by cases 7, 15 and 16. newArray must map each type to the same class that
 * createFromParcel returns for it.
 */
package app.internal;

import android.accounts.Account;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.MethodInvocation;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointForward;

import java.util.ArrayList;

import com.google.android.gms.common.Feature;
import common.CertificateQuery;
import common.CertificateQueryCallback;
import common.CertificateQueryResult;
import common.ConnectionResult;
import data.BundleHolder;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.material.timepicker.TimeModel;
import com.google.android.play.core.review.ReviewInfo;
import measurement.AppMetadata;
import measurement.ConditionalUserProperty;
import measurement.Event;
import measurement.EventParams;
import measurement.UserProperty;
import signin.GrantedScopes;
import signin.SignInRequest;
import signin.SignInResponse;
import signin.SignInResult;
import state.ParcelableState;
import util.SafeParcelFields;
import widget.SavedState;

/**
 * Shared creator; the type passed to the constructor selects which parcelable it builds.
 */
public final class ParcelCreator implements android.os.Parcelable.Creator {
    /**
     * Selects the branch taken by both createFromParcel and newArray. It is set once in the
     * constructor and never changed, so one instance always builds one kind of object. Values 0 to
     * 28 each name a class; any other int, negative ones included, falls to the default branch and
     * produces a BundleHolder.
     */
    public final int type;

    /**
     * No range check is made here, so an out-of-range type only shows up later, when it yields a
     * BundleHolder.
     */
    public ParcelCreator(int type) {
        this.type = type;
    }

    /**
     * Writes a GetServiceRequest in the tagged form that case 7 of createFromParcel reads back.
     * beginObjectHeader reserves the header and returns its position, and finishObjectHeader fills
     * in the object's byte length once all fields are written, so every field write must sit
     * between the two calls. Field 9 is never written, and the reader has no case for it. flags is
     * only forwarded to the nested parcelable and typed-array writes.
     */
    public static void writeServiceRequest(GetServiceRequest req, android.os.Parcel output, int flags) {
        int pos = SafeParcelWriter.beginObjectHeader(output);
        // Field numbers here must equal the case labels in case 7. The reader dispatches by
        // number, not by position, so the order of these writes does not affect reading, but a
        // changed number does.
        SafeParcelWriter.writeInt(output, 1, req.protocol);
        SafeParcelWriter.writeInt(output, 2, req.clientVersion);
        SafeParcelWriter.writeInt(output, 3, req.apiLevel);
        // The false argument leaves a null packageName out instead of writing an explicit null, so
        // the reader keeps its own default of null.
        SafeParcelWriter.writeString(output, 4, req.packageName, false);
        SafeParcelWriter.writeIBinder(output, 5, req.callback, false);
        // A null scopes array is left out, and the reader then falls back to
        // GetServiceRequest.DEFAULT_SCOPES rather than null. The same holds for extras, which
        // comes back as a new empty Bundle, and for both feature arrays, which come back as
        // DEFAULT_FEATURES.
        SafeParcelWriter.writeTypedArray(output, 6, req.scopes, flags, false);
        SafeParcelWriter.writeBundle(output, 7, req.extras, false);
        SafeParcelWriter.writeParcelable(output, 8, req.account, flags, false);
        SafeParcelWriter.writeTypedArray(output, 10, req.features, flags, false);
        SafeParcelWriter.writeTypedArray(output, 11, req.extraFeatures, flags, false);
        SafeParcelWriter.writeBoolean(output, 12, req.autoSignIn);
        SafeParcelWriter.writeInt(output, 13, req.maxResults);
        SafeParcelWriter.writeBoolean(output, 14, req.requireConsent);
        SafeParcelWriter.writeString(output, 15, req.sessionId, false);
        SafeParcelWriter.finishObjectHeader(output, pos);
    }

    /**
     * Writes an Event as fields 2 to 5, the same numbers case 15 reads; this layout has no field
     * 1. The length written as field 5 comes back as the size argument of the Event constructor.
     */
    public static void writeEvent(Event a, android.os.Parcel parcel, int flags) {
        int pos = SafeParcelWriter.beginObjectHeader(parcel);
        // A null id or mimeType is left out and reads back as null; the long in field 5 is always
        // written, even when it is 0.
        SafeParcelWriter.writeString(parcel, 2, a.id, false);
        // A null params is left out, so params stays null on the reading side; flags passes
        // through to the nested object's own writeToParcel.
        SafeParcelWriter.writeParcelable(parcel, 3, a.params, flags, false);
        SafeParcelWriter.writeString(parcel, 4, a.mimeType, false);
        SafeParcelWriter.writeLong(parcel, 5, a.length);
        SafeParcelWriter.finishObjectHeader(parcel, pos);
    }

    /**
     * Writes a UserProperty in the layout case 16 reads. Field 5, the float value, is never
     * written, so a round trip through this method always leaves floatValue null. No flags
     * parameter is needed because none of the fields written is itself a Parcelable.
     */
    public static void writeUserProperty(UserProperty m, android.os.Parcel parcel) {
        int pos = SafeParcelWriter.beginObjectHeader(parcel);
        // kind and time are always written. The string writes pass false, so a null name, unit or
        // source is dropped and reads back as null.
        SafeParcelWriter.writeInt(parcel, 1, m.kind);
        SafeParcelWriter.writeString(parcel, 2, m.name, false);
        SafeParcelWriter.writeLong(parcel, 3, m.time);
        // The two nullable boxed values are written by hand. A tag packs the payload size into its
        // upper 16 bits and the field number into its lower 16, so 0x80004 is (8 << 16) | 4. When
        // the value is null the field is omitted entirely, and the reader turns that absence back
        // into null.
        Long lval = m.longValue;
        if(lval != null) {
            // header of field 4 with an 8-byte payload
            parcel.writeInt(0x80004);
            parcel.writeLong(lval.longValue());
        }
        SafeParcelWriter.writeString(parcel, 6, m.unit, false);
        SafeParcelWriter.writeString(parcel, 7, m.source, false);
        Double dval = m.doubleValue;
        if(dval != null) {
            // header of field 8 with an 8-byte payload
            parcel.writeInt(0x80008);
            parcel.writeDouble(dval.doubleValue());
        }
        SafeParcelWriter.finishObjectHeader(parcel, pos);
    }

    /**
     * Rebuilds one object of the class chosen by type. The tagged cases share one loop:
     * validateObjectHeader reads the object header and returns the absolute end position. Each
     * pass reads a tag whose low 16 bits are the field number, the matching reader consumes
     * exactly that field's payload, and unknown numbers are skipped by their declared size, so
     * data carrying extra fields still parses. Local defaults apply to any field that never
     * appears, and a field that appears twice simply overwrites the earlier value.
     */
    @Override
    public final Object createFromParcel(android.os.Parcel in) {
        switch(this.type) {
            case 0: {
                // ParcelableItems uses two fields: field 1 is an int version and field 2 is a
                // typed list of MethodInvocation.
                int end = SafeParcelReader.validateObjectHeader(in);
                int version = 0;
                ArrayList<MethodInvocation> methodInvocations = null;

                // The loop stops at end, not at the parcel's data size, so bytes that follow this
                // object in the same parcel are left for the caller to read.
                while(in.dataPosition() < end) {
                    int tag = in.readInt();
                    // Masking keeps the field number. The upper half of the tag is the payload
                    // size, or 0xFFFF when the real size follows in the next int. For example, tag
                    // 0x00040001 is field 1 with a 4-byte payload.
                    int field = 0xFFFF & tag;
                    switch (field) {
                        case 0x0001: {
                            // SafeParcelReader.readInt takes the tag so that it can match the
                            // payload width against an int, unlike the plain Parcel reads used in
                            // cases 22 to 28.
                            version = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        case 0x0002: {
                            // readSize must run before next is taken, because for a long-form
                            // header it consumes an extra int. next is then the first byte of the
                            // payload.
                            int size = SafeParcelReader.readSize(in, tag);
                            int next = in.dataPosition();

                            // A zero-length field carries no list and maps to null, not to an
                            // empty list. The cursor is already at the field's end, so nothing
                            // needs skipping.
                            if(size == 0) {
                                methodInvocations = null;
                                break;
                            }

                            methodInvocations = in.createTypedArrayList(MethodInvocation.CREATOR);

                            // Jumping to next + size puts the cursor exactly at the end the writer
                            // declared, however many bytes createTypedArrayList itself consumed.
                            // For a 16-byte field whose payload starts at position 100, the loop
                            // resumes at 116. Without this jump, any mismatch would misalign every
                            // following tag.
                            in.setDataPosition(next + size);
                            break;
                        }
                        default: {
                            // skipUnknownField moves past the payload using the size in the tag.
                            // Without this default, any field number not listed would leave the
                            // cursor inside its payload and the next tag read would be garbage.
                            SafeParcelReader.skipUnknownField(in, tag);
                            break;
                        }
                    }
                }

                // Fails when the cursor is not exactly at end, so a field that ran past the
                // object's declared length is rejected instead of returning a partly read object.
                SafeParcelReader.ensureAtEnd(in, end);

                return new ParcelableItems(version, methodInvocations);
            }
            case 1: {
                // MethodInvocation has nine fields, read by number 1 to 9 and passed to the
                // constructor in that same order.
                int end = SafeParcelReader.validateObjectHeader(in);
                int min = 0;
                int max = 0;
                int patch = 0;
                long timeout = 0L;
                long interval = 0L;
                String label = null;
                String desc = null;
                int sub = 0;
                // weight alone starts at -1, so an object without field 9 keeps -1 rather than 0.
                // Every other number defaults to 0 and both strings default to null.
                int weight = -1;

                while(in.dataPosition() < end) {
                    int tag = in.readInt();
                    int field = 0xFFFF & tag;
                    switch (field) {
                        case 0x0001: {
                            min = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        case 0x0002: {
                            max = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        case 0x0003: {
                            patch = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        case 0x0004: {
                            timeout = SafeParcelReader.readLong(in, tag);
                            break;
                        }
                        case 0x0005: {
                            interval = SafeParcelReader.readLong(in, tag);
                            break;
                        }
                        case 0x0006: {
                            label = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        case 0x0007: {
                            desc = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        case 0x0008: {
                            sub = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        case 0x0009: {
                            weight = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(in, tag);
                            break;
                        }
                    }
                }

                SafeParcelReader.ensureAtEnd(in, end);

                return new MethodInvocation(min, max, patch, timeout, interval, label, desc, sub, weight);
            }
            case 2: {
                // ResolveAccountRequest holds an int, an Account, another int and a
                // GoogleSignInAccount, as fields 1 to 4. Each nested object is built from its own
                // CREATOR, and an absent field leaves the reference null.
                int end = SafeParcelReader.validateObjectHeader(in);
                int version = 0;
                Account account = null;
                int sessionId = 0;
                GoogleSignInAccount signInAccount = null;

                while(in.dataPosition() < end) {
                    int tag = in.readInt();
                    int field = 0xFFFF & tag;
                    switch (field) {
                        case 0x0001: {
                            version = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        case 0x0002: {
                            // createParcelable is given the tag and Account.CREATOR; its result
                            // replaces the null default only when field 2 is present.
                            account = SafeParcelFields.createParcelable(in, tag, Account.CREATOR);
                            break;
                        }
                        case 0x0003: {
                            sessionId = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        case 0x0004: {
                            signInAccount = SafeParcelFields.createParcelable(in, tag, GoogleSignInAccount.CREATOR);
                            break;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(in, tag);
                            break;
                        }
                    }
                }

                SafeParcelReader.ensureAtEnd(in, end);

                return new ResolveAccountRequest(version, account, sessionId, signInAccount);
            }
            case 3: {
                // ResolveAccountResponse carries field 2 as a binder read with readIBinder and
                // field 3 as a nested ConnectionResult. Both booleans stay false when absent.
                int end = SafeParcelReader.validateObjectHeader(in);
                ConnectionResult status = null;
                IBinder accountAccessor = null;
                boolean saveDefaultAccount = false;
                boolean fromCrossClientAuth = false;
                int version = 0;

                while(in.dataPosition() < end) {
                    int tag = in.readInt();
                    int field = 0xFFFF & tag;
                    switch (field) {
                        case 0x0001: {
                            version = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        case 0x0002: {
                            accountAccessor = SafeParcelReader.readIBinder(in, tag);
                            break;
                        }
                        case 0x0003: {
                            status = SafeParcelFields.createParcelable(in, tag, ConnectionResult.CREATOR);
                            break;
                        }
                        case 0x0004: {
                            saveDefaultAccount = SafeParcelReader.readBoolean(in, tag);
                            break;
                        }
                        case 0x0005: {
                            fromCrossClientAuth = SafeParcelReader.readBoolean(in, tag);
                            break;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(in, tag);
                            break;
                        }
                    }
                }

                SafeParcelReader.ensureAtEnd(in, end);

                // The argument order differs from field order: version (1), accountAccessor (2), status
                // (3), then the two booleans (4, 5).
                return new ResolveAccountResponse(version, accountAccessor, status, saveDefaultAccount, fromCrossClientAuth);
            }
            case 4: {
                // ParcelableSettings has five scalar fields, read by number 1 to 5 and passed in
                // that order. Anything absent stays 0 or false.
                int end = SafeParcelReader.validateObjectHeader(in);
                int version = 0;
                boolean methodInvocationTelemetryEnabled = false;
                boolean methodTimingTelemetryEnabled = false;
                int batchPeriodMillis = 0;
                int maxMethodInvocationsInBatch = 0;

                while(in.dataPosition() < end) {
                    int tag = in.readInt();
                    int field = 0xFFFF & tag;
                    switch (field) {
                        case 0x0001: {
                            version = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        case 0x0002: {
                            methodInvocationTelemetryEnabled = SafeParcelReader.readBoolean(in, tag);
                            break;
                        }
                        case 0x0003: {
                            methodTimingTelemetryEnabled = SafeParcelReader.readBoolean(in, tag);
                            break;
                        }
                        case 0x0004: {
                            batchPeriodMillis = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        case 0x0005: {
                            maxMethodInvocationsInBatch = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(in, tag);
                            break;
                        }
                    }
                }

                SafeParcelReader.ensureAtEnd(in, end);

                return new ParcelableSettings(version, methodInvocationTelemetryEnabled, methodTimingTelemetryEnabled, batchPeriodMillis, maxMethodInvocationsInBatch);
            }
            case 5: {
                // Unlike most cases here, field 1 is the Bundle and version is field 3. The
                // constructor still receives the values in field order 1 to 4.
                int end = SafeParcelReader.validateObjectHeader(in);
                int version = 0;
                Bundle extras = null;
                Feature[] features = null;
                TelemetryConfig telemetryConfig = null;

                while(in.dataPosition() < end) {
                    int tag = in.readInt();
                    int field = 0xFFFF & tag;
                    switch (field) {
                        case 0x0001: {
                            extras = SafeParcelReader.createBundle(in, tag);
                            break;
                        }
                        case 0x0002: {
                            // features stays null when field 2 is absent; unlike case 7, no
                            // default array is supplied.
                            features = SafeParcelReader.createTypedArray(in, tag, Feature.CREATOR);
                            break;
                        }
                        case 0x0003: {
                            version = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        case 0x0004: {
                            telemetryConfig = SafeParcelFields.createParcelable(in, tag, TelemetryConfig.CREATOR);
                            break;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(in, tag);
                            break;
                        }
                    }
                }

                SafeParcelReader.ensureAtEnd(in, end);

                return new ConnectionInfo(extras, features, version, telemetryConfig);
            }
            case 6: {
                // TelemetryConfig nests a ParcelableSettings as field 1, the class case 4 builds.
                // Fields 4 and 6 are int arrays that map to null when they are absent or have zero
                // size.
                int end = SafeParcelReader.validateObjectHeader(in);
                ParcelableSettings rootTelemetryConfiguration = null;
                boolean methodInvocationTelemetryEnabled = false;
                boolean methodTimingTelemetryEnabled = false;
                int[] methodInvocationMethodKeyAllowlist = null;
                int maxMethodInvocationsLogged = 0;
                int[] methodInvocationMethodKeyDisallowlist = null;

                while(in.dataPosition() < end) {
                    int tag = in.readInt();
                    int field = 0xFFFF & tag;
                    switch (field) {
                        case 0x0001: {
                            rootTelemetryConfiguration = SafeParcelFields.createParcelable(in, tag, ParcelableSettings.CREATOR);
                            break;
                        }
                        case 0x0002: {
                            methodInvocationTelemetryEnabled = SafeParcelReader.readBoolean(in, tag);
                            break;
                        }
                        case 0x0003: {
                            methodTimingTelemetryEnabled = SafeParcelReader.readBoolean(in, tag);
                            break;
                        }
                        case 0x0004: {
                            int size = SafeParcelReader.readSize(in, tag);
                            int next = in.dataPosition();

                            if(size == 0) {
                                methodInvocationMethodKeyAllowlist = null;
                                break;
                            }

                            // The size-0 rule and the jump to next + size apply here exactly as in
                            // case 0. Field 6 repeats them for the disallow list.
                            methodInvocationMethodKeyAllowlist = in.createIntArray();

                            in.setDataPosition(next + size);
                            break;
                        }
                        case 0x0005: {
                            maxMethodInvocationsLogged = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        case 0x0006: {
                            int size = SafeParcelReader.readSize(in, tag);
                            int next = in.dataPosition();

                            if(size == 0) {
                                methodInvocationMethodKeyDisallowlist = null;
                                break;
                            }

                            methodInvocationMethodKeyDisallowlist = in.createIntArray();

                            in.setDataPosition(next + size);
                            break;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(in, tag);
                            break;
                        }
                    }
                }

                SafeParcelReader.ensureAtEnd(in, end);

                return new TelemetryConfig(rootTelemetryConfiguration, methodInvocationTelemetryEnabled, methodTimingTelemetryEnabled, methodInvocationMethodKeyAllowlist, maxMethodInvocationsLogged, methodInvocationMethodKeyDisallowlist);
            }
            case 7: {
                // GetServiceRequest is the read side of writeServiceRequest. Defaults are set
                // before the loop, so fields the writer left out because they were null come back
                // as usable values instead of null.
                int end = SafeParcelReader.validateObjectHeader(in);
                Scope[] scopes = GetServiceRequest.DEFAULT_SCOPES;
                Bundle extras = new Bundle();
                Feature[] features = GetServiceRequest.DEFAULT_FEATURES;
                // extraFeatures starts as the very same array object as features, so when neither
                // field arrives both references point at DEFAULT_FEATURES. Reading field 10
                // replaces only features, and field 11 replaces only extraFeatures.
                Feature[] extraFeatures = features;
                String packageName = null;
                IBinder callback = null;
                Account account = null;
                String sessionId = null;
                int protocol = 0;
                int clientVersion = 0;
                int apiLevel = 0;
                boolean autoSignIn = false;
                int maxResults = 0;
                boolean requireConsent = false;

                while(in.dataPosition() < end) {
                    int tag = in.readInt();
                    int field = 0xFFFF & tag;
                    switch (field) {
                        case 0x0001: {
                            protocol = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        case 0x0002: {
                            clientVersion = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        case 0x0003: {
                            apiLevel = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        case 0x0004: {
                            packageName = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        case 0x0005: {
                            callback = SafeParcelReader.readIBinder(in, tag);
                            break;
                        }
                        case 0x0006: {
                            scopes = SafeParcelReader.createTypedArray(in, tag, Scope.CREATOR);
                            break;
                        }
                        case 0x0007: {
                            extras = SafeParcelReader.createBundle(in, tag);
                            break;
                        }
                        case 0x0008: {
                            account = SafeParcelFields.createParcelable(in, tag, Account.CREATOR);
                            break;
                        }
                        // Field number 9 has no case, so a field 9 from any writer goes to
                        // skipUnknownField. The numbering jumps from 8 to 10 on both the read side
                        // and the write side.
                        case 0x000A: {
                            features = SafeParcelReader.createTypedArray(in, tag, Feature.CREATOR);
                            break;
                        }
                        case 0x000B: {
                            extraFeatures = SafeParcelReader.createTypedArray(in, tag, Feature.CREATOR);
                            break;
                        }
                        case 0x000C: {
                            autoSignIn = SafeParcelReader.readBoolean(in, tag);
                            break;
                        }
                        case 0x000D: {
                            maxResults = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        case 0x000E: {
                            requireConsent = SafeParcelReader.readBoolean(in, tag);
                            break;
                        }
                        case 0x000F: {
                            sessionId = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(in, tag);
                            break;
                        }
                    }
                }

                SafeParcelReader.ensureAtEnd(in, end);
                // Constructor arguments follow ascending field order: 1 through 8, then 10 to 15.
                return new GetServiceRequest(protocol, clientVersion, apiLevel, packageName, callback, scopes, extras, account, features, extraFeatures, autoSignIn, maxResults, requireConsent, sessionId);
            }

            case 8: {
                // ConnectionResult: with no fields present, the result has code 0 and a null
                // resolution and message.
                int end = SafeParcelReader.validateObjectHeader(in);
                int version = 0;
                int code = 0;
                String message = null;
                PendingIntent resolution = null;

                while(in.dataPosition() < end) {
                    int tag = in.readInt();
                    int field = 0xFFFF & tag;
                    switch (field) {
                        case 0x0001: {
                            version = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        case 0x0002: {
                            code = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        case 0x0003: {
                            resolution = SafeParcelFields.createParcelable(in, tag, PendingIntent.CREATOR);
                            break;
                        }
                        case 0x0004: {
                            message = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(in, tag);
                            break;
                        }
                    }
                }

                SafeParcelReader.ensureAtEnd(in, end);

                // Argument order is version, code, resolution (field 3), then message (field 4).
                return new ConnectionResult(version, code, resolution, message);
            }
            case 9: {
                // Feature puts the name first and the version second. code starts at -1, so a
                // Feature parsed without field 3 reports -1 instead of 0.
                int end = SafeParcelReader.validateObjectHeader(in);
                int version = 0;
                long code = -1L;
                String name = null;

                while(in.dataPosition() < end) {
                    int tag = in.readInt();
                    int field = 0xFFFF & tag;
                    switch (field) {
                        case 0x0001: {
                            name = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        case 0x0002: {
                            version = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        case 0x0003: {
                            code = SafeParcelReader.readLong(in, tag);
                            break;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(in, tag);
                            break;
                        }
                    }
                }

                SafeParcelReader.ensureAtEnd(in, end);

                return new Feature(name, version, code);
            }
            case 10: {
                // CertificateQuery has five fields passed to the constructor in field order. The
                // booleans default to false and the string and binder default to null.
                int end = SafeParcelReader.validateObjectHeader(in);
                String name = null;
                boolean hidden = false;
                boolean visible = false;
                IBinder context = null;
                boolean sticky = false;

                while(in.dataPosition() < end) {
                    int tag = in.readInt();
                    int field = 0xFFFF & tag;
                    switch (field) {
                        case 0x0001: {
                            name = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        case 0x0002: {
                            hidden = SafeParcelReader.readBoolean(in, tag);
                            break;
                        }
                        case 0x0003: {
                            visible = SafeParcelReader.readBoolean(in, tag);
                            break;
                        }
                        case 0x0004: {
                            context = SafeParcelReader.readIBinder(in, tag);
                            break;
                        }
                        case 0x0005: {
                            sticky = SafeParcelReader.readBoolean(in, tag);
                            break;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(in, tag);
                            break;
                        }
                    }
                }

                SafeParcelReader.ensureAtEnd(in, end);

                return new CertificateQuery(name, hidden, visible, context, sticky);
            }
            case 11: {
                // CertificateQueryResult's field order is flag, id, type, code, but the
                // constructor takes type, code, id, flag, which is fields 3, 4, 2, 1.
                int end = SafeParcelReader.validateObjectHeader(in);
                String id = null;
                boolean flag = false;
                // This local type hides the creator's own type field for the rest of the block.
                // The switch has already read this.type, and any later use of the selector inside
                // this block must write this.type.
                int type = 0;
                int code = 0;

                while(in.dataPosition() < end) {
                    int tag = in.readInt();
                    int field = 0xFFFF & tag;
                    switch (field) {
                        case 0x0001: {
                            flag = SafeParcelReader.readBoolean(in, tag);
                            break;
                        }
                        case 0x0002: {
                            id = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        case 0x0003: {
                            type = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        case 0x0004: {
                            code = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(in, tag);
                            break;
                        }
                    }
                }

                SafeParcelReader.ensureAtEnd(in, end);

                return new CertificateQueryResult(type, code, id, flag);
            }
            case 12: {
                // CertificateQueryCallback holds a string key, a binder value and two booleans,
                // read as fields 1 to 4 and passed in that order.
                int end = SafeParcelReader.validateObjectHeader(in);
                String key = null;
                IBinder value = null;
                boolean init = false;
                boolean once = false;

                while(in.dataPosition() < end) {
                    int tag = in.readInt();
                    int field = 0xFFFF & tag;
                    switch (field) {
                        case 0x0001: {
                            key = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        case 0x0002: {
                            value = SafeParcelReader.readIBinder(in, tag);
                            break;
                        }
                        case 0x0003: {
                            init = SafeParcelReader.readBoolean(in, tag);
                            break;
                        }
                        case 0x0004: {
                            once = SafeParcelReader.readBoolean(in, tag);
                            break;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(in, tag);
                            break;
                        }
                    }
                }

                SafeParcelReader.ensureAtEnd(in, end);

                return new CertificateQueryCallback(key, value, init, once);
            }
            case 13: {
                // ConditionalUserProperty fields start at 2, so a field 1 from another writer is
                // skipped. Fields 4, 8, 10 and 12 are nested objects built through the
                // UserProperty and Event creators.
                int end = SafeParcelReader.validateObjectHeader(in);
                String id = null;
                String name = null;
                UserProperty userProperty = null;
                long start = 0L;
                long timeout = 0L;
                long expire = 0L;
                boolean complete = false;
                String message = null;
                Event result = null;
                Event input = null;
                Event error = null;

                while(in.dataPosition() < end) {
                    int tag = in.readInt();
                    switch (0xFFFF & tag) {
                        case 0x02: {
                            id = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        case 0x03: {
                            name = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        case 0x04: {
                            userProperty = SafeParcelFields.createParcelable(in, tag, UserProperty.CREATOR);
                            break;
                        }
                        case 0x05: {
                            start = SafeParcelReader.readLong(in, tag);
                            break;
                        }
                        case 0x06: {
                            complete = SafeParcelReader.readBoolean(in, tag);
                            break;
                        }
                        case 0x07: {
                            message = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        case 0x08: {
                            result = SafeParcelFields.createParcelable(in, tag, Event.CREATOR);
                            break;
                        }
                        case 0x09: {
                            timeout = SafeParcelReader.readLong(in, tag);
                            break;
                        }
                        case 0x0A: {
                            input = SafeParcelFields.createParcelable(in, tag, Event.CREATOR);
                            break;
                        }
                        case 0x0B: {
                            expire = SafeParcelReader.readLong(in, tag);
                            break;
                        }
                        case 0x0C: {
                            error = SafeParcelFields.createParcelable(in, tag, Event.CREATOR);
                            break;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(in, tag);
                            break;
                        }
                    }
                }

                SafeParcelReader.ensureAtEnd(in, end);

                // Arguments follow field order 2 to 12, which interleaves the longs with the
                // objects: start (5), complete (6), message (7), result (8), timeout (9), input
                // (10), expire (11), error (12).
                return new ConditionalUserProperty(id, name, userProperty, start, complete, message, result, timeout, input, expire, error);
            }
            case 14: {
                // Uses the same single-field layout as the default branch; only the resulting
                // class differs.
                int end = SafeParcelReader.validateObjectHeader(in);
                Bundle bundle = null;

                while(in.dataPosition() < end) {
                    int tag = in.readInt();

                    switch (0xFFFF & tag) {
                        case 0x02: {
                            // createBundle gives null for a zero-length field, so an empty field 2
                            // and a missing one produce the same EventParams.
                            bundle = SafeParcelReader.createBundle(in, tag);
                            break;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(in, tag);
                            break;
                        }
                    }
                }

                SafeParcelReader.ensureAtEnd(in, end);

                // Only field 2 is read. A missing field 2 gives an EventParams holding null.
                return new EventParams(bundle);
            }
            case 15: {
                // Event is the read side of writeEvent. Field 5 lands in size, which stays 0 when
                // the field is absent.
                int end = SafeParcelReader.validateObjectHeader(in);
                long size = 0L;
                String id = null;
                EventParams params = null;
                String mimeType = null;

                while(in.dataPosition() < end) {
                    int tag = in.readInt();
                    switch (0xFFFF & tag) {
                        case 0x02: {
                            id = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        case 0x03: {
                            params = SafeParcelFields.createParcelable(in, tag, EventParams.CREATOR);
                            break;
                        }
                        case 0x04: {
                            mimeType = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        case 0x05: {
                            size = SafeParcelReader.readLong(in, tag);
                            break;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(in, tag);
                            break;
                        }
                    }
                }

                SafeParcelReader.ensureAtEnd(in, end);

                return new Event(id, params, mimeType, size);
            }
            case 16: {
                // UserProperty is the read side of writeUserProperty. The three boxed values start
                // as null and stay null unless their field is present with a non-zero size, which
                // matches the writer leaving a null value out.
                int end = SafeParcelReader.validateObjectHeader(in);
                int kind = 0;
                String name = null;
                Long longValue = null;
                Float floatValue = null;
                String unit = null;
                String source = null;
                Double doubleValue = null;
                long time = 0L;

                while(in.dataPosition() < end) {
                    int tag = in.readInt();
                    switch (0xFFFF & tag) {
                        case 0x01: {
                            kind = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        case 0x02: {
                            name = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        case 0x03: {
                            time = SafeParcelReader.readLong(in, tag);
                            break;
                        }
                        case 0x04: {
                            // Unlike the list and array fields, no start position is saved here
                            // and no jump follows. The cursor advances only by the eight bytes
                            // readLong consumes, so the read stays aligned only when the declared
                            // size equals 8, the width passed to checkSize.
                            int size = SafeParcelReader.readSize(in, tag);

                            if(size == 0) {
                                longValue = null;
                                break;
                            }

                            SafeParcelFields.checkSize(in, size, 8);

                            longValue = Long.valueOf(in.readLong());
                            break;
                        }
                        case 0x05: {
                            int size = SafeParcelReader.readSize(in, tag);

                            if(size == 0) {
                                floatValue = null;
                                break;
                            }

                            // Same pattern with width 4 for the float. writeUserProperty never
                            // emits field 5, so this branch only runs for data from other writers.
                            SafeParcelFields.checkSize(in, size, 4);

                            floatValue = Float.valueOf(in.readFloat());
                            break;
                        }
                        case 0x06: {
                            unit = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        case 0x07: {
                            source = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        case 0x08: {
                            int size = SafeParcelReader.readSize(in, tag);

                            if(size == 0) {
                                doubleValue = null;
                                break;
                            }

                            // Same pattern with width 8 for the double, matching the 0x80008
                            // header written by writeUserProperty.
                            SafeParcelFields.checkSize(in, size, 8);

                            doubleValue = Double.valueOf(in.readDouble());
                            break;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(in, tag);
                            break;
                        }
                    }
                }

                SafeParcelReader.ensureAtEnd(in, end);

                // Argument order is not field order: time (3) comes before longValue (4) and
                // floatValue (5).
                return new UserProperty(kind, name, time, longValue, floatValue, unit, source, doubleValue);
            }
            case 17: {
                // AppMetadata has the largest layout: 24 values from fields 2 to 27. Field numbers
                // 17 and 20 (0x11 and 0x14) have no case and are skipped if present, as is any
                // field 1.
                int end = SafeParcelReader.validateObjectHeader(in);
                // app and channel default to empty strings rather than null, unlike every other
                // string in this block.
                String app = "";
                String channel = "";
                long from = 0L;
                long to = 0L;
                long next = 0L;
                long last = 0L;
                long snooze = 0L;
                // -2147483648L is Integer.MIN_VALUE widened to long; number keeps it when field 11
                // is absent.
                long number = -2147483648L;
                String title = null;
                String subtitle = null;
                String content = null;
                String icon = null;
                String category = null;
                String ringtone = null;
                String vibration = null;
                Boolean flag = null;
                ArrayList<String> lines = null;
                String priority = null;
                String group = null;
                // visible and silent default to true, so an absent field 9 or 16 reads as true,
                // not false.
                boolean visible = true;
                boolean hidden = false;
                int id = 0;
                boolean silent = true;
                boolean delayed = false;

                while(in.dataPosition() < end) {
                    int tag = in.readInt();
                    switch (0xFFFF & tag) {
                        case 0x02: {
                            title = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        case 0x03: {
                            subtitle = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        case 0x04: {
                            content = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        case 0x05: {
                            icon = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        case 0x06: {
                            from = SafeParcelReader.readLong(in, tag);
                            break;
                        }
                        case 0x07: {
                            to = SafeParcelReader.readLong(in, tag);
                            break;
                        }
                        case 0x08: {
                            category = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        case 0x09: {
                            visible = SafeParcelReader.readBoolean(in, tag);
                            break;
                        }
                        case 0x0A: {
                            hidden = SafeParcelReader.readBoolean(in, tag);
                            break;
                        }
                        case 0x0B: {
                            number = SafeParcelReader.readLong(in, tag);
                            break;
                        }
                        case 0x0C: {
                            ringtone = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        case 0x0D: {
                            next = SafeParcelReader.readLong(in, tag);
                            break;
                        }
                        case 0x0E: {
                            last = SafeParcelReader.readLong(in, tag);
                            break;
                        }
                        case 0x0F: {
                            id = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        case 0x10: {
                            silent = SafeParcelReader.readBoolean(in, tag);
                            break;
                        }
                        case 0x12: {
                            delayed = SafeParcelReader.readBoolean(in, tag);
                            break;
                        }
                        case 0x13: {
                            vibration = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        case 0x15: {
                            // Field 21 is a nullable Boolean: a zero size gives null; otherwise
                            // the payload is a four-byte int, and any non-zero value, for example
                            // 2, reads as true.
                            int size = SafeParcelReader.readSize(in, tag);

                            if(size == 0) {
                                flag = null;
                            }

                            else {
                                SafeParcelFields.checkSize(in, size, 4);

                                boolean local = in.readInt() != 0;
                                flag = Boolean.valueOf(local);
                            }

                            break;
                        }
                        case 0x16: {
                            snooze = SafeParcelReader.readLong(in, tag);
                            break;
                        }
                        case 0x17: {
                            int size = SafeParcelReader.readSize(in, tag);
                            // The name is next2 because the long next declared above is still in
                            // scope, and Java does not allow a nested block to redeclare a local.
                            int next2 = in.dataPosition();

                            if(size == 0) {
                                lines = null;
                            }

                            else {
                                // createStringArrayList reads its own count prefix. The jump that
                                // follows uses the field's declared size, not the bytes the list
                                // consumed.
                                lines = in.createStringArrayList();

                                in.setDataPosition(next2 + size);
                            }

                            break;
                        }
                        case 0x18: {
                            priority = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        case 0x19: {
                            app = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        case 0x1A: {
                            channel = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        case 0x1B: {
                            group = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(in, tag);
                            break;
                        }
                    }
                }

                SafeParcelReader.ensureAtEnd(in, end);

                // Arguments follow ascending field order, from title (2) to group (27), skipping
                // the two unread numbers.
                return new AppMetadata(title, subtitle, content, icon, from, to, category, visible, hidden, number, ringtone, next, last, id, silent, delayed, vibration, flag, snooze, lines, priority, app, channel, group);
            }
            case 18: {
                // SignInResult holds a version, a code and an Intent built through Intent.CREATOR,
                // as fields 1 to 3.
                int end = SafeParcelReader.validateObjectHeader(in);
                int version = 0;
                int code = 0;
                Intent result = null;

                while(in.dataPosition() < end) {
                    int tag = in.readInt();
                    int field = tag & 0xFFFF;
                    switch (field) {
                        case 0x01: {
                            version = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        case 0x02: {
                            code = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        case 0x03: {
                            result = SafeParcelFields.createParcelable(in, tag, Intent.CREATOR);
                            break;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(in, tag);
                            break;
                        }
                    }
                }

                SafeParcelReader.ensureAtEnd(in, end);

                return new SignInResult(version, code, result);
            }
            case 19: {
                // GrantedScopes: field 1 is a string list that becomes null when empty or absent,
                // and field 2 is the id. The constructor takes the id first.
                int end = SafeParcelReader.validateObjectHeader(in);
                String id = null;
                ArrayList<String> values = null;

                while(in.dataPosition() < end) {
                    int tag = in.readInt();
                    int field = tag & 0xFFFF;

                    switch (field) {
                        case 0x01: {
                            int size = SafeParcelReader.readSize(in, tag);
                            int next = in.dataPosition();

                            if(size == 0) {
                               values = null;
                               break;
                            }

                            // Uses the same null-for-empty and jump-to-declared-end handling as
                            // the list in case 0.
                            values = in.createStringArrayList();

                            in.setDataPosition(next + size);
                            break;
                        }
                        case 0x02: {
                            id = SafeParcelReader.createString(in, tag);
                            break;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(in, tag);
                            break;
                        }
                    }
                }

                SafeParcelReader.ensureAtEnd(in, end);

                return new GrantedScopes(id, values);
            }
            case 20: {
                // SignInRequest nests a ResolveAccountRequest as field 2, read through that
                // class's CREATOR.
                int end = SafeParcelReader.validateObjectHeader(in);
                int version = 0;
                ResolveAccountRequest result = null;

                while(in.dataPosition() < end) {
                    int tag = in.readInt();
                    int field = 0xFFFF & tag;

                    switch (field) {
                        case 0x01: {
                            version = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        case 0x02: {
                            result = SafeParcelFields.createParcelable(in, tag, ResolveAccountRequest.CREATOR);
                            break;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(in, tag);
                            break;
                        }
                    }
                }

                SafeParcelReader.ensureAtEnd(in, end);
                return new SignInRequest(version, result);
            }
            case 21: {
                // SignInResponse nests a ConnectionResult and a ResolveAccountResponse, each read
                // through its own CREATOR. Either stays null if its field is absent.
                int end = SafeParcelReader.validateObjectHeader(in);
                ConnectionResult status = null;
                int version = 0;
                ResolveAccountResponse result = null;

                while(in.dataPosition() < end) {
                    int tag = in.readInt();
                    int field = 0xFFFF & tag;

                    switch (field) {
                        case 0x01: {
                            version = SafeParcelReader.readInt(in, tag);
                            break;
                        }
                        case 0x02: {
                            status = SafeParcelFields.createParcelable(in, tag, ConnectionResult.CREATOR);
                            break;
                        }
                        case 0x03: {
                            result = SafeParcelFields.createParcelable(in, tag, ResolveAccountResponse.CREATOR);
                            break;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(in, tag);
                            break;
                        }
                    }
                }

                SafeParcelReader.ensureAtEnd(in, end);
                // Argument order is version (1), status (2), result (3).
                return new SignInResponse(version, status, result);
            }
            // Cases 22 to 28 do not use the tagged layout: there is no header, no end check and no
            // field skipping. Each reader must consume exactly what the matching writer produced,
            // in the same order.
            case 22: {
                // ParcelableState's constructor reads the parcel itself, so that class decides the
                // byte layout for this type.
                return new ParcelableState(in);
            }
            case 23:
                return new SavedState(in);

            case 24: {
                // Reads are positional with no tags, in the order CalendarConstraints writes them.
                return CalendarConstraints.CREATOR.createFromParcel(in);
            }
            case 25: {
                // One long is the entire payload; DateValidatorPointForward.from builds the object
                // from it.
                return DateValidatorPointForward.from(in.readLong());
            }
            case 26:
                // The creator is looked up by reflection on every call, not cached.
                return monthCreator().createFromParcel(in);

            case 27: {
                return new TimeModel(in);
            }
            case 28: {
                // The PendingIntent is read first, using ReviewInfo's class loader so
                // readParcelable can resolve the stored class. It is followed by an int that
                // counts as true when non-zero, and the writer must emit the two in this order.
                PendingIntent intent = (PendingIntent) in.readParcelable(ReviewInfo.class.getClassLoader());
                boolean enabled = in.readInt() != 0;
                return ReviewInfo.zzc(intent, enabled);
            }
            // Any type outside 0 to 28, including negative values, lands here. It reads the same
            // single Bundle field as case 14 and wraps it in a BundleHolder.
            default: {
                int end = SafeParcelReader.validateObjectHeader(in);
                Bundle bundle = null;

                while(in.dataPosition() < end) {
                    // Here field holds the whole tag and value holds the field number, the reverse
                    // of the names used in the other cases.
                    int field = in.readInt();
                    int value = field & 0xFFFF;

                    switch (value) {
                        case 0x02: {
                            bundle = SafeParcelReader.createBundle(in, field);
                            break;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(in, field);
                            break;
                        }
                    }
                }

                SafeParcelReader.ensureAtEnd(in, end);

                return new BundleHolder(bundle);
            }
        }
    }

    /**
     * Returns an array whose element class matches what createFromParcel returns for the same
     * type; Parcel calls this when it reads arrays of these objects. size is passed straight to
     * the array allocation.
     */
    @Override
    public final Object[] newArray(int size) {
        // Each case label must stay paired with the same label in createFromParcel, so adding a
        // type means adding it to both switches.
        switch(this.type) {
            case 0: {
                return new ParcelableItems[size];
            }
            case 1: {
                return new MethodInvocation[size];
            }
            case 2: {
                return new ResolveAccountRequest[size];
            }
            case 3: {
                return new ResolveAccountResponse[size];
            }
            case 4: {
                return new ParcelableSettings[size];
            }
            case 5: {
                return new ConnectionInfo[size];
            }
            case 6: {
                return new TelemetryConfig[size];
            }
            case 7: {
                return new GetServiceRequest[size];
            }
            case 8: {
                return new ConnectionResult[size];
            }
            case 9: {
                return new Feature[size];
            }
            case 10: {
                return new CertificateQuery[size];
            }
            case 11: {
                return new CertificateQueryResult[size];
            }
            case 12: {
                return new CertificateQueryCallback[size];
            }
            case 13: {
                return new ConditionalUserProperty[size];
            }
            case 14: {
                return new EventParams[size];
            }
            case 15: {
                return new Event[size];
            }
            case 16: {
                return new UserProperty[size];
            }
            case 17: {
                return new AppMetadata[size];
            }
            case 18: {
                return new SignInResult[size];
            }
            case 19: {
                return new GrantedScopes[size];
            }
            case 20: {
                return new SignInRequest[size];
            }
            case 21: {
                return new SignInResponse[size];
            }
            case 22: {
                return new ParcelableState[size];
            }
            case 23: {
                return new SavedState[size];
            }
            case 24: {
                return new CalendarConstraints[size];
            }

            case 25: {
                return new DateValidatorPointForward[size];
            }
            case 26: {
                // Delegates to Month's own creator, because that class is reached only by name.
                return (Object[]) monthCreator().newArray(size);
            }
            case 27: {
                return new TimeModel[size];
            }
            case 28: {
                // createFromParcel builds ReviewInfo objects for type 28. Storing those objects in
                // this array requires the review library's implementation to be assignable to ReviewInfo.
                return new ReviewInfo[size];
            }
            default: {
                // Matches the BundleHolder built by the default branch of createFromParcel.
                return new BundleHolder[size];
            }
        }
    }

    // Month is package-private in material; its public CREATOR reads the same two ints.
    private static Parcelable.Creator monthCreator() {
        // getField finds only public fields, and field.get(null) works because CREATOR is static.
        // Any lookup failure, such as the class or field not being found, is rethrown as
        // IllegalStateException. Case 26 of either method therefore fails with that exception
        // instead of returning null.
        try {
            java.lang.reflect.Field field = Class.forName("com.google.android.material.datepicker.Month").getField("CREATOR");
            field.setAccessible(true);
            return (Parcelable.Creator) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

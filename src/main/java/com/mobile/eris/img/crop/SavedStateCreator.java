/*
 * Rebuilds a crop view's saved state from a Parcel. It builds the state from the parcel, then
 * reads each remaining field in a fixed run of serializables, ints, floats and parcelables, and
 * returns the state as an Object. Parcel reads are positional, so this run must match the order
 * the fields were written in: adding, dropping or swapping one read shifts every field after it.
 */
package com.mobile.eris.img.crop;

import dispatch.CanvasTarget;
import app.dispatch.VisibilityMode;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Restores {@link CropImageView.SavedState} instances from a parcel.
 */
public final class SavedStateCreator implements android.os.Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        // The state's own constructor takes its share of the parcel first, so the field reads
        // below start where it stopped.
        CropImageView.SavedState state = new CropImageView.SavedState(in);
        state.a =
                (CanvasTarget) in.readSerializable();
        state.b = in.readInt();
        state.c = in.readInt();
        state.d = in.readInt();
        state.e =
                (VisibilityMode) in.readSerializable();
        state.f =
                (VisibilityMode) in.readSerializable();
        // Booleans travel as ints: any non-zero value reads as true and zero as false.
        state.g = in.readInt() != 0;
        state.h = in.readInt() != 0;
        state.i = in.readInt();
        state.j = in.readInt();
        state.k = in.readFloat();
        state.l = in.readFloat();
        state.m = in.readFloat();
        state.n = in.readFloat();
        state.o = in.readFloat();
        state.p = in.readInt() != 0;
        state.q = in.readInt();
        state.r = in.readInt();
        state.s = in.readFloat();
        state.t = in.readFloat();
        state.u = in.readInt() != 0;
        state.v = in.readInt();
        state.w = in.readInt();
        // Read with the Uri class loader so that the stored parcelables resolve to Uri.
        state.x = in.readParcelable(Uri.class.getClassLoader());
        state.y = in.readParcelable(Uri.class.getClassLoader());
        state.z =
                (Bitmap.CompressFormat) in.readSerializable();
        state.A = in.readInt();
        state.B = in.readInt() != 0;
        state.C = in.readInt();
        state.D = in.readInt();
        state.E = in.readInt();
        state.F = in.readInt();
        state.G = in.readInt() != 0;
        state.H = in.readInt();
        state.I = in.readInt();
        state.J = in.readInt();
        state.K = in.readInt();
        return state;
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns an array of nulls of the given length, typed as SavedState so the platform can
        // fill it.
        return new CropImageView.SavedState[size];
    }
}

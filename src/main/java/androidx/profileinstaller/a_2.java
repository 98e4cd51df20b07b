package androidx.profileinstaller;

import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.util.ListenerSet;
import com.gallevik.VNN;
import com.gallevik.VnnFaceReenactment;

import java.util.concurrent.CopyOnWriteArraySet;

public final class a_2 implements Runnable {
    public final int a;
    public final Object c;
    public final Object d;
    public final int b;

    /**
     * Always kind 1, so run() takes the DRM dispatcher branch.
     */
    public a_2(DrmSessionEventListener.EventDispatcher dispatcher, DrmSessionEventListener listener, int value) {
        this.a = 1;
        this.c = dispatcher;
        this.d = listener;
        this.b = value;
    }

    /**
     * Here value comes before kind; swapping them selects the wrong branch.
     */
    public a_2(Object first, int value, int kind, Object second) {
        this.a = kind;
        this.c = first;
        this.b = value;
        this.d = second;
    }

    @Override
    public final void run() {
        switch (this.a) {
            // Any kind other than 0, 1 or 2 lands here; each branch casts c and d, throwing
            // ClassCastException on mismatched types.
            default: {
                VnnFaceReenactment.a((VnnFaceReenactment)this.c, this.b, (VNN.VNN_Image)this.d);
                break;
            }
            case 2: {
                ListenerSet.a((CopyOnWriteArraySet)this.c, this.b, (ListenerSet.Event)this.d);
                break;
            }
            case 1: {
                DrmSessionEventListener.EventDispatcher.d((DrmSessionEventListener.EventDispatcher)this.c, (DrmSessionEventListener)this.d, this.b);
                break;
            }
            case 0: {
                DeviceProfileWriter.a((DeviceProfileWriter)this.c, this.b, this.d);
                break;
            }
        }
    }
}

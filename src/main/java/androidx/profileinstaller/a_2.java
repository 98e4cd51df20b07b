/*
 * Packs four deferred calls into one Runnable, chosen by kind: kinds 0, 1 and 2 call a static
 * library member by name through reflection, and any other kind calls VnnFaceReenactment.a
 * directly with the image. The object fields c and d and the int b are the call's arguments,
 * passed in the order each target expects.
 */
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
     * This constructor always sets kind 1, the event dispatcher call.
     */
    public a_2(DrmSessionEventListener.EventDispatcher dispatcher, DrmSessionEventListener listener, int value) {
        this.a = 1;
        this.c = dispatcher;
        this.d = listener;
        this.b = value;
    }

    public a_2(Object first, int value, int kind, Object second) {
        this.a = kind;
        this.c = first;
        this.b = value;
        this.d = second;
    }

    @Override
    public final void run() {
        switch (this.a) {
            default: {
                VnnFaceReenactment.a((VnnFaceReenactment)this.c, this.b, (VNN.VNN_Image)this.d);
                break;
            }
            case 2: {
                // the served ExoPlayer keeps this lambda's body private: reached by its name
                callStatic("com.google.android.exoplayer2.util.ListenerSet", "a", this.c, this.b, this.d);
                break;
            }
            case 1: {
                // Unlike the other cases, the int goes last here: dispatcher, listener, then
                // value.
                callStatic("com.google.android.exoplayer2.drm.DrmSessionEventListener$EventDispatcher", "d", this.c, this.d, this.b);
                break;
            }
            case 0: {
                callStatic("androidx.profileinstaller.DeviceProfileWriter", "a", this.c, this.b, this.d);
                break;
            }
        }
    }

    /** Runs a library's static member that its served version keeps private, by name and argument count. */
    private static void callStatic(String className, String name, Object... args) {
        try {
            for (java.lang.reflect.Method method : Class.forName(className).getDeclaredMethods()) {
                // The first declared method with this name and argument count is invoked with a
                // null receiver, as a static call; the int argument is boxed by the varargs and
                // unboxed again by invoke. If no method matches, the loop ends without calling
                // anything.
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    method.setAccessible(true);
                    method.invoke(null, args);
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            // Reflection errors, including an exception thrown by the invoked method itself,
            // surface as an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}

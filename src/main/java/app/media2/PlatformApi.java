/*
 * Static one-line forwarders to newer Android framework APIs. They choose the communication audio
 * device, fill PlaybackMetrics and ContentInfo builders, and complete an OutcomeReceiver with a
 * result or an error. Each method passes its arguments straight to the matching framework call
 * without any checks, so callers must make sure the running API level provides these classes.
 */
package app.media2;

import android.content.ClipData;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.metrics.PlaybackMetrics;
import android.net.Uri;
import android.os.Bundle;
import android.os.OutcomeReceiver;
import android.view.ContentInfo;

public abstract class PlatformApi {

    public static void setCommunicationDevice(AudioManager audioManager, AudioDeviceInfo device) {
        // Routes call audio to the given device; the boolean result of the framework call is
        // discarded.
        audioManager.setCommunicationDevice(device);
    }


    public static void setStreamSource(final PlaybackMetrics.Builder playbackMetricsBuilder,
            final int value) {
        playbackMetricsBuilder.setStreamSource(value);
    }

    public static void setNetworkBytesRead(final PlaybackMetrics.Builder playbackMetricsBuilder,
            final long value) {
        playbackMetricsBuilder.setNetworkBytesRead(value);
    }

    public static void sendResult(final OutcomeReceiver outcomeReceiver, final Object object) {
        outcomeReceiver.onResult(object);
    }

    public static void sendError(final OutcomeReceiver resolver, final Throwable throwable) {
        resolver.onError(throwable);
    }

    public static OutcomeReceiver toOutcomeReceiver(final Object ext) {
        // Unchecked cast: any object that is not an OutcomeReceiver throws ClassCastException
        // here.
        return (OutcomeReceiver) ext;
    }

    public static void sendVoidResult(final OutcomeReceiver resolver, final Void voidResult) {
        // Completes the receiver with the Void value, which can only be null.
        resolver.onResult(voidResult);
    }


    /**
     * The body is empty, so calling it has no effect.
     */
    public static void doNothing() {

    }

    public static void setFlags(final ContentInfo.Builder contentInfoBuilder, final int value) {
        contentInfoBuilder.setFlags(value);
    }

    public static void setSource(final ContentInfo.Builder contentInfoBuilder, final int value) {
        contentInfoBuilder.setSource(value);
    }

    public static void setClip(final ContentInfo.Builder contentInfoBuilder, final ClipData clip) {
        contentInfoBuilder.setClip(clip);
    }

    public static void setLinkUri(final ContentInfo.Builder contentInfoBuilder, final Uri linkUri) {
        contentInfoBuilder.setLinkUri(linkUri);
    }

    public static void setExtras(final ContentInfo.Builder contentInfoBuilder, final Bundle extras) {
        contentInfoBuilder.setExtras(extras);
    }

    public static ContentInfo.Builder createContentInfoBuilder(final ClipData clip,
            final int source) {
        // Creates a builder from a clip and a source; flags, link URI and extras can then be added
        // through setFlags, setLinkUri and setExtras.
        return new ContentInfo.Builder(clip, source);
    }

    public static ContentInfo.Builder createContentInfoBuilderFrom(final ContentInfo contentInfo) {
        // Starts a builder from the fields of an existing ContentInfo, so single fields can be
        // changed before building again.
        return new ContentInfo.Builder(contentInfo);
    }
}

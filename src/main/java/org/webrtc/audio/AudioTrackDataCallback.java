/*
 * Single-method callback that receives a long and a non-null ByteBuffer.
 */
package org.webrtc.audio;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

public interface AudioTrackDataCallback {
    void onAudioDataWritten(long l, @NonNull ByteBuffer byteBuffer);
}

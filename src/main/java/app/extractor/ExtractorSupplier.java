package app.extractor;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

import java.util.List;
import java.util.Map;

/**
 * The container extractors the story players' media sources use: ExoPlayer's default set, with
 * constant-bitrate seeking on so that MP3 and ADTS stories can be sought before they are fully
 * cached.
 */
public final class ExtractorSupplier implements ExtractorsFactory {
    private final DefaultExtractorsFactory factory = new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true);

    @Override
    public Extractor[] createExtractors() {
        return factory.createExtractors();
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
        return factory.createExtractors(uri, responseHeaders);
    }
}

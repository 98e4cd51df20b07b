/*
 * Encoder factory tuned by CodecPrefs and the user's stream config. The constructor picks a pixel
 * alignment from the selected codec. getSupportedCodecs narrows the parent's codec list to the
 * configured names. setBitrateLimits sets the peer connection's minimum, start and maximum
 * bitrates, scaled by the selected codec's score.
 */
package video;

import app.call.CodecPrefs;
import app.deviceinfo.CrashReporter;
import app.ui4.AppSession;

import com.mobile.eris.model.StreamConfig;

import java.util.ArrayList;
import java.util.Iterator;

import org.webrtc.DefaultAlignedVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.PeerConnection;
import org.webrtc.ResolutionAdjustment;
import org.webrtc.VideoCodecInfo;
import org.webrtc.VideoCodecMimeType;

public final class VideoSettings extends DefaultAlignedVideoEncoderFactory
{
    /**
     * When false, setBitrateLimits also sets the key-frame interval from the stream config.
     */
    public final boolean adaptive;

    public VideoSettings(
            EglBase.Context eglContext,
            boolean adaptive) {
        super(eglContext, true, true, resolutionAdjustmentFor(CodecPrefs.selectCodec()));
        this.adaptive = adaptive;
    }

    // 16-pixel alignment for H264, VP8 and H265, 4-pixel alignment otherwise
    private static ResolutionAdjustment resolutionAdjustmentFor(String codec) {
        return "H264".equals(codec) ||
                "VP8".equals(codec) ||
                "H265".equals(codec) ?
                ResolutionAdjustment.MULTIPLE_OF_16 :
                ResolutionAdjustment.MULTIPLE_OF_4;
    }

    public static ArrayList getSupportedCodecMimeTypes() {
        // Maps each configured name to its VideoCodecMimeType in list order and skips unknown
        // names. It returns null when the list is empty, which getSupportedCodecs treats as no
        // filtering.
        ArrayList codecNames = CodecPrefs.codecNames;
        if (codecNames.size() > 0) {
            ArrayList mimeTypes = new ArrayList();
            String[] names = (String[]) codecNames.toArray(new String[0]);
            int count = names.length;
            int index = 0;
            while (index < count) {
                String name = names[index];
                if (name.equals(VideoCodecMimeType.VP9.name()))
                    mimeTypes.add(VideoCodecMimeType.VP9);
                else if (name.equals(VideoCodecMimeType.VP8.name()))
                    mimeTypes.add(VideoCodecMimeType.VP8);
                else if (name.equals(VideoCodecMimeType.AV1.name()))
                    mimeTypes.add(VideoCodecMimeType.AV1);
                else if (name.equals(VideoCodecMimeType.H265.name()))
                    mimeTypes.add(VideoCodecMimeType.H265);
                else if (name.equals(VideoCodecMimeType.H264.name()))
                    mimeTypes.add(VideoCodecMimeType.H264);
                index++;
            }
            return mimeTypes;
        }
        return null;
    }

    public final void setBitrateLimits(PeerConnection peerConnection, boolean restart) {
        AppSession appSession = AppSession.instance;
        StreamConfig streamConfig = appSession.userProfile.getStreamConfig();
        int minK = streamConfig.getMinPixels();
        // Without a restart, the start bitrate is getMaxBitrate as it stands.
        int maxK1 = streamConfig.getMaxBitrate();
        int maxK2 = streamConfig.getMaxPixels();
        // On restart, the range narrows: the minimum comes from getBufferSize or is halved, the
        // maximum comes from getProfileLevel or is halved, and the start sits at the midpoint.
        // Example: min 300 and max 1000 with no overrides give 150 and 500, with start (500 - 150)
        // / 2 + 150 = 325.
        if (restart) {
            if (streamConfig.getBufferSize() > 0) {
                minK = streamConfig.getBufferSize();
            }
            else {
                minK /= 2;
            }
            if (streamConfig.getProfileLevel() > 0) {
                maxK2 = streamConfig.getProfileLevel();
            }
            else {
                maxK2 /= 2;
            }
            maxK1 = ((maxK2 - minK) / 2) + minK;
        }

        // Each value is multiplied by the selected codec's score and rounded: with score 1.5, the
        // values 150, 325 and 500 become 225, 488 and 750.
        float scale = (Float) CodecPrefs.codecScores.get(CodecPrefs.selectCodec());
        int minBitrate = Math.round((float) minK * scale);
        int startBitrate = Math.round((float) maxK1 * scale);
        int maxBitrate = Math.round((float) maxK2 * scale);
        peerConnection.setBitrate(minBitrate, startBitrate, maxBitrate);
        if (!adaptive)
            setKeyFrameIntervalSec(appSession.userProfile.getStreamConfig().getCameraFacing());
    }

    @Override
    public final VideoCodecInfo[] getSupportedCodecs() {
        // Output follows the configured order, because the outer loop walks the preferences and
        // the inner loop the parent's codecs. If no configured name matches, an empty array is
        // returned. On an exception, the unfiltered list is returned after logging.
        VideoCodecInfo[] supported = super.getSupportedCodecs();
        try {
            ArrayList mimeTypes = getSupportedCodecMimeTypes();
            if (mimeTypes != null) {
                ArrayList filtered = new ArrayList();
                Iterator iterator = mimeTypes.iterator();
                while (iterator.hasNext()) {
                    VideoCodecMimeType type = (VideoCodecMimeType) iterator.next();
                    int count = supported.length;
                    int index = 0;
                    while (index < count) {
                        VideoCodecInfo info = supported[index];
                        if (type.name().equals(info.name))
                            filtered.add(info);
                        index++;
                    }
                }
                return (VideoCodecInfo[]) filtered.toArray(new VideoCodecInfo[0]);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return supported;
    }
}

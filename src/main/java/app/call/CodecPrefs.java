/*
 * Holds video codec preferences parsed from a comma-separated config string and picks one codec to
 * use. loadConfig resets all lists and maps, fills per-codec priority and score, and orders the
 * preferred and fallback names by their order numbers. selectCodec then picks, once per loaded
 * config, the first preferred codec that the hardware encoder reports, or else the first fallback
 * name. The choice is cached in selectedCodec, which loadConfig clears, and the hardware codec
 * list is cached in SupportedCodecs.
 */
package app.call;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.webrtc.HardwareVideoEncoderFactory;
import org.webrtc.VideoCodecInfo;

import app.ui4.AppSession;

public abstract class CodecPrefs {
    /**
     * Cached result of selectCodec; null until a codec is chosen, and reset by each non-empty
     * loadConfig.
     */
    public static String selectedCodec;
    public static final ArrayList<String> codecNames = new ArrayList<>();
    /**
     * Preferred codec names in ascending preferredOrder, holding only entries whose preferredOrder
     * is above zero.
     */
    public static final ArrayList preferredNames = new ArrayList();
    /**
     * Fallback codec names in ascending fallbackOrder, holding only entries whose fallbackOrder is
     * above zero.
     */
    public static final ArrayList<String> fallbackNames = new ArrayList<>();
    public static final HashMap codecPriorities = new HashMap();
    public static final HashMap codecScores = new HashMap();

    public static String selectCodec() {
        boolean supported;
        String chosenCodec = null;
        // With no codec names loaded, the cached value is returned unchanged; that value is null
        // after any loadConfig that got past its empty check.
        if (selectedCodec == null && codecNames.size() > 0) {
            boolean useHardware = AppSession.instance.userProfile.getSettings().useHardwareEncoder();
            if (useHardware) {
                // The hardware-only encoder factory is queried once, and its codec list is kept
                // for later calls.
                if (SupportedCodecs.supportedCodecs == null) {
                    HardwareVideoEncoderFactory hardwareVideoEncoderFactory = new HardwareVideoEncoderFactory(null, true, true);
                    hardwareVideoEncoderFactory.setOnlyHardwareAccelerated(true);
                    SupportedCodecs.supportedCodecs = hardwareVideoEncoderFactory.getSupportedCodecs();
                }
                // first preferred codec that the hardware encoder supports
                Iterator<String> it = preferredNames.iterator();
                while (it.hasNext()) {
                    String next = it.next();
                    VideoCodecInfo[] hardwareCodecs = SupportedCodecs.supportedCodecs;
                    // Once a codec is chosen, the remaining preferred names are still iterated but
                    // skipped, so the earliest name in preferred order wins. Example: preferred
                    // [VP8, H264] with hardware listing only H264 yields H264.
                    if (hardwareCodecs != null && chosenCodec == null) {
                        int length = hardwareCodecs.length;
                        int index = 0;
                        while (true) {
                            if (index < length) {
                                if (next.equals(hardwareCodecs[index].name)) {
                                    supported = true;
                                    break;
                                }
                                index++;
                            } else {
                                supported = false;
                                break;
                            }
                        }
                        if (supported) {
                            chosenCodec = next;
                        }
                    }
                }
            }
            // Without hardware use, or with no preferred match, the first fallback name is taken.
            if (chosenCodec == null) {
                chosenCodec = fallbackNames.get(0);
            }
            selectedCodec = chosenCodec;
        }
        return selectedCodec;
    }

    // entries are "name:priority:preferredOrder:fallbackOrder:score", separated by commas
    public static void loadConfig(String config) {
        try {
            if (AppUtils.isEmpty(config)) {
                return;
            }
            // Cleared so the next selectCodec picks again from the new lists.
            selectedCodec = null;
            // TreeMaps sort by the integer order, so the lists come out in ascending order
            // whatever the entry order; a repeated order number keeps the later name.
            TreeMap preferredByOrder = new TreeMap();
            TreeMap fallbackByOrder = new TreeMap();
            codecPriorities.clear();
            codecScores.clear();
            codecNames.clear();
            preferredNames.clear();
            fallbackNames.clear();
            // Example: "VP8:1:2:0:0.5,H264:2:1:1:0.9" gives preferred [H264, VP8] and fallback
            // [H264].
            for (String entry : config.split(",")) {
                String[] fields = entry.split(":");
                String name = fields[0];
                int priority = Integer.parseInt(fields[1]);
                int preferredOrder = Integer.parseInt(fields[2]);
                int fallbackOrder = Integer.parseInt(fields[3]);
                float score = Float.parseFloat(fields[4]);
                if (preferredOrder > 0) {
                    preferredByOrder.put(preferredOrder, name);
                }
                if (fallbackOrder > 0) {
                    fallbackByOrder.put(fallbackOrder, name);
                }
                codecPriorities.put(name, priority);
                codecScores.put(name, score);
                codecNames.add(name);
            }
            Iterator it = preferredByOrder.values().iterator();
            while (it.hasNext()) {
                preferredNames.add((String) it.next());
            }
            Iterator it2 = fallbackByOrder.values().iterator();
            while (it2.hasNext()) {
                fallbackNames.add((String) it2.next());
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}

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

/**
 * Process-wide codec configuration filled by loadConfig, plus the choice selectCodec caches in
 * selectedCodec.
 */
public abstract class CodecPrefs {
    public static String selectedCodec;
    public static final ArrayList<String> codecNames = new ArrayList<>();
    public static final ArrayList preferredNames = new ArrayList();
    public static final ArrayList<String> fallbackNames = new ArrayList<>();
    public static final HashMap codecPriorities = new HashMap();
    public static final HashMap codecScores = new HashMap();

    /**
     * Returns the cached codec and chooses one only when none is cached and at least one entry was
     * loaded. With hardware encoding on, the first name in preferredNames that the hardware
     * encoder reports wins. Otherwise the first fallback name is used, and an empty fallbackNames
     * makes get(0) throw IndexOutOfBoundsException.
     */
    public static String selectCodec() {
        boolean z;
        String strSelectPreferredCodec = null;
        if (selectedCodec == null && codecNames.size() > 0) {
            boolean zS = AppSession.instance.userProfile.getSettings().useHardwareEncoder();
            if (zS) {
                // The hardware codec list is queried once and then shared through SupportedCodecs.
                if (SupportedCodecs.supportedCodecs == null) {
                    HardwareVideoEncoderFactory hardwareVideoEncoderFactory = new HardwareVideoEncoderFactory(null, true, true);
                    hardwareVideoEncoderFactory.setOnlyHardwareAccelerated(true);
                    SupportedCodecs.supportedCodecs = hardwareVideoEncoderFactory.getSupportedCodecs();
                }
                // first preferred codec that the hardware encoder supports
                Iterator<String> it = preferredNames.iterator();
                while (it.hasNext()) {
                    String next = it.next();
                    VideoCodecInfo[] videoCodecInfoArr = SupportedCodecs.supportedCodecs;
                    // After the first match, later names are skipped, so the order of
                    // preferredNames decides.
                    if (videoCodecInfoArr != null && strSelectPreferredCodec == null) {
                        int length = videoCodecInfoArr.length;
                        int i2 = 0;
                        while (true) {
                            if (i2 < length) {
                                if (next.equals(videoCodecInfoArr[i2].name)) {
                                    z = true;
                                    break;
                                }
                                i2++;
                            } else {
                                z = false;
                                break;
                            }
                        }
                        if (z) {
                            strSelectPreferredCodec = next;
                        }
                    }
                }
            }
            if (strSelectPreferredCodec == null) {
                strSelectPreferredCodec = (String) fallbackNames.get(0);
            }
            selectedCodec = strSelectPreferredCodec;
        }
        return selectedCodec;
    }

    // entries are "name:priority:preferredOrder:fallbackOrder:score", separated by commas
    public static void loadConfig(String str) {
        try {
            // Null or empty input keeps the previous configuration and the cached choice.
            if (AppUtils.isEmpty(str)) {
                return;
            }
            // Clearing the cached choice makes the next selectCodec choose again from the new
            // lists.
            selectedCodec = null;
            TreeMap treeMap = new TreeMap();
            TreeMap treeMap2 = new TreeMap();
            codecPriorities.clear();
            codecScores.clear();
            codecNames.clear();
            preferredNames.clear();
            fallbackNames.clear();
            for (String str2 : str.split(",")) {
                String[] strArrSplit = str2.split(":");
                String str3 = strArrSplit[0];
                int i2 = Integer.parseInt(strArrSplit[1]);
                int i3 = Integer.parseInt(strArrSplit[2]);
                int i4 = Integer.parseInt(strArrSplit[3]);
                float f2 = Float.parseFloat(strArrSplit[4]);
                // An order of 0 or less leaves the codec out of that list. Equal orders overwrite
                // in the TreeMap, so the later entry wins. Example: "VP8:1:2:1:0.5,H264:2:1:0:0.8"
                // gives preferred [H264, VP8] and fallback [VP8].
                if (i3 > 0) {
                    treeMap.put(i3, str3);
                }
                if (i4 > 0) {
                    treeMap2.put(i4, str3);
                }
                codecPriorities.put(str3, i2);
                codecScores.put(str3, f2);
                codecNames.add(str3);
            }
            Iterator it = treeMap.values().iterator();
            while (it.hasNext()) {
                preferredNames.add((String) it.next());
            }
            Iterator it2 = treeMap2.values().iterator();
            while (it2.hasNext()) {
                fallbackNames.add((String) it2.next());
            }
        } catch (Exception e2) {
            CrashReporter.instance.logError(e2, true);
        }
    }
}

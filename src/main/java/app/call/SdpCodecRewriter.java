/*
 * Rewrites the video codec list of an SDP string by stripping every codec from the first m=video
 * line and then re-adding chosen ones. rewriteSdp drives the process. On the first offer,
 * loadCodecRules caches each preferred codec's attribute lines in codecRules. removeUnusedCodecs
 * then deletes the payload types listed after SAVPF, together with their rtpmap, rtcp-fb and fmtp
 * lines. Finally applyCodecRule appends lines for each wanted codec, reusing a cached rule or a
 * built-in template. Each added payload type is inserted directly after SAVPF, so the codec added
 * last ends up first in the list; codecRules is static and shared by every call.
 */
package app.call;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;

import java.util.HashMap;

import org.webrtc.DefaultBlacklistedVideoDecoderFactory;

public abstract class SdpCodecRewriter {
    /**
     * Maps a codec short name such as VP8 to its CodecRule. loadCodecRules skips names already
     * present, so each name gets its entry once.
     */
    public static final HashMap codecRules = new HashMap();

    /**
     * Nothing is added when the SDP already contains AV1/ anywhere or has no m=video line.
     * Otherwise the attribute lines are appended to the end of the SDP, and the payload type (39
     * unless the line already holds it) is put right after /SAVPF, e.g. SAVPF 96 97 becomes SAVPF
     * 39 96 97.
     */
    public static String addAv1Codec(String modifiedSdp, String codecShortName) {
        if(modifiedSdp.indexOf(codecShortName + "/") == -1) {
            int index = modifiedSdp.indexOf("m=video");
            if (index != -1) {
                // The media line runs up to the CR of its CRLF ending, or to the end of the SDP
                // when no CR follows.
                int ln = modifiedSdp.indexOf("\r", index);
                String mediaLine = modifiedSdp.substring(index, ln == -1 ? modifiedSdp.length() : ln);
                String newPayloadType = pickFreePayloadType("39", mediaLine);

                StringBuilder lines = new StringBuilder();

                lines.append("a=rtpmap:" + newPayloadType + " AV1/90000\r\n");
                lines.append("a=rtcp-fb:" + newPayloadType + " goog-remb\r\n");
                lines.append("a=rtcp-fb:" + newPayloadType + " transport-cc\r\n");
                lines.append("a=rtcp-fb:" + newPayloadType + " ccm fir\r\n");
                lines.append("a=rtcp-fb:" + newPayloadType + " nack\r\n");
                lines.append("a=rtcp-fb:" + newPayloadType + " nack pli\r\n");

                lines.append("a=fmtp:" + newPayloadType + " level-idx=5;profile=0;tier=0\r\n");

                modifiedSdp += lines.toString();

                // String.replace swaps every occurrence of the media line text, not just the first
                // one.
                modifiedSdp = modifiedSdp.replace(mediaLine, mediaLine.replace("/SAVPF", "/SAVPF " + newPayloadType));
            }
        }
        return modifiedSdp;
    }

    /**
     * A cached rule wins over the built-in templates. Its lines are renumbered to a free payload
     * type, e.g. a rule captured for 100 becomes a=rtpmap:45 when 100 is already listed and 45 is
     * picked. A codec already named in the SDP is not added again. Names without a rule other than
     * the five templates leave the SDP unchanged. Exceptions are logged, and the current
     * modifiedSdp is returned.
     */
    public static String applyCodecRule(String shortName, String modifiedSdp) {
        try {
            CodecRule r = ((CodecRule) codecRules.get(shortName));
            if(r != null) {
                if(modifiedSdp.indexOf(shortName + "/") == -1) {
                    int index = modifiedSdp.indexOf("m=video");
                    if(index != -1) {
                        int payloadType = r.payloadType;
                        String payloadTypeStr = String.valueOf(payloadType);
                        int ln = modifiedSdp.indexOf("\r", index);
                        String mediaLine = modifiedSdp.substring(index, ln == -1 ? modifiedSdp.length() : ln);
                        String newPayloadType = pickFreePayloadType(payloadTypeStr, mediaLine);

                        // Only text shaped like :100 followed by a space is renumbered, which
                        // covers the rtpmap, rtcp-fb and fmtp prefixes but leaves other numbers
                        // alone.
                        modifiedSdp += r.rtpLines.replace(":" + payloadTypeStr + " ", ":" + newPayloadType + " ");

                        return modifiedSdp.replace(mediaLine, mediaLine.replace("/SAVPF", "/SAVPF " + newPayloadType));
                    }
                }
            }
            else if("AV1".equals(shortName)) {
                modifiedSdp = addAv1Codec(modifiedSdp, shortName);
            }
            else if("H265".equals(shortName)) {
                modifiedSdp = addH265Codec(modifiedSdp, shortName);
            }
            else if("VP9".equals(shortName)) {
                modifiedSdp = addVp9Codec(modifiedSdp, shortName);
            }
            else if("VP8".equals(shortName)) {
                modifiedSdp = addVp8Codec(modifiedSdp, shortName);
            }
            else if("H264".equals(shortName)) {
                modifiedSdp = addH264Codec(modifiedSdp, shortName);
            }
        }
        catch (Exception exc) {
            CrashReporter.instance.logError(exc, true);
        }
        return modifiedSdp;
    }

    /**
     * Same steps as addAv1Codec, with H264 lines and preferred payload type 104.
     */
    public static String addH264Codec(String modifiedSdp, String codecShortName) {
        if(modifiedSdp.indexOf(codecShortName + "/") == -1) {
            int index = modifiedSdp.indexOf("m=video");
            if (index != -1) {
                int ln = modifiedSdp.indexOf("\r", index);
                String mediaLine = modifiedSdp.substring(index, ln == -1 ? modifiedSdp.length() : ln);
                String newPayloadType = pickFreePayloadType("104", mediaLine);

                StringBuilder lines = new StringBuilder();

                lines.append("a=rtpmap:" + newPayloadType + " H264/90000\r\n");
                lines.append("a=rtcp-fb:" + newPayloadType + " goog-remb\r\n");
                lines.append("a=rtcp-fb:" + newPayloadType + " transport-cc\r\n");
                lines.append("a=rtcp-fb:" + newPayloadType + " ccm fir\r\n");
                lines.append("a=rtcp-fb:" + newPayloadType + " nack\r\n");
                lines.append("a=rtcp-fb:" + newPayloadType + " nack pli\r\n");

                lines.append("a=fmtp:" + newPayloadType + " level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f\r\n");

                modifiedSdp += lines.toString();

                modifiedSdp = modifiedSdp.replace(mediaLine, mediaLine.replace("/SAVPF", "/SAVPF " + newPayloadType));
            }
        }

        return modifiedSdp;
    }

    /**
     * Same steps as addAv1Codec with preferred payload type 106, but no fmtp line is added for
     * H265.
     */
    public static String addH265Codec(String modifiedSdp, String codecShortName) {
        if(modifiedSdp.indexOf(codecShortName + "/") == -1) {
            int index = modifiedSdp.indexOf("m=video");
            if (index != -1) {
                int ln = modifiedSdp.indexOf("\r", index);
                String mediaLine = modifiedSdp.substring(index, ln == -1 ? modifiedSdp.length() : ln);
                String newPayloadType = pickFreePayloadType("106", mediaLine);

                StringBuilder lines = new StringBuilder();

                lines.append("a=rtpmap:" + newPayloadType + " H265/90000\r\n");
                lines.append("a=rtcp-fb:" + newPayloadType + " goog-remb\r\n");
                lines.append("a=rtcp-fb:" + newPayloadType + " transport-cc\r\n");
                lines.append("a=rtcp-fb:" + newPayloadType + " ccm fir\r\n");
                lines.append("a=rtcp-fb:" + newPayloadType + " nack\r\n");

                lines.append("a=rtcp-fb:" + newPayloadType + " nack pli\r\n");

                modifiedSdp += lines.toString();

                modifiedSdp = modifiedSdp.replace(mediaLine, mediaLine.replace("/SAVPF", "/SAVPF " + newPayloadType));
            }
        }

        return modifiedSdp;
    }

    /**
     * Same steps as addH265Codec for VP8, with preferred payload type 96 and no fmtp line.
     */
    public static String addVp8Codec(String modifiedSdp, String codecShortName) {
        if(modifiedSdp.indexOf(codecShortName + "/") == -1) {
            int index = modifiedSdp.indexOf("m=video");
            if (index != -1) {
                int ln = modifiedSdp.indexOf("\r", index);
                String mediaLine = modifiedSdp.substring(index, ln == -1 ? modifiedSdp.length() : ln);
                String newPayloadType = pickFreePayloadType("96", mediaLine);

                StringBuilder lines = new StringBuilder();

                lines.append("a=rtpmap:" + newPayloadType + " VP8/90000\r\n");
                lines.append("a=rtcp-fb:" + newPayloadType + " goog-remb\r\n");
                lines.append("a=rtcp-fb:" + newPayloadType + " transport-cc\r\n");
                lines.append("a=rtcp-fb:" + newPayloadType + " ccm fir\r\n");
                lines.append("a=rtcp-fb:" + newPayloadType + " nack\r\n");

                lines.append("a=rtcp-fb:" + newPayloadType + " nack pli\r\n");

                modifiedSdp += lines.toString();

                modifiedSdp = modifiedSdp.replace(mediaLine, mediaLine.replace("/SAVPF", "/SAVPF " + newPayloadType));
            }
        }
        return modifiedSdp;
    }

    /**
     * Same steps as addAv1Codec, with VP9 lines, preferred payload type 98 and a profile-id fmtp
     * line.
     */
    public static String addVp9Codec(String modifiedSdp, String codecShortName) {
        if(modifiedSdp.indexOf(codecShortName + "/") == -1) {
            int index = modifiedSdp.indexOf("m=video");
            if (index != -1) {
                int ln = modifiedSdp.indexOf("\r", index);
                String mediaLine = modifiedSdp.substring(index, ln == -1 ? modifiedSdp.length() : ln);
                String newPayloadType = pickFreePayloadType("98", mediaLine);

                StringBuilder lines = new StringBuilder();

                lines.append("a=rtpmap:" + newPayloadType + " VP9/90000\r\n");
                lines.append("a=rtcp-fb:" + newPayloadType + " goog-remb\r\n");
                lines.append("a=rtcp-fb:" + newPayloadType + " transport-cc\r\n");
                lines.append("a=rtcp-fb:" + newPayloadType + " ccm fir\r\n");
                lines.append("a=rtcp-fb:" + newPayloadType + " nack\r\n");
                lines.append("a=rtcp-fb:" + newPayloadType + " nack pli\r\n");

                lines.append("a=fmtp:" + newPayloadType + " profile-id=0\r\n");

                modifiedSdp += lines.toString();

                modifiedSdp = modifiedSdp.replace(mediaLine, mediaLine.replace("/SAVPF", "/SAVPF " + newPayloadType));
            }
        }

        return modifiedSdp;
    }

    /**
     * Builds a rule from offerSdp for each name in CodecPrefs.codecNames that has none yet; names
     * absent from the offer get no rule. rewriteSdp calls this only while codecRules is empty, so
     * the first offer that yields any rule settles the set.
     */
    public static void loadCodecRules(String offerSdp) {
        try {
            StringBuilder lines = new StringBuilder();
            String[] splits = offerSdp.split("\r\n");

            for(String codec : CodecPrefs.codecNames) {
                if(codecRules.containsKey(codec))
                    continue;

                // Collect the consecutive attribute lines of the codec's payload type.
                int payloadType = -1;
                // The first line naming the codec, e.g. a=rtpmap:96 VP8/90000, gives payload type
                // 96 (the text between the first colon and the first space). That line and the
                // lines right after it that contain :96 followed by a space are collected, and the
                // first line without it ends the scan.
                for (String split2: splits) {
                    if (split2.indexOf(codec + "/") != -1) {
                        String sub = split2.substring(split2.indexOf(":") + 1, split2.indexOf(" "));
                        payloadType = Integer.parseInt(sub);
                    }

                    if (payloadType != -1 && split2.contains(":" + payloadType + " ")) {
                        lines.append(split2 + "\r\n");
                    } else if (payloadType != -1) {
                        break;
                    }
                }

                if (payloadType != -1 && lines.length() > 0) {
                    CodecRule cr = new CodecRule();
                    cr.payloadType = payloadType;
                    cr.rtpLines = lines.toString();
                    // A priority entry renumbers the rule by plain text replacement of every
                    // occurrence of the old number. For example, 96 to 120 turns a=rtpmap:96
                    // VP8/90000 into a=rtpmap:120 VP8/90000.
                    if(CodecPrefs.codecPriorities.containsKey(codec)) {
                        int newPt = (Integer)CodecPrefs.codecPriorities.get(codec);
                        if(payloadType != newPt) {
                            cr.payloadType = newPt;
                            cr.rtpLines = cr.rtpLines.replace(String.valueOf(payloadType), String.valueOf(newPt));
                        }
                    }
                    codecRules.put(codec, cr);
                }
                // The buffer is reset for each codec, so lines never carry over to the next name.
                lines = new StringBuilder();
            }
        } catch(Exception exc) {
            CrashReporter.instance.logError(exc, true);
        }
    }

    /**
     * Returns payloadTypeStr unless it already appears after SAVPF (or anywhere in the line when
     * SAVPF is absent). In that case up to 100 random values from UiUtils.randomInRange(96, 127)
     * are tried, and the first one not found is returned. Matching is by plain substring: with
     * SAVPF 96 97, a preferred 104 comes back as is, while a preferred 97 is swapped for a value
     * such as 110. If all 100 tries are found, the preferred value is returned anyway.
     */
    public static String pickFreePayloadType(String payloadTypeStr, String sdpLine) {
        int lineIndex = sdpLine.indexOf("SAVPF");
        if(lineIndex >= 0) {
            sdpLine = sdpLine.substring(lineIndex);
        }
        // The preferred payload type is taken: try random ones that are not in the line yet.
        if(sdpLine.indexOf(payloadTypeStr) != -1) {
            for(int i = 0; i < 100; i++) {
                String sub = String.valueOf(UiUtils.randomInRange(96, 127));
                if(sdpLine.indexOf(sub) == -1) {
                    return sub;
                }
            }
        }
        return payloadTypeStr;
    }

    /**
     * With CodecPrefs.codecNames empty, the SDP passes through unchanged. Exceptions are logged,
     * and the SDP as rewritten so far is returned.
     */
    public static String rewriteSdp(String offerSdp, boolean isOffer, boolean stringNull) {
        try {
            if(!CodecPrefs.codecNames.isEmpty()) {
                if (isOffer) {
                    if (codecRules.isEmpty()) {
                        loadCodecRules(offerSdp);
                    }
                }
                // All listed video codecs are stripped first, so the m=video line ends at SAVPF
                // until codecs are added back below.
                offerSdp = removeUnusedCodecs(offerSdp);
                // Each name in codecNames is re-added in list order if it has a rule or, only when
                // stringNull is false, a supported decoder in RtcManager's decoderFactory. Since
                // each goes right after SAVPF, codecNames [VP8, H264] yields SAVPF 104 96 with the
                // template payload types.
                if(isOffer || !stringNull) {
                    for (String codec : CodecPrefs.codecNames) {
                        boolean decoderSupported = false;
                        if (!stringNull) {
                            DefaultBlacklistedVideoDecoderFactory decoderFactory = RtcManager.getInstance().decoderFactory;
                            decoderSupported = decoderFactory != null && decoderFactory.isDecoderCodecSupported(codec);
                        }
                        if (decoderSupported || codecRules.containsKey(codec)) {
                            offerSdp = applyCodecRule(codec, offerSdp);
                        }
                    }
                }
                else {
                    // Only one codec is re-added here: CodecPrefs.selectCodec(). If that has no
                    // rule, the first fallbackNames entry that has one is stored in
                    // CodecPrefs.selectedCodec and used instead.
                    if(!codecRules.containsKey(CodecPrefs.selectCodec())) {
                        for (String codec : CodecPrefs.fallbackNames) {
                            if (codecRules.containsKey(codec)) {
                                CodecPrefs.selectedCodec = codec;
                                break;
                            }
                        }
                    }
                    offerSdp = applyCodecRule(CodecPrefs.selectCodec(), offerSdp);
                }
            }
        }
        catch (Exception exc) {
            CrashReporter.instance.logError(exc, false);
        }
        return offerSdp;
    }

    /**
     * Finds the rtpmap line matching :codecCode codecStr/, e.g. a=rtpmap:96 VP8/90000. It then
     * removes every rtpmap, rtcp-fb and fmtp line for payload type 96, and the entry 96 from the
     * first m=video line, so SAVPF 96 97 becomes SAVPF 97. Without a matching rtpmap line, or with
     * no collected lines, the SDP comes back unchanged.
     */
    public static String removeCodecLines(String offerSdp, String codecStr, String codecCode) {
        try {
            StringBuilder lines = new StringBuilder();
            String[] splits = offerSdp.split("\r\n");

            int payloadType = -1;
            for (String split : splits) {
                if (split.indexOf(":" + codecCode + " " + codecStr + "/") != -1) {
                    String sub = split.substring(split.indexOf(":") + 1, split.indexOf(" "));
                    payloadType = Integer.parseInt(sub);
                }
                if (payloadType != -1 && split.contains(":" + payloadType + " ")) {
                    if (split.contains("a=rtpmap") || split.contains("a=rtcp-fb") || split.contains("a=fmtp")) {
                        lines.append(split + "\r\n");
                    }
                }
            }

            if (payloadType != -1) {
                if(lines.length() > 0) {
                    // The collected lines are removed only where they appear together as one block
                    // in that order, and replaceAll reads them as a regular expression.
                    String newSdp = offerSdp.replaceAll(lines.toString(), "");
                    int index = newSdp.indexOf("m=video");
                    if(index != -1) {
                        int ln = newSdp.indexOf("\r", index);
                        String mediaLine = newSdp.substring(index, ln == -1 ? newSdp.length() : ln);
                        return newSdp.replace(mediaLine, mediaLine.replace(" " + payloadType, ""));
                    }
                    return newSdp;
                }
            }
        }
        catch (Exception exc) {
            CrashReporter.instance.logError(exc, true);
        }
        return offerSdp;
    }

    /**
     * Removes every payload type listed after SAVPF in the first m=video line, not only unused
     * ones. For each one, the codec name is read from its rtpmap line (e.g. VP8 from a=rtpmap:96
     * VP8/90000), and removeCodecLines drops its lines and its list entry.
     */
    public static String removeUnusedCodecs(String modifiedSdp) {
        try {
            int index = modifiedSdp.indexOf("m=video");
            String mediaLine = null;
            if(index != -1) {
                int ln = modifiedSdp.indexOf("\r", index);
                mediaLine = modifiedSdp.substring(index, ln == -1 ? modifiedSdp.length() : ln);
            }
            // With no m=video line, mediaLine stays null. The exception this throws is logged, and
            // the SDP is returned unchanged.
            int pi = mediaLine.indexOf("SAVPF");
            if(pi != -1) {
                // Skips SAVPF and the space after it, so pts holds only the numbers, e.g. 96 97
                // 98.
                pi += 6;
                String pts = mediaLine.substring(pi);
                String split[] = pts.split(" ");
                for(String s : split) {
                    String pti = "rtpmap:" + s;
                    int ind = modifiedSdp.indexOf(pti);
                    String type = modifiedSdp.substring(ind + pti.length() + 1, modifiedSdp.indexOf("/", ind + pti.length() + 1));
                    modifiedSdp = removeCodecLines(modifiedSdp, type, s);
                }
            }
        }
        catch (Exception exc) {
            CrashReporter.instance.logError(exc, true);
        }
        return modifiedSdp;
    }

}

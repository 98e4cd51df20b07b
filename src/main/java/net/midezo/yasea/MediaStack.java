package net.midezo.yasea;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Process-wide singleton that queues media messages and keeps one MediaMessageManager per player
 * id.
 */
public class MediaStack {

    Map<Integer, MediaMessageManager> mediaManagerMap = new HashMap<>();
    /**
     * A Stack, so the most recently added item is the next one popped by playFromStack.
     */
    Stack<MediaInfo> mediaInfoStack = new Stack<>();

    private static MediaStack ourInstance = new MediaStack();

    public static MediaStack getInstance() {
        return ourInstance;
    }

    /**
     * Starts playback at once only when this item is the only one on the stack. A video also needs
     * no manager already registered for its id. In every other case the item waits until
     * playFromStack is called.
     */
    public void addToStack(IMediaEventListener mediaEventListener, Integer videoId, File file, boolean
            isVideo, boolean isAudio) {
        try {
            mediaInfoStack.push(new MediaInfo(mediaEventListener, videoId, file, isVideo, isAudio));
            if (mediaInfoStack.size() == 1) {
                if (!isVideo) {
                    playFromStack();
                } else if (mediaManagerMap.get(videoId) == null) {
                    playFromStack();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseMedia(Integer videoId) {
        try {
            MediaMessageManager mediaManager = mediaManagerMap.get(videoId);
            if (mediaManager != null) {
                mediaManager.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playFromStack() {
        try {
            if (!mediaInfoStack.isEmpty()) {
                MediaInfo mediaInfo = mediaInfoStack.pop();
                if (mediaInfo != null) {
                    playMediaMessage(mediaInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any manager already registered for this id is stopped with officialStop false before the new
     * one replaces it in the map. If setup or writeFileData throws, the next queued item is played
     * instead.
     */
    public void playMediaMessage(MediaInfo mediaInfo) {
        try {
            Integer videoId = mediaInfo.getPlayerId();
            File recording = mediaInfo.getFile();
            boolean isVideo = mediaInfo.isVideo();
            boolean isAudio = mediaInfo.isAudio();
            stopMediaMessage(videoId, false);
            MediaMessageManager mediaMessageManager = new MediaMessageManager(mediaInfo.getMediaEventListener(), this, videoId,
                    isVideo, isAudio);
            mediaManagerMap.put(videoId, mediaMessageManager);
            mediaMessageManager.writeFileData(recording);
        } catch (Exception e) {
            e.printStackTrace();
            // Skip the failed item so one bad file does not stall the queue.
            playFromStack();
        }
    }

    public void removeFromMediaManagerMap(Integer videoId) {
        try {
            mediaManagerMap.remove(videoId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no manager is registered for the id. A failure to resume moves on to the
     * next queued item.
     */
    public void resumeMedia(Integer videoId) {
        try {
            MediaMessageManager mediaManager = mediaManagerMap.get(videoId);
            if (mediaManager != null) {
                mediaManager.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
            playFromStack();
        }
    }

    public void stopMediaMessage(Integer videoId, boolean officialStop) {
        try {
            MediaMessageManager mediaManager = mediaManagerMap.get(videoId);
            if (mediaManager != null) {
                mediaManager.stopExternally(officialStop);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface IMediaEventListener {
        public int getStreamingFrameRate();

        public void embedVideoMessageFrameBuffer(byte[] data, int width, int height, boolean
                flipped, int degrees, int yuvFormat);

        public boolean isWebRtc();

        public boolean isLowProfileAudioStreaming();

        public boolean isVideoMessageEmbedding();

        public void setVideoMessageEmbedding(boolean videoMessageEmbedding);
    }

    /**
     * Inner, not static, class, so each instance also holds a reference to its MediaStack.
     */
    public class MediaInfo {
        Integer playerId;
        File file;
        boolean video;
        boolean audio;
        IMediaEventListener mediaEventListener;

        public MediaInfo(IMediaEventListener mediaEventListener, Integer playerId, File file, boolean video, boolean audio) {
            this.playerId = playerId;
            this.file = file;
            this.video = video;
            this.audio = audio;
            this.mediaEventListener = mediaEventListener;
        }

        public File getFile() {
            return file;
        }

        public IMediaEventListener getMediaEventListener() {
            return mediaEventListener;
        }

        public Integer getPlayerId() {
            return playerId;
        }

        public boolean isAudio() {
            return audio;
        }

        public boolean isVideo() {
            return video;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public void setPlayerId(Integer playerId) {
            this.playerId = playerId;
        }
    }
}

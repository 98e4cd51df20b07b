package v1;

/**
 * Stand-in for the RTMP chunk type of the RTMP library the app's streaming code was built with
 * (its shrinker moved it to v1.ChunkHeader). The app only prints it, in MediaCallbacks' basic
 * chunk header text; the library is not served here.
 */
public enum ChunkHeader {
    TYPE_0, TYPE_1, TYPE_2, TYPE_3
}

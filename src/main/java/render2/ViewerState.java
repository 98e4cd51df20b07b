package render2;

/**
 * The render fields of a stream viewer's signalling request (StreamStarter): tag is the signalling
 * URL, timestamp the host id and label the stream URL.
 */
public final class ViewerState extends RenderBase {
}

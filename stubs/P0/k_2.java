package P0;

/**
 * Stand-in for the SVGA parser's load-from-assets task (SVGAPlayer-Android, not served by Maven
 * Central). The SVGA decoder is not part of this stand-in: nothing is decoded or shown.
 */
public final class k_2 implements Runnable {
    final u parser;
    final String name;
    final Object state;
    final Object callback;
    final int kind;

    public k_2(u parser, String name, Object state, Object callback, int kind) {
        this.parser = parser;
        this.name = name;
        this.state = state;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}

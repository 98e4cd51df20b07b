package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A connection that provides an {@link InputStream} and {@link OutputStream} and can be
 * connected, closed and switched between blocking and nonblocking reads.
 */
public abstract class Connection {

    /**
     * Establishes the connection.
     */
    public abstract void connect() throws IOException;

    /**
     * Terminates the connection.
     */
    public abstract void close();

    /**
     * Sets whether reads from the connection should block or not.
     */
    public abstract void setBlocking(boolean blocking) throws IOException;

    /**
     * Returns the input stream for reading from the connection.
     */
    public abstract InputStream getInputStream() throws IOException;

    /**
     * Returns the output stream for writing to the connection.
     */
    public abstract OutputStream getOutputStream();

    /**
     * Whether the connection is currently open.
     */
    public abstract boolean isConnected();
}

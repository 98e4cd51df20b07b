package app.wsclient;

import app.effects.DispatchTask;
import app.wsconn.SocketConnection;
import app.wsdraft.SocketDraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * WebSocket client over a plain socket (ws://) or a TLS socket (wss://). This thread reads and
 * decodes, a DispatchTask writer thread (worker) sends what the connection queues. Subclasses get
 * the events: connected, a text or binary message, a failure, disconnected.
 */
public abstract class SocketClient implements Runnable {

    public static final int CONNECT_TIMEOUT_MS = 15000;

    public final URI uri;
    public final SocketConnection connection;
    public final boolean tcpNoDelay;
    public final boolean reuseAddr;
    public Socket socket;
    public OutputStream output;
    /** The writer thread, cleared when it ends. */
    public Thread worker;
    private Thread reader;
    /** Set by the owner when it connects and sends, to tell an idle socket. */
    public volatile long lastActivityTime;

    public SocketClient(URI uri, SocketDraft draft, boolean tcpNoDelay, boolean reuseAddr) {
        if (uri == null || draft == null) {
            throw new IllegalArgumentException();
        }
        this.uri = uri;
        this.tcpNoDelay = tcpNoDelay;
        this.reuseAddr = reuseAddr;
        this.connection = new SocketConnection(this, draft);
    }

    public abstract void onConnected();

    public abstract void onTextMessage(String message);

    /** Binary messages are dropped unless a subclass wants them. */
    public void onBinaryMessage(ByteBuffer bytes) {
    }

    public abstract void onFailure();

    public abstract void onDisconnected();

    /** Starts connecting on a new thread. A client connects once. */
    public void startConnection() {
        if (reader != null) {
            throw new IllegalStateException("WebSocketClient objects are not reuseable");
        }
        reader = new Thread(this);
        reader.setName("WebSocketConnectReadThread-" + reader.getId());
        reader.start();
    }

    /** Closes normally (code 1000). */
    public void close() {
        connection.close(1000, "");
    }

    public boolean isOpen() {
        return connection.isOpen();
    }

    private int port() {
        int port = uri.getPort();
        if (port != -1) {
            return port;
        }
        return "wss".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
    }

    @Override
    public void run() {
        InputStream input;
        try {
            boolean secure = "wss".equalsIgnoreCase(uri.getScheme());
            if (!secure && !"ws".equalsIgnoreCase(uri.getScheme())) {
                throw new IllegalArgumentException("Unknown scheme provided: " + uri.getScheme());
            }
            Socket plain = new Socket();
            socket = plain;
            plain.setTcpNoDelay(tcpNoDelay);
            plain.setReuseAddress(reuseAddr);
            plain.connect(new InetSocketAddress(uri.getHost(), port()), CONNECT_TIMEOUT_MS);
            if (secure) {
                SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                        .createSocket(plain, uri.getHost(), port(), true);
                SSLParameters params = ssl.getSSLParameters();
                params.setEndpointIdentificationAlgorithm("HTTPS");
                ssl.setSSLParameters(params);
                socket = ssl;
            }
            input = socket.getInputStream();
            output = socket.getOutputStream();
            connection.startHandshake(uri);
            worker = new Thread(new DispatchTask(this, this));
            worker.start();
        } catch (Exception e) {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            reportError(e);
            connection.closeConnection(-1, e.getMessage());
            return;
        }
        byte[] buffer = new byte[16384];
        try {
            int read;
            while (!connection.isClosed() && !Thread.currentThread().isInterrupted()
                    && (read = input.read(buffer)) != -1) {
                connection.decode(ByteBuffer.wrap(buffer, 0, read));
            }
            connection.close();
        } catch (IOException e) {
            handleSslError(e);
        } catch (RuntimeException e) {
            reportError(e);
            connection.closeConnection(1006, e.getMessage());
        }
    }

    private void handleSslError(IOException e) {
        if (!connection.isClosed()) {
            reportError(e);
        }
        connection.close();
    }

    /** A TLS fault of the writer thread. */
    public void handleSslError() {
        onFailure();
    }

    public void reportError(Exception e) {
        onFailure();
    }

    /** Called once when the connection ends: stops the writer, which closes the socket. */
    public void onConnectionClosed(int code, String reason) {
        Thread writer = worker;
        if (writer != null) {
            writer.interrupt();
        } else if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                reportError(e);
            }
        }
        onDisconnected();
    }
}

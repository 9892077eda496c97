/*
 * Acts as a ProxySelector set as the default; any URI whose path contains part is sent to a local
 * server socket. Each accepted connection waits on gate, then is piped both ways to AppTestCase's
 * server. release opens the gate for held and later connections. close releases, restores the
 * previous selector and closes the socket, and the accept loop's exception is swallowed by start.
 */
package cn.dalrorix.spireader;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** Holds requests whose path has the part until release, then passes them on. */
public class Stall extends ProxySelector implements AutoCloseable {

    /**
     * Kept so that non-matching URIs go through it, and so close can put it back.
     */
    final ProxySelector old = ProxySelector.getDefault();
    /**
     * Port 0 lets the system pick a free port; select hands out this socket's address as the
     * proxy.
     */
    final ServerSocket socket = new ServerSocket(0);
    /**
     * One countDown opens the latch for every waiting connection and for all later ones.
     */
    final CountDownLatch gate = new CountDownLatch(1);
    final String part;

    public Stall(String part) throws IOException {
        this.part = part;
        ProxySelector.setDefault(this);
        // Accepts forever; each client gets its own thread so one held connection does not block
        // the next accept.
        start(() -> {
            while (true) {
                Socket client = socket.accept();
                start(() -> {
                    gate.await();
                    Socket api = new Socket("127.0.0.1", AppTestCase.server().port());
                    // Request bytes are copied on a separate thread while this thread copies the
                    // reply, so both directions flow at once.
                    start(() -> client.getInputStream().transferTo(api.getOutputStream()));
                    return api.getInputStream().transferTo(client.getOutputStream());
                });
            }
        });
    }

    /**
     * Daemon threads keep blocked copies from holding the JVM open; any exception, such as the one
     * from a closed socket, silently ends the job.
     */
    static void start(Callable<?> job) {
        Thread t = new Thread(() -> {
            try {
                job.call();
            } catch (Exception closed) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @Override
    public List<Proxy> select(URI uri) {
        // URI.getPath can be null for opaque URIs; String.valueOf turns that into "null" instead
        // of throwing.
        return String.valueOf(uri.getPath()).contains(part)
                ? List.of(new Proxy(Proxy.Type.HTTP, socket.getLocalSocketAddress())) : old.select(uri);
    }

    /**
     * Left empty, so a failed proxy connection is not reported back to the selector.
     */
    @Override
    public void connectFailed(URI u, SocketAddress a, IOException e) {
    }

    public void release() {
        gate.countDown();
    }

    @Override
    public void close() throws IOException {
        release();
        ProxySelector.setDefault(old);
        socket.close();
    }
}

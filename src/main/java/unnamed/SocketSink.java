/*
 * Sends every chunk passed to onData to a socket through a BufferedOutputStream that is created on
 * first use. Bytes may wait in that buffer until flush2 is called or the buffer fills. isEnabled
 * answers false, and getMaxBytes and getLimit both answer -1.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class SocketSink implements PreLoadController {

    private OutputStream output;

    private Socket socket;

    public SocketSink(Socket socket) {
        this.socket = socket;
    }

    /**
     * Creates the buffered stream once and reuses it for every later write and flush.
     */
    private OutputStream getOutput() throws IOException {
        if (output == null) {
            output = new BufferedOutputStream(socket.getOutputStream());
        }
        return output;
    }

    @Override
    public void onData(byte[] data, int off, int len) throws IOException {
        getOutput().write(data, off, len);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int getMaxBytes() {
        return -1;
    }

    @Override
    public int getLimit() {
        return -1;
    }

    @Override
    public void flush2() throws IOException {
        getOutput().flush();
    }
}

/*
 * Runs a loopback connection through NONGLNatives' socket calls. Writes arrive at the peer as
 * sent, reads give null until data has come in and then a count-prefixed block, and closing ends
 * the writer thread and frees the handle for the next connection. A second test puts mixed values
 * into SocketsClient.ByteArrayBuffer and reads them back in order.
 */
package com.fentavia.knockdownboxes.nongl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SocketsTest {
    /**
     * The numeric loopback address, so the connection needs no name lookup.
     */
    private static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();

    @Test
    public void socketsWriteReadCloseAndReuseHandles() throws Exception {
        // Port 0 has the system pick a free port; the backlog of 2 allows the two connections this
        // block makes.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            int handle = NONGLNatives.javaCreateSocket(LOOPBACK, server.getLocalPort());
            Socket peer = server.accept();
            // Nothing has been sent yet, so the read returns null at once instead of blocking.
            assertNull(NONGLNatives.javaSocketRead(handle));

            NONGLNatives.javaSocketWrite(handle, new byte[] {1, 2, 3});
            byte[] received = new byte[3];
            new DataInputStream(peer.getInputStream()).readFully(received);
            assertArrayEquals(new byte[] {1, 2, 3}, received);

            peer.getOutputStream().write(new byte[] {9, 8});
            byte[] read = null;
            // Incoming data is taken up in the background, so this polls every 10 ms for up to 200
            // tries, about 2 s.
            for (int tries = 0; read == null && tries < 200; tries++) {
                Thread.sleep(10);
                read = NONGLNatives.javaSocketRead(handle);
            }
            // a little-endian count, then the bytes
            assertArrayEquals(new byte[] {2, 0, 0, 0, 9, 8}, Arrays.copyOf(read, 6));

            // socketsClients is a private static list indexed by handle; the writing thread is
            // fetched before closing so its end can be checked afterwards.
            List<SocketsClient> clients = ReflectionHelpers.getStaticField(NONGLNatives.class, "socketsClients");
            Thread writer = ReflectionHelpers.getField(clients.get(handle), "writingThread");
            NONGLNatives.javaCloseSocket(handle);
            // the writer ends with its socket
            writer.join(1000);
            assertFalse(writer.isAlive());
            // The closed handle's slot is taken again, so the new connection gets the same number.
            assertEquals(handle, NONGLNatives.javaCreateSocket(LOOPBACK, server.getLocalPort()));
        }
        int closedPort;
        // Opening and closing a server leaves a loopback port with no listener, so the connect
        // below fails and returns -1.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = closed.getLocalPort();
        }
        assertEquals(-1, NONGLNatives.javaCreateSocket(LOOPBACK, closedPort));
    }

    @Test
    public void byteArrayBufferReadsBackIntsAndFloatsInOrderAcrossGrowth() {
        SocketsClient.ByteArrayBuffer buffer = new SocketsClient.ByteArrayBuffer();
        // All twenty rounds are put before any read, so the reads walk the whole buffer from its
        // start.
        for (int i = 0; i < 20; i++) {
            buffer.put(-1000 * i);
            buffer.put(i + 0.5f);
            buffer.put(new byte[] {(byte) i, 7, 7});
        }
        for (int i = 0; i < 20; i++) {
            assertEquals(-1000 * i, buffer.getInt());
            assertEquals(i + 0.5f, buffer.getFloat(), 0);
            assertEquals((byte) i, buffer.getByte());
            // The two 7s of each array are read and discarded to keep the next round aligned.
            buffer.getByte();
            buffer.getByte();
        }
    }
}

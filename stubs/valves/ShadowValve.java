/*
 * Stand-in for the Bluetooth valves (a device, not rebuilt): a Robolectric shadow of BluetoothDevice
 * whose RFCOMM sockets are each a new connection to the valve. Each valve keeps the bytes of every
 * command it received and the sockets not yet closed, and a valve marked out of reach refuses
 * connections.
 */
package valves;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(BluetoothDevice.class)
public class ShadowValve extends ShadowBluetoothDevice {
    private final List<byte[]> mReceived = new CopyOnWriteArrayList<>();
    private final List<BluetoothSocket> mOpenSockets = new CopyOnWriteArrayList<>();
    private volatile boolean mOutOfReach;

    /** The commands this valve received, one a connection, oldest first. */
    public static List<byte[]> received(BluetoothDevice valve) {
        return ((ShadowValve) Shadow.extract(valve)).mReceived;
    }

    /** How many sockets to this valve were created and not closed. */
    public static int openSockets(BluetoothDevice valve) {
        return ((ShadowValve) Shadow.extract(valve)).mOpenSockets.size();
    }

    public static void setOutOfReach(BluetoothDevice valve, boolean outOfReach) {
        ((ShadowValve) Shadow.extract(valve)).mOutOfReach = outOfReach;
    }

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        Connection connection = Shadow.extract(socket);
        connection.mValve = this;
        mOpenSockets.add(socket);
        return socket;
    }

    /** One connection to a valve: what is written reaches the valve when the socket closes. */
    @Implements(BluetoothSocket.class)
    public static class Connection {
        private ShadowValve mValve;
        @RealObject private BluetoothSocket mSocket;
        private volatile boolean mConnected;
        private final ByteArrayOutputStream mWritten = new ByteArrayOutputStream();

        @Implementation
        protected void connect() throws IOException {
            if (mValve.mOutOfReach) {
                throw new IOException("the valve is out of reach");
            }
            mConnected = true;
        }

        @Implementation
        protected OutputStream getOutputStream() {
            return mWritten;
        }

        /** Called again by the app's try and by the socket's finalizer: only the first close of a connection counts. */
        @Implementation
        protected synchronized void close() {
            mValve.mOpenSockets.remove(mSocket);
            if (mConnected) {
                mConnected = false;
                mValve.mReceived.add(mWritten.toByteArray());
            }
        }
    }
}

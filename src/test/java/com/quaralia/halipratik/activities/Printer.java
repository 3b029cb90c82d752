package com.quaralia.halipratik.activities;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.UUID;

/**
 * The printer for the tests: Robolectric's Bluetooth with one bonded device whose SPP socket keeps
 * what the app writes. Robolectric hands every device the same socket, so {@link #next()} gives the
 * following job a fresh one.
 */
final class Printer {
    static final String MAC = "DC:0D:30:11:22:33";
    final BluetoothDevice device;
    private BluetoothSocket socket;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    Printer() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName("Milestone P80F");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        next();
    }

    /** A new socket for the next connection; what the previous one got is dropped. */
    void next() {
        ShadowBluetoothDevice.reset();
        ShadowAlertDialog.reset();
        received.reset();
        try {
            socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        ((ShadowBluetoothSocket) shadowOf(socket)).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                synchronized (received) {
                    received.write(b);
                }
            }

            @Override
            public void write(byte[] b, int off, int len) {
                synchronized (received) {
                    received.write(b, off, len);
                }
            }
        });
    }

    /** The next connect fails, as with a printer switched off. */
    void unreachable() throws IOException {
        ((ShadowBluetoothSocket) shadowOf(socket)).setConnectException(new IOException("read failed, socket might closed or timeout"));
        socket.close();
    }

    byte[] bytes() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    /** The job wrote something, then closed its connection or asked about a second copy. */
    boolean done() {
        return bytes().length > 0 && (!socket.isConnected() || ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    /** What the printer got, read as the GBK text the app encodes. */
    String text() {
        return new String(bytes(), Charset.forName("GBK"));
    }
}

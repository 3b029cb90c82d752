package com.quaralia.halipratik.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Serial port (SPP) client connection to a Bluetooth printer. connect() opens an RFCOMM socket on
 * a thread of its own; write() sends bytes on the caller's thread, in call order.
 * Everything the service finds out by itself goes to the Handler given to the constructor:
 * what 1 with arg1 = the new state (2 connecting, 3 connected, 1 the connect failed, 0 the
 * connection was lost), what 4 once connected (getState() is already 3 then), what 6 after a lost
 * connection and what 7 after a failed connect. start() and stop() change the state without a
 * message, since the caller asked for them.
 */
public class BluetoothService {
    private static final String TAG = "BluetoothService";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // getState() values, also sent as arg1 of MESSAGE_STATE_CHANGE
    private static final int STATE_NONE = 0;
    private static final int STATE_LISTEN = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;

    // Handler message codes
    private static final int MESSAGE_STATE_CHANGE = 1;
    private static final int MESSAGE_CONNECTED = 4;
    private static final int MESSAGE_CONNECTION_LOST = 6;
    private static final int MESSAGE_UNABLE_CONNECT = 7;

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState;

    // May be called from any thread; the service needs no Looper of its own.
    public BluetoothService(Context context, Handler handler) {
        mAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        mHandler = handler;
        mState = STATE_NONE;
    }

    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /**
     * Drops any connection or attempt and leaves the service idle (state 1), ready for connect().
     * A printer is always the listening side, so nothing is accepted here.
     */
    public synchronized void start() {
        cancelThreads();
        mState = STATE_LISTEN;
    }

    /**
     * Starts connecting to the device and reports state 2.
     */
    public synchronized void connect(BluetoothDevice device) {
        cancelThreads();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    private synchronized void connected(BluetoothSocket socket) {
        cancelThreads();
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        setState(STATE_CONNECTED);
        mHandler.obtainMessage(MESSAGE_CONNECTED).sendToTarget();
    }

    /**
     * Closes the connection (or the attempt) and leaves state 0.
     */
    public synchronized void stop() {
        cancelThreads();
        mState = STATE_NONE;
    }

    /**
     * Sends the bytes to the printer; ignored unless connected.
     */
    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED)
                return;
            r = mConnectedThread;
        }
        r.write(out);
    }

    private void cancelThreads() {
        if (mConnectThread != null) {
            ConnectThread thread = mConnectThread;
            mConnectThread = null;
            thread.cancel();
        }
        if (mConnectedThread != null) {
            ConnectedThread thread = mConnectedThread;
            mConnectedThread = null;
            thread.cancel();
        }
    }

    // The connect failed: state 1 (the callers open their fallback on it), then what 7.
    private void connectionFailed() {
        setState(STATE_LISTEN);
        mHandler.obtainMessage(MESSAGE_UNABLE_CONNECT).sendToTarget();
    }

    // An open connection broke: state 0, then what 6.
    private void connectionLost() {
        setState(STATE_NONE);
        mHandler.obtainMessage(MESSAGE_CONNECTION_LOST).sendToTarget();
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mmDevice;
        private BluetoothSocket mmSocket;

        ConnectThread(BluetoothDevice device) {
            mmDevice = device;
        }

        @SuppressLint("MissingPermission")
        public void run() {
            BluetoothSocket socket = null;
            try {
                socket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                synchronized (BluetoothService.this) {
                    if (mConnectThread != this) {
                        socket.close();
                        return;
                    }
                    mmSocket = socket;
                }
                socket.connect();
            } catch (IOException e) {
                Log.e(TAG, "connect failed", e);
                close(socket);
                synchronized (BluetoothService.this) {
                    // A connect cancelled by stop(), start() or a new connect() is not a failure.
                    if (mConnectThread == this) {
                        mConnectThread = null;
                        connectionFailed();
                    }
                }
                return;
            }
            synchronized (BluetoothService.this) {
                if (mConnectThread != this) {
                    close(socket);
                    return;
                }
                mConnectThread = null;
                connected(socket);
            }
        }

        void cancel() {
            synchronized (BluetoothService.this) {
                close(mmSocket);
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private InputStream mmInStream;
        private OutputStream mmOutStream;

        ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            try {
                mmInStream = socket.getInputStream();
                mmOutStream = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "socket streams not available", e);
            }
        }

        // Reads (and drops) whatever the printer sends, only to notice when the link breaks.
        public void run() {
            byte[] buffer = new byte[256];
            try {
                while (mmInStream.read(buffer) >= 0) {
                }
            } catch (IOException e) {
                Log.e(TAG, "disconnected", e);
            }
            synchronized (BluetoothService.this) {
                // A connection closed by stop(), start() or connect() is not reported as lost.
                if (mConnectedThread == this) {
                    mConnectedThread = null;
                    close(mmSocket);
                    connectionLost();
                }
            }
        }

        void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
            } catch (IOException e) {
                Log.e(TAG, "write failed", e);
            }
        }

        void cancel() {
            close(mmSocket);
        }
    }

    private static void close(BluetoothSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }
}

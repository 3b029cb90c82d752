/*
 * Stores a player ID once in a file named PLAYERID in the app's files directory and reads the
 * whole file back. Both public methods are synchronized static, so they share the class lock and
 * never run at the same time.
 */
package com.quaralia.halipratik.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PlayerID {
    private static final String INSTALLATION = "PLAYERID";

    public synchronized static void setPlayerID(Context context, String playerID) {
        File installation = new File(context.getFilesDir(), INSTALLATION);
        try {
            // Write-once: an existing file is kept, so later calls with a different ID change
            // nothing. Write errors surface as RuntimeException.
            if (!installation.exists()) {
                writeInstallationFile(installation, playerID);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    public synchronized static String getPlayerID(Context context) {
        File installation = new File(context.getFilesDir(), INSTALLATION);
        try {
            // A missing or unreadable file yields an empty string instead of an exception.
            return readInstallationFile(installation);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // Decoded with the platform default charset, matching the getBytes call in
        // writeInstallationFile.
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation, String playerID) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        try {
            out.write(playerID.getBytes());
        } finally {
            out.close();
        }
    }
}

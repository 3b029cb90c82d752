/*
 * Room database holding only the path table, reached through one process-wide instance.
 * getInstance builds that instance on its first call, under the class lock, and imagePathDao hands
 * out the operations on the table.
 */
package com.quaralia.halipratik.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {ImagePath.class}, version = 1)
public abstract class ImagePathDatabase extends RoomDatabase {
    private static final String DB_NAME = "path_db";
    private static ImagePathDatabase instance;

    public static synchronized ImagePathDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding on to an activity.
            // fallbackToDestructiveMigration drops and recreates the tables when the stored
            // version differs and no migration is defined.
            instance = Room.databaseBuilder(context.getApplicationContext(),
                    ImagePathDatabase.class, DB_NAME).fallbackToDestructiveMigration().build();
        }
        return instance;
    }

    public abstract ImagePathDao imagePathDao();
}

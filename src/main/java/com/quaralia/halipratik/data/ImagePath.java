/*
 * Room entity for the path table: one row per stored path string, keyed by an integer id that the
 * database assigns.
 */
package com.quaralia.halipratik.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "path")
public class ImagePath {
    @PrimaryKey(autoGenerate = true)
    public int id;
    @ColumnInfo(name = "path")
    public String path;

    public ImagePath(int id, String path) {
        this.id = id;
        this.path = path;
    }

    @Ignore
    public ImagePath(String path) {
        this.path = path;
    }
}

/*
 * Declares the path-table operations: insert one row, delete one row by id, delete every row, and
 * read all rows.
 */
package com.quaralia.halipratik.data;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ImagePathDao {

    @Insert
    void insertPath(ImagePath imagePath);

    @Delete
    void deleteCurPath(ImagePath imagePath);

    @Query("DELETE FROM path")
    void deletePath();

    @Query("Select * from path")
    List<ImagePath> getImagePath();
}

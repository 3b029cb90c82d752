/*
 * Uploads JPEG files to Google Drive under a three-level folder chain (a root folder named
 * Halipratik, then a folder named by Common.mountYear, then a folder named by Common.day), and
 * deletes Drive files by id. The constructor restores cached folder ids from SessionManager. It
 * keeps the day and mountYear ids only when the stored last day and mountYear match the current
 * ones. Each upload first searches Drive for unknown folders, then creates any still missing and
 * caches their new ids, and finally uploads into the deepest known folder and makes the file
 * readable by anyone. The folder id fields are state shared by the constructor and every task.
 */
package com.quaralia.halipratik.service;

import android.content.Context;
import android.util.Log;

import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.SessionManager;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.Permission;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A service for accessing the user's Google Drive. Saves images into a "Halipratik" folder,
 * inside a folder for the current month-year and a folder for the current day.
 */
public class DriveService {
    /**
     * One worker thread runs every upload and delete task in submission order, so tasks read and
     * write the folder id fields one at a time.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private Drive mDriveService;
    /**
     * Cached Drive folder ids; null means unknown, so the next upload searches for or creates that
     * folder.
     */
    private String halipratikFolderId;
    private String mountYearFolderId;
    private String dayFolderId;
    /**
     * Built once and reused on every upload to give read access to anyone, not only to named
     * users.
     */
    private Permission permission;
    private SessionManager sessionManager;

    public DriveService(Drive driveService, Context context) {
        this.mDriveService = driveService;
        this.permission = new Permission();
        this.permission.setType("anyone");
        this.permission.setRole("reader");
        this.sessionManager = new SessionManager(context);
        // init reads through sessionManager, so this call must stay after that assignment.
        init();
    }

    /**
     * Example: if last_day holds the same string as Common.day, day_folder_id is reused; once
     * Common.day differs, dayFolderId starts as null, so the next upload finds or creates that
     * day's folder. An empty stored id is treated the same as null.
     */
    private void init() {
        String lastFolderDay = this.sessionManager.GetValue("last_day");
        if (!lastFolderDay.equals("") && lastFolderDay.equals(Common.day)){
            this.dayFolderId = this.sessionManager.GetValue("day_folder_id");
        } else {
            this.dayFolderId = null;
        }

        if (this.dayFolderId != null && this.dayFolderId.equals("")){
            this.dayFolderId = null;
        }

        String lastFolderYear = this.sessionManager.GetValue("last_mount_year");

        if (!lastFolderYear.equals("") && lastFolderYear.equals(Common.mountYear)){
            this.mountYearFolderId = this.sessionManager.GetValue("mount_year_folder_id");
        } else {
            this.mountYearFolderId = null;
        }

        if (this.mountYearFolderId != null && this.mountYearFolderId.equals("")){
            this.mountYearFolderId = null;
        }

        // The root folder id is reused with no day or mountYear check.
        this.halipratikFolderId = this.sessionManager.GetValue("halipratik_folderId");
        if (this.halipratikFolderId != null && this.halipratikFolderId.equals("")){
            this.halipratikFolderId = null;
        }

        // Stored only after the checks above, so those checks compared against the values left by
        // the previous instance.
        this.sessionManager.SetValue("last_day", Common.day);
        this.sessionManager.SetValue("last_mount_year", Common.mountYear);
    }

    /**
     * Write a file to Google Drive
     *
     * @param file the file to write
     * @return a {@link Task} that handles file creation.
     */
    public Task<String> updateFileImage(final File file) {
        // Tasks.call runs the callable on mExecutor; an exception thrown inside fails the returned
        // Task instead of reaching the caller.
        return Tasks.call(mExecutor, new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Look up existing folders when their ids are not cached.
                if ((halipratikFolderId == null || mountYearFolderId == null) && dayFolderId == null){
                    // Walks every page of the Drive listing until no next page token remains. Each
                    // request asks only for id, name and parents.
                    String pageToken = null;
                    do {
                        FileList result = mDriveService.files().list()
                                .setSpaces("drive")
                                .setOrderBy("folder")
                                .setFields("nextPageToken, files(id, name, parents)")
                                .setPageToken(pageToken)
                                .execute();
                        // This loop variable hides the method's file parameter; inside the loop,
                        // file is the Drive entry.
                        for (com.google.api.services.drive.model.File file : result.getFiles()) {
                            // Entries whose name contains jpg are skipped and are never matched as
                            // folders.
                            if (file.getName().contains("jpg"))
                                continue;
                            List<String> parents = file.getParents();

                            // The else-if chain fills at most one id per entry. The root and
                            // mountYear folders match by name alone. The day folder must also list
                            // mountYearFolderId as a parent, so it matches only when that id is
                            // already known from the cache or an earlier entry.
                            if (halipratikFolderId == null && file.getName().equals("Halipratik")){
                                halipratikFolderId = file.getId();
                            } else if (mountYearFolderId == null && file.getName().equals(Common.mountYear)){
                                mountYearFolderId = file.getId();
                            }
                            else if (dayFolderId == null && file.getName().equals(Common.day) && isChildControl(parents, mountYearFolderId)){
                                dayFolderId = file.getId();
                            }
                        }
                        pageToken = result.getNextPageToken();
                    } while (pageToken != null);
                }

                //Halipratik folder
                if (halipratikFolderId == null) {
                    // No parents are set, so Drive puts the new root folder at the top of the
                    // user's Drive.
                    com.google.api.services.drive.model.File halipratikFolder = new com.google.api.services.drive.model.File();
                    halipratikFolder.setName("Halipratik");
                    halipratikFolder.setMimeType("application/vnd.google-apps.folder");

                    com.google.api.services.drive.model.File createdHalipratikFolder = mDriveService.files()
                            .create(halipratikFolder)
                            .setFields("id")
                            .execute();

                    // Only created ids are written to the session; ids found by the search above
                    // are kept in the fields only.
                    if (createdHalipratikFolder != null) {
                        halipratikFolderId = createdHalipratikFolder.getId();
                        sessionManager.SetValue("halipratik_folderId", halipratikFolderId);
                    }
                }

                // Each level is created only when its parent id is known, so a root that could not
                // be created also skips the mountYear and day folders.
                if (halipratikFolderId != null){
                    //Running Year folder
                    if (mountYearFolderId == null) {
                        com.google.api.services.drive.model.File yearFolder = new com.google.api.services.drive.model.File();
                        yearFolder.setName(Common.mountYear);
                        yearFolder.setParents(Collections.singletonList(halipratikFolderId));
                        yearFolder.setMimeType("application/vnd.google-apps.folder");

                        com.google.api.services.drive.model.File createdYearFolder = mDriveService.files()
                                .create(yearFolder)
                                .setFields("id")
                                .execute();

                        if (createdYearFolder != null) {
                            mountYearFolderId = createdYearFolder.getId();
                            sessionManager.SetValue("mount_year_folder_id", mountYearFolderId);
                        }
                    }

                    if (mountYearFolderId != null){
                        //Running Day folder
                        if (dayFolderId == null) {
                            com.google.api.services.drive.model.File dayFolder = new com.google.api.services.drive.model.File();
                            dayFolder.setName(Common.day);
                            dayFolder.setParents(Collections.singletonList(mountYearFolderId));
                            dayFolder.setMimeType("application/vnd.google-apps.folder");
                            com.google.api.services.drive.model.File createdDayFolder = mDriveService.files()
                                    .create(dayFolder)
                                    .setFields("id")
                                    .execute();
                            if (createdDayFolder != null){
                                dayFolderId = createdDayFolder.getId();
                                sessionManager.SetValue("day_folder_id", dayFolderId);
                            }
                        }
                    }
                }

                // The upload goes into the deepest known folder: day, else mountYear, else the
                // root; with none known, no parent is set.
                com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File();
                if (dayFolderId != null) {
                    Log.i("DriveServicedayFolderId: ", String.valueOf(dayFolderId));
                    metadata.setParents(Collections.singletonList(dayFolderId));
                } else if (mountYearFolderId != null) {
                    Log.i("DriveServicemountYearFolderId: ", String.valueOf(mountYearFolderId));
                    metadata.setParents(Collections.singletonList(mountYearFolderId));
                } else if (halipratikFolderId != null) {
                    Log.i("DriveServicehalipratikFolderId: ", String.valueOf(halipratikFolderId));
                    metadata.setParents(Collections.singletonList(halipratikFolderId));
                }

                // When the local file does not exist, no name is set on the Drive entry.
                if (file.exists()) {
                    metadata.setName(file.getName());
                }

                // The content is always sent as image/jpeg, whatever the file's actual type.
                FileContent content = new FileContent("image/jpeg", file);
                com.google.api.services.drive.model.File googleFile = null;

                // A creation error is only logged here; the null check below turns it into an
                // IOException, which fails the Task.
                try {
                    googleFile = mDriveService.files().create(metadata, content).execute();
                } catch (Exception e) {
                    Log.i("DriveService", e.getLocalizedMessage());
                }

                if (googleFile == null) {
                    throw new IOException("Null result when requesting file creation");
                }

                // If this permission call throws, the Task fails even though the file is already
                // uploaded.
                mDriveService.permissions().create(googleFile.getId(), permission).execute();

                // Resolves the Task with the new Drive file id.
                return googleFile.getId();
            }

            /**
             * Returns true if the parent list contains the given folder id.
             */
            private boolean isChildControl(List<String> list, String folderId){
                // A null parent list or a null folder id yields false.
                return list != null && folderId != null && list.contains(folderId);
            }
        });
    }


    /**
     * Runs on the same worker thread as uploads. Any exception resolves the Task with false
     * instead of failing it, so callers only ever see true or false.
     */
    public Task<Boolean> removeDriveFile(final String fileId) {
        return Tasks.call(mExecutor, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                try {
                    mDriveService.files().delete(fileId).execute();
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }
}

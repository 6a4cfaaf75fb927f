/*
 * Performs the file manager's disk work: copying, moving, deleting, renaming, creating folders,
 * reading and writing text, zipping and unzipping, plus finding the removable SD card and
 * filtering listings. Write operations first ask isSdCardPath whether a path lies on the card; on
 * API 21 and later card paths go through a DocumentFile tree rooted at the "TREE_URI" preference
 * and walked one segment at a time via getSdCardRelativePath, while other paths use java.io
 * directly. The instance operations share the cancelled flag, the two open channels and the byte
 * counters behind ProgressListener, so a caller sets a listener and then starts one operation.
 * Results come back as ActionMessage success/text pairs rather than exceptions, and completed
 * changes are pushed to MediaStore through removeFromMediaStore and FileOpenUtils.notifyFileAdded.
 */
package com.obralix.filemanager.controller.fileoperation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import com.easy.filemanager.fileexplorer.R;
import com.utils.AppLogger;
import com.utils.AppPreferences;
import com.utils.ToastUtils;
import com.obralix.filemanager.recyclebin.RecycleBinMover;
import com.obralix.filemanager.utils.ActionMessage;
import com.obralix.filemanager.utils.AppUtils;
import com.obralix.filemanager.utils.FileNameUtils;
import com.obralix.filemanager.utils.FileOpenUtils;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.observer.ObserverService;
import com.obralix.filemanager.services.FileServiceNotifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * The DefaultLocale suppression covers the locale-dependent toLowerCase in isApkFile. Progress
 * counters, channels and the cancel flag are instance fields shared by every copy path, so two
 * operations running on one instance at the same time would mix their progress and cancellation.
 */
@SuppressLint("DefaultLocale")
public class FileOperations {
    /**
     * Receives a whole-number percentage from updateProgress, and only when it is higher than the
     * last value sent.
     */
    public interface ProgressListener {
        public void onProgress(int percent);
    }

    // Copy
    private FileChannel inChannel;
    /**
     * Held as fields, not locals, so cancel() on another thread can close them and abort a
     * transferTo in progress. Only the listener-less copy branches open them, and they are set
     * back to null after each transfer.
     */
    private FileChannel outChannel;

    // Progress
    private ProgressListener listener;
    /**
     * Denominator for the percentage; callers set it to the size of the whole job before copying,
     * and it is not reset between files, so one percentage spans a multi-file copy.
     */
    private long totalBytes = 0;
    /**
     * Numerator, increased by each buffer written in the listener branches of copyFile and
     * copyFileToSdCard.
     */
    private long copiedBytes = 0;
    /**
     * Last percentage sent to the listener; it keeps updateProgress from repeating a value or
     * going backwards.
     */
    private long reportedPercent = 0;

    // Cancellation
    private volatile boolean cancelled = false;

    /**
     * Setting the volatile flag stops the buffered copy loops at their next chunk. Operations set
     * cancelled back to false when they start, so a cancel issued before an operation begins has
     * no effect on it.
     */
    public void cancel() {
        cancelled = true;

        // Closing a channel during transferTo makes that call throw in the copying thread;
        // copyFile and copyFileToSdCard catch it and return a failure message.
        try {
            if (inChannel != null) {
                inChannel.close();
                inChannel = null;
            }
            if (outChannel != null) {
                outChannel.close();
                outChannel = null;
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    // Progress

    public void setProgressListener(ProgressListener listener) {
        // Also zeroes the counters, so passing null both detaches the listener and clears the
        // progress from the last run.
        this.listener = listener;
        totalBytes = 0;
        copiedBytes = 0;
        reportedPercent = 0;
    }

    /**
     * Returns the root of the first secondary storage volume with a usable path, or "" when none
     * is found. findSdCardRoot is consulted only to store the "SDCARD_NAME" preference; the value
     * returned comes from getExternalFilesDirs. Example: an entry
     * "/storage/card/Android/data/<package>/files/mounted" yields "/storage/card" and stores
     * "card".
     */
    public static String getExternalSdCardPath(Context context) {
        try {
            String sdcardPath = findSdCardRoot();

            // java.io.File leaves length() of a directory unspecified; the code treats any nonzero
            // value as a mounted, usable volume.
            if (!sdcardPath.isEmpty() && new File(sdcardPath).length() != 0) {
                try {
                    // The last path segment becomes "SDCARD_NAME", which getSdCardRelativePath
                    // later searches for inside absolute paths; "/storage/sdcard1" stores
                    // "sdcard1".
                    String[] pathParts = sdcardPath.split("\\/");
                    AppPreferences.put(context, "SDCARD_NAME", pathParts[pathParts.length - 1]);
                } catch (Exception e) {
                    AppLogger.logError(e);
                }
            }

            // getExternalFilesDirs returns one app-specific folder per volume with the primary
            // volume at index 0, so the scan starts at 1. Entries can be null for a volume that is
            // not available, hence the null check.
            File extDirPaths[] = ContextCompat.getExternalFilesDirs(context, "mounted");
            if (extDirPaths.length >= 2) {
                for (int i = 1; i < extDirPaths.length; i++) {
                    if (extDirPaths[i] != null) {
                        String rawSdcardPath = extDirPaths[i].getPath();
                        // Cutting at "/Android/data/" strips the app-specific suffix and leaves
                        // the volume root. When the marker is absent the index is -1, substring
                        // throws, and the outer catch returns "".
                        int index = rawSdcardPath.indexOf("/Android/data/");
                        sdcardPath = rawSdcardPath.substring(0, index);

                        if (new File(sdcardPath).length() != 0) {
                            try {
                                String[] pathParts = sdcardPath.split("\\/");
                                // This overwrites the name stored from findSdCardRoot, so the
                                // preference ends up naming the volume that is actually returned.
                                AppPreferences.put(context, "SDCARD_NAME",
                                                         pathParts[pathParts.length - 1]);
                            } catch (Exception e) {
                                AppLogger.logError(e);
                            }

                            return rawSdcardPath.substring(0, index);
                        }
                    }
                }
            }

            return "";

        } catch (Exception ignored) {
            AppLogger.logError(ignored);
        }

        return "";
    }

    @SuppressLint("SdCardPath")
    private static String findSdCardRoot() {
        // Reads the SECONDARY_STORAGE environment variable first; new File("") does not exist, so
        // a missing variable falls through to the fixed list.
        String rootSdCard =
                System.getenv("SECONDARY_STORAGE") == null ? "" : System.getenv("SECONDARY_STORAGE");
        File sdCard = new File(rootSdCard);
        if (sdCard.exists()) {
            rootSdCard = sdCard.getAbsolutePath();
        } else {
            String[] possibleRoots =
                    {"/storage/sdcard1",
                            "/storage/extsdcard",
                            "/storage/sdcard0/external_sdcard",
                            "/mnt/extsdcard", "/mnt/sdcard/external_sd",
                            "/mnt/external_sd", "/mnt/media_rw/sdcard1",
                            "/removable/microsd",
                            "/mnt/emmc", "/storage/external_SD",
                            "/storage/ext_sd",
                            "/storage/removable/sdcard1",
                            "/data/sdext", "/data/sdext2", "/data/sdext3", "/data/sdext4", "/sdcard1",
                            "/sdcard2",
                            "/storage/microsd"
                    };

            // Candidates are probed in list order and the first existing path wins; if none exists
            // the result is "", which getExternalSdCardPath treats as no card.
            for (String path : possibleRoots) {
                try {
                    sdCard = new File(path);
                    if (sdCard.exists()) {
                        return sdCard.getAbsolutePath();
                    }
                } catch (Exception e) {
                    AppLogger.logError(e);
                }
            }

            rootSdCard = "";
        }

        return rootSdCard;
    }

    /**
     * Recursively adds the lengths of regular files under the folder; copyItem uses it as
     * totalBytes for a folder copy so the percentage covers the whole tree.
     */
    private long getFolderSize(File folder) {
        long length = 0;
        File[] files = folder.listFiles();

        for (File file : files) {
            if (file.isFile()) {
                length += file.length();
            } else {
                length += getFolderSize(file);
            }
        }

        return length;
    }

    // Validate file

    private boolean isDocumentFile(String filename) {
        boolean result = false;
        // Case-sensitive suffix match against the FileExtensions table; the first matching
        // extension ends the scan.
        for (int i = 0; i < FileExtensions.documentExtensions.length; i++) {
            if (filename.endsWith(FileExtensions.documentExtensions[i])) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * The image, video and audio checks repeat the document check's case-sensitive suffix scan
     * over their own FileExtensions tables, and unlike the document and compressed checks they are
     * public.
     */
    public boolean isImageFile(String filename) {
        boolean result = false;
        for (int i = 0; i < FileExtensions.imageExtensions.length; i++) {
            if (filename.endsWith(FileExtensions.imageExtensions[i])) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean isVideoFile(String filename) {
        boolean result = false;
        for (int i = 0; i < FileExtensions.videoExtensions.length; i++) {
            if (filename.endsWith(FileExtensions.videoExtensions[i])) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean isAudioFile(String filename) {
        boolean result = false;
        for (int i = 0; i < FileExtensions.audioExtensions.length; i++) {
            if (filename.endsWith(FileExtensions.audioExtensions[i])) {
                result = true;
                break;
            }
        }
        return result;
    }

    private boolean isCompressedFile(String filename) {
        boolean result = false;
        for (int i = 0; i < FileExtensions.compressExtensions.length; i++) {
            if (filename.endsWith(FileExtensions.compressExtensions[i])) {
                result = true;
                break;
            }
        }

        return result;
    }

    private boolean isApkFile(String filename) {
        boolean result = false;
        // Lowercasing first makes ".APK" and ".Apk" match as well.
        if (filename.toLowerCase().endsWith(".apk")) {
            result = true;
        }
        return result;
    }

    // List
    private File[] listDirectories(String parentFolder) {
        // Keeps only visible, readable subdirectories. Returns null when the parent does not exist
        // or cannot be listed, so callers test for null before looping.
        File parent = new File(parentFolder);
        return (parent.exists()) ? parent.listFiles(new FilenameFilter() {
            public boolean accept(File file, String filename) {
                File selectedFile = new File(file, filename);
                return (selectedFile.isDirectory() && !selectedFile.isHidden() &&
                        selectedFile.canRead());
            }
        }) : null;
    }

    /**
     * Same filter as listDirectories but for regular files; copyFolder uses both, so hidden or
     * unreadable entries are not copied.
     */
    private File[] listRegularFiles(String parentFolder) {
        File parent = new File(parentFolder);
        return (parent.exists()) ? parent.listFiles(new FilenameFilter() {
            public boolean accept(File file, String filename) {
                File selectedFile = new File(file, filename);
                return (selectedFile.isFile() && !selectedFile.isHidden() &&
                        selectedFile.canRead());
            }
        }) : null;
    }

    /**
     * Filters the direct children of parentFolder by category. Every accepted entry must be a
     * visible, readable regular file, so "folder" actually means all such files regardless of
     * extension, and an unknown type string yields an empty array. Returns null when the parent is
     * missing.
     */
    private File[] listFilesByType(String parentFolder, String type) {
        File parent = new File(parentFolder);
        return (parent.exists()) ? parent.listFiles(new FilenameFilter() {
            public boolean accept(File file, String filename) {
                File selectedFile = new File(file, filename);

                return (selectedFile.exists()) &&
                        selectedFile.isFile() &&
                        !selectedFile.isHidden() &&
                        selectedFile.canRead() &&
                        ((type.equals("document") && isDocumentFile(
                                filename)) || (type.equals("image") &&
                                isImageFile(filename)) || (type.equals("video") &&
                                isVideoFile(filename)) || (type.equals("audio") &&
                                isAudioFile(filename)) || (type.equals("compress") &&
                                isCompressedFile(filename)) || (type.equals("app") &&
                                isApkFile(filename)) || (type.equals("folder")));
            }
        }) : null;
    }

    // Total
    private long totalSize(File[] files) {
        // Sums direct lengths without recursion; the arrays passed in come from listFilesByType
        // and hold only regular files. A per-file failure is logged and that file counts as 0.
        long length = 0;

        if (files != null) {
            for (File file : files) {
                try {
                    length += file.length();
                } catch (Exception e) {
                    AppLogger.logError(e);
                }
            }
        }
        return length;
    }

    /**
     * Static recursive size of a file or a whole tree, used for zip progress. Null or empty input
     * gives 0. A failure while listing a directory is swallowed, so the result then holds only the
     * bytes counted so far. Example: a folder holding a 10-byte file and a subfolder with a 5-byte
     * file returns 15.
     */
    public static long getPathSize(String path) {
        long length = 0;

        if (path == null || path.isEmpty()) return length;
        File file = new File(path);

        if (file.isFile()) {
            length = file.length();
        } else {
            try {
                File[] children = file.listFiles();

                for (File child : children) {
                    if (child.isFile()) {
                        length += child.length();
                    } else {
                        length += getPathSize(child.getPath());
                    }
                }
            } catch (Exception e) {
            }
        }

        return length;
    }

    /**
     * Copies the files of one category that sit directly in fromPath into a folder of the same
     * name under toPath, without descending into subfolders. Example: fromPath "/a/Pics" and
     * toPath "/b" write into "/b/Pics". The first failed file ends the run with a copy-failed
     * message.
     */
    public ActionMessage copyFiles(Context context, String fromPath, String toPath, String type) {
        if (isSdCardPath(context, toPath) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                !hasSdCardPermission(context)) {
            return new ActionMessage(false, context
                    .getString(R.string.message_need_sdcard_access_permission));
        }

        // Clears any earlier cancel so it does not block this run; copyFile repeats the reset for
        // each file it copies.
        cancelled = false;

        File[] files = listFilesByType(fromPath, type);
        if (files != null && files.length > 0) {
            if (this.listener != null) {
                // Totals are measured only when a listener exists, since progress is computed only
                // for it.
                this.totalBytes = totalSize(files);
                this.copiedBytes = 0;
                this.reportedPercent = 0;
            }
            File toFolder = new File(toPath, new File(fromPath).getName());
            // An existing target folder is reused, so the copy merges into it.
            if (!toFolder.exists() && !createFolder(context, toPath, toFolder.getName())
                    .isSuccess()) {
                return new ActionMessage(false, context.getString(R.string.message_copy_failed));
            }
            for (File file : files) {
                // After a cancel the remaining files are skipped and the method still reaches the
                // success return.
                if (!cancelled && !copyFile(context, file, toFolder.getPath()).isSuccess()) {
                    return new ActionMessage(false, context
                            .getString(R.string.message_copy_failed));
                }
            }
        }

        // Reached only on the success path; the failure returns above leave the listener attached.
        setProgressListener(null);

        return new ActionMessage(true, context.getString(R.string.txt_copy_success));
    }

    /**
     * Moves the files of one category from fromPath into toPath/<name of fromPath> by copying and
     * then deleting each file. SD card access is required when either side is on the card. A
     * missing or empty source is reported as a successful move.
     */
    public ActionMessage moveFiles(Context context, String fromPath, String toPath, String type) {
        if ((isSdCardPath(context, toPath) || isSdCardPath(context, fromPath)) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                !hasSdCardPermission(context)) {
            return new ActionMessage(false, context
                    .getString(R.string.message_need_sdcard_access_permission));
        }

        cancelled = false;

        File[] files = listFilesByType(fromPath, type);
        if (files == null || files.length <= 0) {
            this.setProgressListener(null);
            return new ActionMessage(true, context.getString(R.string.message_move_success));
        }

        if (this.listener != null) {
            this.totalBytes = totalSize(files);
            this.copiedBytes = 0;
            this.reportedPercent = 0;
        }

        File toFolder = new File(toPath, new File(fromPath).getName());
        if (!toFolder.exists()) {
            // The result of createFolder is not checked here; a folder that could not be made
            // shows up as a failure from the first copyFile.
            createFolder(context, toPath, toFolder.getName());
        }
        for (File file : files) {
            if (!cancelled) {
                if (!copyFile(context, file, toFolder.getPath()).isSuccess()) {
                    return new ActionMessage(false, context
                            .getString(R.string.message_move_failed));
                }

                // Each source is deleted right after its copy succeeds, so a failure part way
                // through leaves the earlier files moved and the rest in place.
                if (!deleteFile(context, file).isSuccess()) {
                    return new ActionMessage(false, context
                            .getString(R.string.message_move_failed));
                }
            }
        }

        setProgressListener(null);

        return new ActionMessage(true, context.getString(R.string.message_move_success));
    }

    /**
     * Moves a single file or folder by calling copyItem and then deleteFile on the source.
     * deleteMsg stays null when the copy fails or was cancelled, which sends control to the
     * move-failed message.
     */
    public ActionMessage moveFile(Context context, File currentFile, String toPath) {
        ActionMessage copyMsg, deleteMsg = null;
        String message;
        try {
            cancelled = false;

            // Copy file, then delete the source
            copyMsg = copyItem(context, currentFile, toPath);
            if (copyMsg.isSuccess() && !cancelled) {
                deleteMsg = deleteFile(context, currentFile);
                if (!deleteMsg.isSuccess()) {
                    AppLogger.debug("DELETE FAILED");
                }
            } else {
                AppLogger.debug("COPY FAILED");
            }

            // The extra removeFromMediaStore on the source matters for folders: deleteFolder
            // removes MediaStore rows for the files inside but not for the folder path itself.
            if (copyMsg.isSuccess() && deleteMsg != null && deleteMsg.isSuccess()) {
                message = context.getString(R.string.message_move_success);
                removeFromMediaStore(context.getContentResolver(), currentFile);
                copyMsg = new ActionMessage(true, message);
            } else {
                message = context.getString(R.string.message_move_failed);
                copyMsg = new ActionMessage(false, message);
            }
        } catch (Exception e) {
            AppLogger.logError(e);
            message = context.getString(R.string.message_move_failed);
            return new ActionMessage(false, message);
        } finally {
            // copyItem has already cleared the listener in its own finally block, so no progress
            // is reported during the delete step.
            setProgressListener(null);
        }

        return copyMsg;
    }

    /**
     * Copies one file or folder into toPath, first checking card permission and refusing a copy
     * into itself. It sets totalBytes for the whole item before dispatching to copyFolder or
     * copyFile, and always detaches the listener when done.
     */
    public ActionMessage copyItem(Context context, File file, String toPath) {
        ActionMessage message;

        try {
            if (context == null) {
                return new ActionMessage(false, "Context is NULL");
            }

            if (isSdCardPath(context, toPath) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                boolean hasPermission = hasSdCardPermission(context);
                if (!hasPermission) {
                    message = new ActionMessage(false, context
                            .getString(R.string.message_need_sdcard_access_permission));

                    return message;
                }
            }

            // Prevent copying an item into itself
            if ((toPath + "/").startsWith(file.getAbsolutePath() + "/") ||
                    new File(toPath, file.getName()).equals(file)) {
                message = new ActionMessage(false, context
                        .getString(R.string.message_copy_failed));

                return message;
            }

            if (new File(toPath).exists()) {
            }

            cancelled = false;

            if (file.isDirectory()) {
                if (this.listener != null) {
                    // The whole tree is measured once here; copiedBytes keeps growing across the
                    // recursive copyFolder calls, so the percentage climbs over the entire folder.
                    this.totalBytes = getFolderSize(file);
                    this.copiedBytes = 0;
                    this.reportedPercent = 0;
                }
                message = copyFolder(context, file, toPath);
            } else {
                if (this.listener != null) {
                    this.totalBytes = file.length();
                    this.copiedBytes = 0;
                    this.reportedPercent = 0;
                }
                message = copyFile(context, file, toPath);
            }

            return message;
        } catch (Exception ex) {
            AppLogger.logError(ex);

            return new ActionMessage(false, context.getString(R.string.message_copy_failed));
        } finally {
            setProgressListener(null);
        }
    }

    /**
     * Recreates fromFolder under toPath, copies its visible files first and then recurses into its
     * visible subfolders. The first failure returns the copy-failed message and leaves whatever
     * was already copied. A cancel seen on entry returns the cancel message, while a cancel
     * noticed inside the loops only skips the remaining items.
     */
    private ActionMessage copyFolder(Context context, File fromFolder, String toPath) {
        ActionMessage result =
                new ActionMessage(false, context.getString(R.string.message_copy_failed));

        try {
            if (cancelled) {
                result = new ActionMessage(false, context
                        .getString(R.string.message_action_cancel));
                return result;
            }

            // An existing destination folder is reused. Same-named local files are overwritten
            // because copyFile opens them with a truncating FileOutputStream, whereas
            // copyFileToSdCard refuses an existing name.
            File toFolder = new File(toPath, fromFolder.getName());
            if (!toFolder.exists() && !createFolder(context, toPath, fromFolder.getName())
                    .isSuccess()) {
                return result;
            }

            File[] files = listRegularFiles(fromFolder.getPath());
            File[] folders = listDirectories(fromFolder.getPath());

            // Copy files
            if (files != null) {
                for (File file : files) {
                    if (!cancelled) {
                        if (!copyFile(context, file, toFolder.getPath()).isSuccess()) {
                            return result;
                        }
                    }
                }
            }

            // Copy folders
            if (folders != null) {
                for (File folder : folders) {
                    if (!cancelled) {
                        ActionMessage msg2 = copyFolder(context, folder, toFolder.getPath());
                        if (!msg2.isSuccess()) {
                            return result;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logError(ex);

            return result;
        }

        return new ActionMessage(true, context.getString(R.string.txt_copy_success));
    }

    // Delete

    public ActionMessage deleteFile(Context context, File file) {
        if (context == null) {
            return new ActionMessage(false, "Context is NULL");
        } else {
            // When the recycle bin is enabled and the path is inside it, the target is replaced by
            // its top-level entry under ".dirs/" or ".files/". Example:
            // ".../.recyclebin_app_2/.files/item/part" becomes
            // ".../.recyclebin_app_2/.files/item", so the whole binned item is deleted.
            if (AppUtils.isRecycleBinEnabled(file.getAbsolutePath()) &&
                    RecycleBinMover.isInRecycleBin(file.getAbsolutePath())) {

                String DIR_PATH =
                        Environment.getExternalStorageDirectory().getAbsolutePath() + "/.recyclebin_app_2/.dirs/";
                String FILE_PATH =
                        Environment.getExternalStorageDirectory().getAbsolutePath() + "/.recyclebin_app_2/.files/";
                String[] arr_path;
                if (file.isDirectory()) {
                    arr_path = file.getAbsolutePath().replaceAll(DIR_PATH, "").split("/");
                    file = new File(DIR_PATH, arr_path[0]);
                } else {
                    arr_path = file.getAbsolutePath().replaceAll(FILE_PATH, "").split("/");
                    file = new File(FILE_PATH, arr_path[0]);
                }
            }
        }
        ActionMessage message;
        // On API 21 and later a card path can only be deleted through the DocumentFile tree, so
        // java.io is not tried for it.
        if (isSdCardPath(context, file.getPath()) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean hasPermission = hasSdCardPermission(context);
            if (hasPermission) {
                message = deleteFromSdCard(context, file);
            } else {
                message = new ActionMessage(false, context
                        .getString(R.string.message_need_sdcard_access_permission));
            }

            return message;
        } else {
            try {
                Log.d("filetag", "deleteFiles :: " + file.getAbsolutePath());
                if (file.isDirectory()) {
                    message = deleteFolder(context, file);
                } else if (file.exists()) {
                    if (!file.delete()) {
                        return new ActionMessage(false, context.getString(R.string.message_delete_failed));
                    }
                    // The MediaStore row is removed only after the disk delete succeeded.
                    removeFromMediaStore(context.getContentResolver(), file);

                    message = new ActionMessage(true,
                                                context.getString(R.string.txt_delete_success));
                } else {
                    // A file that no longer exists is reported with a true flag and the
                    // delete-failed text, so callers such as moveFiles carry on to the next file.
                    message = new ActionMessage(true, context
                            .getString(R.string.message_delete_failed));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("filetag", "Exception");
                message = new ActionMessage(false, context
                        .getString(R.string.message_delete_failed));
            }

            return message;
        }
    }

    /**
     * Deletes children before their parent because File.delete removes a directory only when it is
     * empty. Results are ignored and MediaStore is not updated.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child);

            }
        }
        try {
            fileOrDirectory.delete();
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /**
     * Recursively empties and removes a folder, updating MediaStore for each deleted file. A
     * failed child file stops the walk with a failure; failed subfolders are not reported
     * directly, but the parent delete then fails because it is not empty. A folder that does not
     * exist returns the delete-failed message.
     */
    private ActionMessage deleteFolder(Context context, File folder) {
        try {
            if (folder.exists()) {
                File[] children = folder.listFiles();

                for (int i = 0; i < children.length; i++) {
                    if (children[i].isDirectory()) {
                        deleteFolder(context, children[i]);
                    } else {
                        if (children[i].delete()) {
                            removeFromMediaStore(context.getContentResolver(), children[i]);
                        } else {
                            return new ActionMessage(false,
                                                     context.getString(R.string.message_delete_failed));
                        }
                    }
                }

                // Exact string comparison with "<primary storage>/Download": that folder's
                // contents are deleted above, but the folder itself is kept and a dedicated
                // message is returned.
                if (!folder.getPath().equals(Environment.getExternalStorageDirectory() + "/Download")) {
                    if (folder.delete()) {
                        return new ActionMessage(true,
                                                 context.getString(R.string.txt_delete_success));
                    } else {
                        return new ActionMessage(false,
                                                 context.getString(R.string.message_delete_failed));
                    }
                } else {
                    return new ActionMessage(false,
                                             context.getString(R.string.message_delete_folder_dont_delete_this_folder));
                }
            }
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }

        return new ActionMessage(false, context.getString(R.string.message_delete_failed));
    }

    /**
     * Follows the card-relative path from the stored tree root, one findFile per segment, and
     * deletes the document reached. Empty segments are skipped, and a missing segment returns the
     * not-exist message followed by the path. An empty relative path leaves df at the tree root.
     */
    private ActionMessage deleteFromSdCard(Context context, File file) {
        ActionMessage message;

        try {
            AppLogger.debug("Path: " + file.getPath());

            DocumentFile root =
                    DocumentFile.fromTreeUri(context,
                                             Uri.parse(AppPreferences.get(context, "TREE_URI", "")));

            DocumentFile df = root;

            String path = getSdCardRelativePath(context, file.getPath());
            if (!path.isEmpty()) {
                String[] parts = path.trim().split("\\/");

                for (final String part : parts) {
                    if (part.isEmpty()) continue;
                    df = df.findFile(part);
                    if (df == null) {
                        return new ActionMessage(false, context
                                .getString(R.string.message_delete_file_not_exist) +
                                file.getPath());
                    }
                }
                AppLogger.debug("Delete: " + parts.length);
            }

            if (df != null && df.delete()) {
                AppLogger.debug("need Remove file in SDCard : " + df.getUri().toString());

                removeFromMediaStore(context.getContentResolver(), file);

                message = new ActionMessage(true, context.getString(R.string.txt_delete_success));
            } else {
                message = new ActionMessage(false, context.getString(R.string.message_delete_failed));
            }
        } catch (Exception e) {
            AppLogger.logError(e);

            message = new ActionMessage(false, context.getString(R.string.message_delete_failed));
        }

        return message;
    }

    /**
     * Removes rows from the external Files table whose DATA column equals the file's canonical
     * path. If none matched and the absolute path differs, for example when the path passes
     * through a symbolic link, the delete is retried with the absolute path.
     */
    private static void removeFromMediaStore(ContentResolver resolver, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = resolver.delete(uri,
                                           MediaStore.Files.FileColumns.DATA + "=?",
                                           new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                resolver.delete(uri,
                                MediaStore.Files.FileColumns.DATA + "=?",
                                new String[]{absolutePath});
            }
        }
    }

    // Copy file

    public ActionMessage copyFile(Context context, File src, String toPath) {

        ActionMessage message;

        try {
            if (toPath.endsWith("/")) {
                ObserverService.untrackPathFromContext(context, toPath + src.getName());
            } else {
                ObserverService.untrackPathFromContext(context, toPath + "/" + src.getName());
            }

            cancelled = false;

            if (isSdCardPath(context, toPath) &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                boolean hasPermission = hasSdCardPermission(context);
                if (hasPermission) {
                    message = copyFileToSdCard(context, src, toPath);
                } else {
                    message = new ActionMessage(false, context
                            .getString(R.string.message_need_sdcard_access_permission));
                }
            } else {
                // Make sure source exists
                if (!src.exists()) {
                    message = new ActionMessage(false,
                                                context.getString(R.string.lbl_file_does_not_exist));
                    return message;
                }

                File dst = new File(toPath, src.getName());
                // No effect when the file already exists; the FileOutputStream opened below
                // truncates it anyway.
                dst.createNewFile();

                // With a listener the data goes through a 1 KB loop so progress can be reported
                // and cancel checked between chunks; without one a single transferTo is used, and
                // only cancel() closing the channels can stop it.
                if (this.listener != null) {
                    FileInputStream in = new FileInputStream(src);
                    FileOutputStream out = new FileOutputStream(dst);

                    try {
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            if (cancelled) {
                                break;
                            }
                            out.write(buf, 0, len);
                            // Example: 512 bytes copied of a 2048-byte job makes updateProgress
                            // report 25.
                            copiedBytes += len;
                            updateProgress();
                        }
                        out.flush();
                    } finally {
                        in.close();
                        out.close();
                    }
                } else {
                    inChannel = new FileInputStream(src).getChannel();
                    outChannel = new FileOutputStream(dst).getChannel();

                    try {
                        inChannel.transferTo(0, inChannel.size(), outChannel);
                    } finally {
                        if (inChannel != null) {
                            inChannel.close();
                            inChannel = null;
                        }
                        if (outChannel != null) {
                            outChannel.close();
                            outChannel = null;
                        }
                    }
                }

                // A cancelled copy leaves a partial file, which is not announced as added.
                if (cancelled) {
                    return new ActionMessage(false, context.getString(R.string.message_action_cancel));
                }
                FileOpenUtils.notifyFileAdded(context, dst.getAbsolutePath());

                message = new ActionMessage(true, context.getString(R.string.txt_copy_success));
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            message = new ActionMessage(false, context.getString(R.string.message_copy_failed));
        }

        return message;
    }

    private ActionMessage copyFileToSdCard(Context context, File src, String toPath) {
        ActionMessage message;

        try {
            DocumentFile root =
                    DocumentFile.fromTreeUri(context,
                                             Uri.parse(AppPreferences.get(context, "TREE_URI", "")));

            DocumentFile df = root;

            String path = getSdCardRelativePath(context, toPath);
            if (!path.isEmpty()) {
                String[] parts = path.split("\\/");

                for (final String part : parts) {
                    DocumentFile df1 = df.findFile(part);

                    if (df1 == null) {
                        AppLogger.logInfo("createDirectory: " + part);
                        df = df.createDirectory(part);
                    } else {
                        df = df1;
                    }
                }
            }

            // Refusing an existing name differs from the local branch, which overwrites; the
            // message appends the file name.
            DocumentFile subFile = df.findFile(src.getName());
            if (subFile != null) {
                AppLogger.debug("File existed: " + src.getName());
                message = new ActionMessage(false, context
                        .getString(R.string.message_copy_file_exist_destination) + src.getName());
                return message;
            }

            DocumentFile output = df.createFile("*/*", src.getName());

            cancelled = false;

            if (this.listener != null) {
                FileInputStream in = new FileInputStream(src);
                OutputStream out = context.getContentResolver().openOutputStream(output.getUri(), "w");

                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    if (cancelled) {
                        break;
                    }
                    out.write(buf, 0, len);
                    copiedBytes += len;
                    updateProgress();
                }

                in.close();
                out.flush();
                out.close();
            } else {
                ParcelFileDescriptor pfd =
                        context.getContentResolver().openFileDescriptor(output.getUri(), "w");
                inChannel = new FileInputStream(src).getChannel();
                outChannel = new FileOutputStream(pfd.getFileDescriptor()).getChannel();

                try {
                    inChannel.transferTo(0, inChannel.size(), outChannel);
                } finally {
                    if (inChannel != null) {
                        inChannel.close();
                        inChannel = null;
                    }
                    if (outChannel != null) {
                        outChannel.close();
                        outChannel = null;
                    }
                    pfd.close();
                }
            }

            if (cancelled) {
                return new ActionMessage(false, context.getString(R.string.message_action_cancel));
            }
            // The announced path is built by joining toPath and the source name, since the new
            // document is known only by its Uri.
            FileOpenUtils.notifyFileAdded(context, toPath + "/" + src.getName());

            message = new ActionMessage(true, context.getString(R.string.txt_copy_success));
        } catch (FileNotFoundException e) {
            message = new ActionMessage(false, context.getString(R.string.message_copy_failed));
        } catch (Exception ex) {
            AppLogger.logError(ex);

            message = new ActionMessage(false, context.getString(R.string.message_copy_failed));
        }

        return message;
    }

    // Create
    public static ActionMessage createFolder(Context context, String toPath, String folderName) {
        String message;

        // Slashes are removed only for validation, so names containing "/" pass; zip directory
        // entries such as "a/b/" rely on this. Both mkdirs and the SD card's segment walk then
        // create every level of the unstripped name.
        if (!isValidName(folderName.replace("/", ""))) {
            message = context.getString(R.string.message_create_failed) + " " + folderName;
            Log.d("filetag", "validateName: false");
            return new ActionMessage(false, message);
        }

        if (isSdCardPath(context, toPath) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            boolean hasPermission = hasSdCardPermission(context);
            if (hasPermission) {
                return createFolderOnSdCard(context, folderName, toPath);
            } else {
                message = context.getString(R.string.message_need_sdcard_access_permission);
                return new ActionMessage(false, message);
            }
        } else {
            try {
                // An existing folder is a failure with the folder-exists message. mkdirs creates
                // missing parents too, so a zip entry name such as "a/b/" produces both levels.
                File folder = new File(toPath, folderName);
                if (folder.exists()) {
                    message = context.getString(R.string.txt_folder_exist);
                    return new ActionMessage(false, message);
                }

                if (folder.mkdirs()) {
                    message = context.getString(R.string.lbl_create_folder_success);
                    return new ActionMessage(true, message);
                } else {
                    message = context.getString(R.string.message_create_folder_failed);
                    return new ActionMessage(false, message);
                }
            } catch (Exception e) {
                message = context.getString(R.string.message_create_folder_failed);
                return new ActionMessage(false, message);
            }
        }
    }

    /**
     * Builds "<toPath>/<folderName>" and fails if it already exists; otherwise walks its relative
     * path from the tree root, creating each missing segment. If createDirectory returns null part
     * way, the next findFile throws and the catch reports failure; a null root after the walk is
     * reported the same way.
     */
    private static ActionMessage createFolderOnSdCard(Context context, String folderName,
                                                      String toPath) {
        ActionMessage message;
        String confirmDirPath = toPath + "/" + folderName;
        try {
            boolean exist = folderExistsOnSdCard(context, confirmDirPath);
            if (exist) {
                message = new ActionMessage(false, context.getString(R.string.txt_folder_exist));
                return message;
            }

            DocumentFile root =
                    DocumentFile.fromTreeUri(context,
                                             Uri.parse(AppPreferences.get(context, "TREE_URI", "")));

            String path = getSdCardRelativePath(context, confirmDirPath);
            if (!path.isEmpty()) {
                String[] parts = path.split("\\/");
                for (final String part : parts) {
                    DocumentFile df = root.findFile(part);
                    if (df == null) {
                        root = root.createDirectory(part);
                    } else {
                        root = df;
                    }
                }
            }

            if (root == null) {
                message = new ActionMessage(false,
                                            context.getString(R.string.message_create_folder_failed));
            } else {
                message = new ActionMessage(true,
                                            context.getString(R.string.lbl_create_folder_success));
            }
        } catch (Exception e) {
            AppLogger.logError(e);

            message = new ActionMessage(false, context
                    .getString(R.string.message_create_folder_failed));
        }

        return message;
    }

    // Rename

    public static ActionMessage renameFile(Context context, String newName, String oldPath) {
        ActionMessage message;

        AppLogger.logInfo("Path : " + oldPath);

        if (isSdCardPath(context, oldPath) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppLogger.logInfo("SDCard : " + oldPath);
            boolean hasPermission = hasSdCardPermission(context);
            if (hasPermission) {
                AppLogger.logInfo("Has Permission");
                message = renameOnSdCard(context, newName, oldPath);
            } else {
                message = new ActionMessage(false, context
                        .getString(R.string.message_need_sdcard_access_permission));
            }
        } else {
            File fromFile = new File(oldPath);
            if (!isValidName(newName)) {
                AppLogger.logInfo("invalid name");

                message = new ActionMessage(false,
                                            context.getString(R.string.message_rename_failed_to) +
                                                    newName);
                return message;
            }

            if (!fromFile.exists()) {
                AppLogger.logInfo("File From not exist");
                return new ActionMessage(false,
                                         context.getString(R.string.lbl_file_does_not_exist));
            }

            try {
                File toFile = new File(fromFile.getParent(), newName);
                // An existing target name is refused instead of overwritten.
                if (toFile.exists()) {
                    AppLogger.logInfo("File To exist");

                    message = new ActionMessage(false,
                                                context.getString(R.string.txt_file_exist));
                } else {
                    // Every file path is collected before the rename, while the old paths still
                    // exist. Example: renaming "/a/old" containing "x.jpg" removes the MediaStore
                    // row for "/a/old/x.jpg" and announces "/a/new/x.jpg".
                    List<String> list = listAllFiles(fromFile.getPath());

                    if (fromFile.renameTo(toFile)) {
                        List<String> list1 = listAllFiles(toFile.getPath());

                        for (String path : list) {
                            removeFromMediaStore(context.getContentResolver(), new File(path));
                        }
                        for (String path : list1) {
                            FileOpenUtils.notifyFileAdded(context, path);
                        }

                        AppLogger.logInfo("rename successLoadData");

                        message = new ActionMessage(true, context
                                .getString(R.string.message_rename_success));
                    } else {
                        AppLogger.logInfo("Can not rename");

                        message = new ActionMessage(false,
                                                    context.getString(R.string.message_rename_failed_to) +
                                                            newName);
                    }
                }
            } catch (Exception e) {
                AppLogger.logError(e);

                message = new ActionMessage(false,
                                            context.getString(R.string.message_rename_failed_to) +
                                                    newName);
            }
        }
        return message;
    }

    /**
     * Finds the document for oldPath by walking its relative segments, then renames it through
     * DocumentFile. A segment that cannot be found returns the permission-denied message.
     * MediaStore is updated for the renamed item's own path but not for files inside a renamed
     * folder.
     */
    private static ActionMessage renameOnSdCard(Context context, String newName, String oldPath) {
        ActionMessage message;

        try {
            String fromPath = getSdCardRelativePath(context, oldPath);
            String parentPath = new File(oldPath).getParent();
            File toFile = new File(parentPath, newName);

            DocumentFile root =
                    DocumentFile.fromTreeUri(context,
                                             Uri.parse(AppPreferences.get(context, "TREE_URI", "")));

            DocumentFile df = root;

            if (!fromPath.isEmpty()) {
                String[] parts = fromPath.split("\\/");

                for (final String part : parts) {
                    df = df.findFile(part);

                    if (df == null) {
                        return new ActionMessage(false,
                                                 context.getString(R.string.message_permission_denied));
                    }
                }
            }

            if (df.renameTo(newName)) {
                removeFromMediaStore(context.getContentResolver(), new File(oldPath));
                FileOpenUtils.notifyFileAdded(context, toFile.getPath());

                message = new ActionMessage(true, context
                        .getString(R.string.message_rename_success));
            } else {
                message = new ActionMessage(false,
                                            context.getString(R.string.message_rename_failed_to) +
                                                    newName);
            }
        } catch (Exception e) {
            AppLogger.logError(e);

            message = new ActionMessage(false,
                                        context.getString(R.string.message_rename_failed_to) +
                                                newName);
        }

        return message;
    }

    // sdcard

    public static boolean isSdCardPath(Context context, String path) {
        try {
            String sdCardPath = getExternalSdCardPath(context);
            if (sdCardPath == null || sdCardPath.isEmpty()) {
                return false;
            }

            return (path.startsWith(sdCardPath));
        } catch (Exception e) {
            AppLogger.logError(e);
        }

        return false;
    }

    /**
     * Splits on the literal sequence "%3A" and returns true only when it does not occur, so the
     * split yields a single part. A null argument throws inside the try and gives false.
     */
    public static boolean isTreeUri(String treeUri) {
        String[] tree;

        try {
            tree = treeUri.split("\\%3A");
            AppLogger.debug("treeUri: " + treeUri);
            AppLogger.debug("tree: " + tree.length);

            return tree.length == 1;
        } catch (Exception e) {
            AppLogger.logError(e);
        }

        return false;
    }

    /**
     * Checks only that a non-empty "TREE_URI" preference is stored; the permission itself is not
     * queried. Below API 21 any non-null context counts as permitted.
     */
    public static boolean hasSdCardPermission(Context context) {
        boolean flag;

        if (context == null) {
            flag = false;
            AppLogger.logInfo("Permission deny");
        } else {
            String root = AppPreferences.get(context.getApplicationContext(), "TREE_URI", null);
            AppLogger.logInfo("Root Path : " + root);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                    (root == null || root.isEmpty())) {
                flag = false;
                AppLogger.logInfo("Permission deny");
            } else {
                flag = true;
                AppLogger.logInfo("Has Permission");
            }
        }

        return flag;
    }

    /**
     * Resolves the card path to an absolute one; the answer comes from java.io File.exists on that
     * absolute path, and any exception yields false.
     */
    private static boolean folderExistsOnSdCard(Context context, String path) {
        boolean exist = false;

        try {
            DocumentFile root =
                    DocumentFile.fromTreeUri(context,
                                             Uri.parse(AppPreferences.get(context, "TREE_URI", "")));

            String folderPath = getSdCardRelativePath(context, path);
            if (!folderPath.isEmpty()) {
                String[] parts = folderPath.split("\\/");

                for (String part : parts) {
                    root = root.findFile(part);
                }
            }

            exist = new File(path).exists();
        } catch (Exception e) {
        }

        return exist;
    }

    /**
     * Cuts the absolute path after the first occurrence of the stored volume name (default
     * "extSdCard") and drops the leading "/". Example: with name "card",
     * "/storage/card/DCIM/a.jpg" gives "DCIM/a.jpg", and the card root itself gives "", which
     * callers treat as the tree root.
     */
    private static String getSdCardRelativePath(Context context, String absolutePath) {
        String path = "";
        try {

            String sdCardVolName = AppPreferences.get(context, "SDCARD_NAME", "extSdCard");

            int indexOfVolName = absolutePath.indexOf(sdCardVolName);
            try {
                path = absolutePath.substring(indexOfVolName + sdCardVolName.length()).trim();
            } catch (Exception ignore) {
                AppLogger.logError(ignore);
            }

            if (path.length() > 0) {
                path = path.substring(1).trim();
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }

        return path;
    }

    // Progress

    private void updateProgress() {
        if (listener != null) {
            try {
                int currentPercent = (int) (copiedBytes * 100 / totalBytes);
                if (currentPercent > reportedPercent) {
                    reportedPercent = currentPercent;
                    listener.onProgress(currentPercent);
                }
            } catch (Exception e) {
                AppLogger.logError(e);
            }
        }
    }

    // Utilities

    public static void showToast(final Context context, final String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ToastUtils.show(context, message);
        } else {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(context, message);
                    }
                });
            }
        }
    }

    /**
     * Rejects any path with a dot-prefixed segment anywhere, so "/x/.thumbs/y" is hidden even when
     * y is not, as well as anything named Android or inside an "Android" folder.
     */
    public static boolean isVisibleFolder(File file) {
        String path = file.getAbsolutePath();

        return (file.isDirectory() &&
                file.canRead() &&
                !file.isHidden() &&
                !path.contains("/.") &&
                !path.contains("/Android/") &&
                !path.endsWith("/Android"));
    }

    /**
     * Applies the same path filters as isVisibleFolder to regular files and then requires one of
     * the AppUtils media, document, archive or APK types.
     */
    public static boolean isMediaFile(File file) {
        String folderName = file.getName();
        String path = file.getAbsolutePath();

        return (file.isFile() &&
                file.canRead() &&
                !file.isHidden() &&
                !path.contains("/.") &&
                !path.contains("/Android/") &&
                !path.endsWith("/Android") &&
                (AppUtils.isImage(path) || AppUtils.isVideo(path) || AppUtils.isAudio(path) ||
                        AppUtils
                                .isDocument(path) || AppUtils.isArchive(path) ||
                        AppUtils.isApk(path)));
    }

    /**
     * A ".nomedia" file inside the directory marks it as excluded from media scanning; errors
     * count as absent.
     */
    public static boolean hasNoMediaFile(String path) {
        boolean result = false;

        try {
            result = new File(path, ".nomedia").exists();
        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * An empty name passes because it contains none of the characters; callers that must reject
     * empty names need their own check.
     */
    public static boolean isValidName(String text) {
        // Characters not allowed in a file name
        String filterChars = "\\:*?\"<>|/";
        boolean isValid = true;
        for (int i = 0; i < filterChars.length(); i++) {
            if (text.contains(String.valueOf(filterChars.charAt(i)))) {
                isValid = false;
                break;
            }
        }
        return isValid;
    }

    /**
     * Reads the whole file into memory with the platform default charset and returns the text
     * inside a successful ActionMessage. Both branches open the file the same way. If the file
     * cannot be opened, the stream stays null and the result is success with empty content; read
     * errors and OutOfMemoryError give the cannot-read message.
     */
    public static ActionMessage readTextFile(Context context, String path) {
        InputStream inputStream = null;
        String content = "";

        if (isSdCardPath(context, path)) {
            try {
                inputStream = new FileInputStream(new File(path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                inputStream = new FileInputStream(new File(path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (inputStream != null) {
            try {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                StringBuilder stringBuilder = new StringBuilder();

                char[] buff = new char[1000];
                StringBuilder temp = new StringBuilder();
                int rLen;
                while ((rLen = inputStreamReader.read(buff)) > 0) {
                    String readString = String.copyValueOf(buff, 0, rLen);
                    temp.append(readString);
                }
                // A newline is appended after the content, so a file holding "abc" comes back as
                // "abc\n".
                stringBuilder.append(temp).append("\n");

                inputStream.close();
                content = stringBuilder.toString();
            } catch (FileNotFoundException e) {
                AppLogger.logInfo("File not found: " + e.toString());

                return new ActionMessage(false, context
                        .getString(R.string.lbl_file_not_found));
            } catch (IOException e) {
                AppLogger.logInfo("Can not read file: " + e.toString());

                return new ActionMessage(false, context
                        .getString(R.string.message_cannot_read_file));
            } catch (Exception e) {
                AppLogger.logInfo("Can not read file: " + e.toString());

                return new ActionMessage(false, context
                        .getString(R.string.message_cannot_read_file));
            } catch (OutOfMemoryError e) {
                return new ActionMessage(false, context
                        .getString(R.string.message_cannot_read_file));
            }
        }

        return new ActionMessage(true, content);
    }

    /**
     * Writes text as the platform default charset bytes, replacing any existing content. The
     * observer stops tracking the path first. On the card the parent folders are resolved or
     * created and the old document is deleted before a new one is made; elsewhere a non-appending
     * FileOutputStream truncates the file.
     */
    public static ActionMessage writeTextFile(Context context, String path, String text) {
        AppLogger.logInfo("[context, path, content] : " + path);

        ObserverService.untrackPathFromContext(context, path);

        if (isSdCardPath(context, path)) {
            if (!hasSdCardPermission(context)) {
                return new ActionMessage(false, context.getString(R.string.message_permission_denied));
            }

            DocumentFile effectiveDF =
                    DocumentFile.fromTreeUri(context,
                                             Uri.parse(AppPreferences.get(context, "TREE_URI", "")));

            String dirPath = getSdCardRelativePath(context, path);
            if (!dirPath.isEmpty()) {
                String[] parts = dirPath.split("\\/");

                // The loop stops before the last segment because that is the file name:
                // "Docs/notes.txt" walks "Docs" and later creates "notes.txt".
                for (int i = 0; i < parts.length - 1; i++) {
                    DocumentFile df = effectiveDF.findFile(parts[i]);
                    if (df == null) {
                        AppLogger.logInfo("createDirectory: " + parts[i]);
                        effectiveDF = effectiveDF.createDirectory(parts[i]);
                    } else {
                        effectiveDF = df;
                    }
                }
            }

            String fileName = FileNameUtils.getFileName(path);
            AppLogger.debug("fileName: " + fileName);

            if (effectiveDF == null) {
                return new ActionMessage(false, context
                        .getString(R.string.message_save_to_file_failed));
            }

            DocumentFile subFile = effectiveDF.findFile(fileName);
            if (subFile != null && subFile.exists()) {
                // Removing the old document first lets the new one take the same name, so the
                // content is replaced rather than kept alongside an older copy.
                subFile.delete();
            }

            DocumentFile output = effectiveDF.createFile("*/*", fileName);

            if (output != null && output.canWrite()) {
                try {
                    OutputStream os =
                            context.getContentResolver().openOutputStream(output.getUri(), "w");
                    os.write(text.getBytes());
                    os.flush();
                    os.close();
                } catch (Exception e) {
                    AppLogger.logError(e);
                    return new ActionMessage(false, context
                            .getString(R.string.message_save_to_file_failed));
                }
            } else {
                return new ActionMessage(false, context
                        .getString(R.string.message_save_to_file_failed));
            }

        } else {
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(new File(path), false);
                fileOutputStream.write(text.getBytes());
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                AppLogger.logError(e);

                return new ActionMessage(false, context
                        .getString(R.string.message_save_to_file_failed));
            }
        }

        return new ActionMessage(true, context.getString(R.string.message_save_file_success));
    }

    // Zip
    public void writeZip(Context context, List<String> files, String zipFile)
            throws IOException {
        long zipSize = 1, pathSize = 0;
        for (String path : files) {
            zipSize += getPathSize(path);
        }

        FileServiceNotifier.start(context, 3);

        FileOutputStream fos = new FileOutputStream(zipFile);
        ZipOutputStream zos = new ZipOutputStream(fos);

        for (int i = 0; i < files.size(); i++) {
            FileServiceNotifier.updateProgress(context, pathSize * 100 / zipSize, files.get(i));
            pathSize += getPathSize(files.get(i));
            addFileToZip("", files.get(i), zos);
        }

        zos.flush();
        zos.close();

        FileServiceNotifier.stop(context);
    }

    /**
     * Names entries relative to the top-level source. Example: zipping "/s/Photos" holding "a.jpg"
     * and "Trip/b.jpg" gives "Photos/a.jpg" and "Photos/Trip/b.jpg". An empty folder gets its own
     * entry ending in "/" so it survives extraction. Children come from list(), so hidden files
     * are included.
     */
    private void addFolderToZip(String path, String srcFolder, ZipOutputStream zip)
            throws IOException {
        File folder = new File(srcFolder);
        if (folder.list().length != 0) {
            for (String fileName : folder.list()) {
                Log.d("filetag", "filename :: compress :: 1 :: " + fileName);
                if (path.equals("")) {
                    addFileToZip(folder.getName(), srcFolder + "/" + fileName, zip);
                } else {
                    addFileToZip(path + "/" + folder.getName(), srcFolder + "/" + fileName, zip);
                }
            }
        } else {
            Log.d("filetag", "filename :: compress :: 2 ::  " + folder.getName());
            ZipEntry zipEntry = new ZipEntry((path.isEmpty() ? "" : path + "/") + folder.getName() + "/");
            zip.putNextEntry(zipEntry);
        }
    }

    /**
     * Regular files are streamed in 1 KB chunks under "path/name", or just "name" at the top
     * level; putNextEntry closes the previous entry, so no explicit closeEntry is needed.
     * Directories are handed to addFolderToZip.
     */
    private void addFileToZip(String path, String srcFile, ZipOutputStream zip)
            throws IOException {
        File file = new File(srcFile);
        if (!file.isDirectory()) {
            byte[] buf = new byte[1024];
            int len;
            FileInputStream fis = new FileInputStream(srcFile);
            ZipEntry zipEntry = new ZipEntry(path.isEmpty() ? file.getName() : path + "/" + file.getName());
            zip.putNextEntry(zipEntry);
            while ((len = fis.read(buf)) > 0) {
                zip.write(buf, 0, len);
            }
            fis.close();
        } else {
            addFolderToZip(path, srcFile, zip);
        }
    }

    /**
     * The card route is chosen from the first source's location, not from the zip's destination,
     * so sources must be non-empty. The observer stops tracking the zip path before it is written.
     */
    public ActionMessage zipFiles(Context context, List<String> sources, String zipName) {
        ObserverService.untrackPathFromContext(context, zipName);

        ActionMessage message;
        boolean isSdCardPath = isSdCardPath(context, sources.get(0));

        if (isSdCardPath && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            boolean hasPermission = hasSdCardPermission(context);
            if (hasPermission) {
                message = zipToSdCard(context, sources, zipName);
            } else {
                message = new ActionMessage(false, context
                        .getString(R.string.message_need_sdcard_access_permission));
            }
        } else {
            try {
                writeZip(context, sources, zipName);
                FileOpenUtils.notifyFileAdded(context, zipName);
                message = new ActionMessage(true, context.getString(R.string.message_zip_success));
            } catch (Exception e) {
                e.printStackTrace();
                message = new ActionMessage(false, context.getString(R.string.message_create_failed));
            }
        }

        return message;
    }

    /**
     * Resolves the zip's card-relative path from the tree root, creating missing segments with
     * createFile, and opens the last resolved document with mode "w". Progress and entry naming
     * match writeZip; the notifier is stopped and the stream closed in finally, even after a
     * failure.
     */
    public ActionMessage zipToSdCard(Context context, List<String> sources, String zipName) {
        File zipFile = new File(zipName);

        DocumentFile effectiveDF =
                DocumentFile.fromTreeUri(context,
                                         Uri.parse(AppPreferences.get(context, "TREE_URI", "")));

        String dirPath = getSdCardRelativePath(context, zipName);
        if (!dirPath.isEmpty()) {
            String[] parts = dirPath.split("\\/");
            for (String part : parts) {
                DocumentFile df = effectiveDF.findFile(part);
                effectiveDF = df != null ? df : effectiveDF.createFile("*/*", part);
            }
        }

        try {
            long zipSize = 1, pathSize = 0;
            for (String path : sources) {
                zipSize += getPathSize(path);
            }

            FileServiceNotifier.start(context, 3);

            OutputStream os =
                    context.getContentResolver().openOutputStream(effectiveDF.getUri(), "w");
            ZipOutputStream zos = new ZipOutputStream(os);

            try {
                for (int i = 0; i < sources.size(); i++) {
                    FileServiceNotifier
                            .updateProgress(context, pathSize * 100 / zipSize, sources.get(i));
                    pathSize += getPathSize(sources.get(i));
                    addFileToZip("", sources.get(i), zos);
                }

                FileOpenUtils.notifyFileAdded(context, zipFile.getAbsolutePath());
            } finally {
                FileServiceNotifier.stop(context);
                zos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ActionMessage(false, context.getString(R.string.message_create_failed));
        }

        return new ActionMessage(true, context.getString(R.string.message_zip_success));
    }

    /**
     * Unzips into toPath, which must not already exist. The card route is chosen from the zip's
     * location. The local route also requires an archive extension and reports progress as
     * uncompressed bytes processed over the zip file's size, floored at 1 so an empty file cannot
     * divide by zero.
     */
    public ActionMessage extractZip(Context context, String zipPath, String toPath) {
        File zipFile = new File(zipPath);
        File destination = new File(toPath);

        if (isSdCardPath(context, zipPath) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean hasPermission = hasSdCardPermission(context);
            if (hasPermission) {
                return extractZipSafe(context, zipFile, destination);
            } else {
                return new ActionMessage(false, context
                        .getString(R.string.message_need_sdcard_access_permission));
            }
        } else {
            if (destination.exists()) {
                return new ActionMessage(false,
                                         context.getString(R.string.txt_file_exist));
            }

            if (!AppUtils.isArchive(zipPath)) {
                return new ActionMessage(false,
                                         context
                                                 .getString(R.string.message_no_support_extract));
            }

            boolean extracted = true;
            try {
                long zipSize = getPathSize(zipPath);
                zipSize = zipSize == 0 ? 1 : zipSize;
                long pathSize = 0;
                FileServiceNotifier.start(context, 4);
                ZipFile zips = new ZipFile(zipFile);

                for (Enumeration<? extends ZipEntry> entries = zips.entries();
                     entries.hasMoreElements(); ) {
                    ZipEntry zipEntry = entries.nextElement();

                    FileServiceNotifier.updateProgress(context, pathSize * 100 / zipSize, zipEntry
                            .getName());
                    pathSize += zipEntry.getSize();

                    File file = new File(destination, zipEntry.getName());
                    // Entries that would resolve outside the destination, such as "../x.txt", are
                    // skipped and logged instead of written.
                    if (!isInsideFolder(destination, file)) {
                        AppLogger.logInfo("Skip zip entry: " + zipEntry.getName());
                        continue;
                    }
                    if (zipEntry.isDirectory()) {
                        file.mkdirs();
                    } else {
                        // Archives may list a file without a preceding directory entry, so the
                        // parent folders are created first.
                        file.getParentFile().mkdirs();
                        InputStream in = zips.getInputStream(zipEntry);
                        try {
                            writeStream(in, file);
                        } finally {
                            in.close();
                        }
                    }
                }
                zips.close();
            } catch (IOException e) {
                AppLogger.logError(e);
                extracted = false;
            } catch (Exception e) {
                AppLogger.logError(e);
                extracted = false;
            }

            FileServiceNotifier.stop(context);
            return new ActionMessage(extracted, context
                    .getString(extracted ? R.string.message_extract_success : R.string.message_extract_failed));
        }
    }

    /**
     * Card version of extraction: directory entries go through createFolder and file entries
     * through writeStreamToSdCard into the entry's parent folder. An existing target is refused
     * after the zip is opened, so the zip is closed before returning.
     */
    private ActionMessage extractZipSafe(Context context, File zipFile, File toFolder) {
        try {
            ZipFile zip = new ZipFile(zipFile);

            Enumeration<?> enu = zip.entries();

            if (toFolder.exists()) {
                zip.close();
                return new ActionMessage(false, context.getString(R.string.txt_file_exist));
            }

            while (enu.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) enu.nextElement();

                File file = new File(toFolder, zipEntry.getName());
                if (!isInsideFolder(toFolder, file)) {
                    AppLogger.logInfo("Skip zip entry: " + zipEntry.getName());
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    createFolder(context, toFolder.getPath(), zipEntry.getName());
                } else {
                    InputStream in = zip.getInputStream(zipEntry);

                    try {
                        writeStreamToSdCard(context, in, zipEntry.getName(), file.getParentFile());
                    } finally {
                        in.close();
                    }
                }
            }
            zip.close();
        } catch (IOException e) {
            e.printStackTrace();
            return new ActionMessage(false, context.getString(R.string.message_extract_failed));
        }

        return new ActionMessage(true, context.getString(R.string.message_extract_success));
    }

    /**
     * Resolves toFolder in the card tree, creating missing directories, then creates a document
     * named after the last segment of the entry name and copies the stream into it. Errors are
     * printed and swallowed, so extractZipSafe goes on with the next entry and still reports
     * success.
     */
    private static void writeStreamToSdCard(Context context, InputStream in, String path,
                                            File toFolder) {
        try {
            DocumentFile effectiveDF =
                    DocumentFile.fromTreeUri(context,
                                             Uri.parse(AppPreferences.get(context, "TREE_URI", "")));

            String dirPath = getSdCardRelativePath(context, toFolder.getAbsolutePath());
            if (!dirPath.isEmpty()) {
                String[] parts = dirPath.split("\\/");
                for (String part : parts) {
                    DocumentFile df = effectiveDF.findFile(part);
                    effectiveDF = df != null ? df : effectiveDF.createDirectory(part);
                }
            }

            DocumentFile file = effectiveDF.createFile("*/*", new File(path).getName());

            OutputStream os =
                    context.getContentResolver().openOutputStream(file.getUri(), "w");
            byte[] data = new byte[1024];
            int read;
            while ((read = in.read(data)) >= 0) {
                os.write(data, 0, read);
            }
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Appending the separator
     * keeps "/out" from accepting "/out2/x", while a target equal to the folder itself is
     * accepted.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Truncates or creates the file and copies until read returns -1; the output is closed in
     * finally, while the caller closes the input.
     */
    public static void writeStream(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] data = new byte[1024];
            int read;
            while ((read = in.read(data)) >= 0) {
                out.write(data, 0, read);
            }
        } finally {
            out.close();
        }
    }

    // List

    private static List<String> listAllFiles(String startPath) {
        Stack<File> stack = new Stack<>();
        List<String> list = new ArrayList<>();
        File folder = new File(startPath);

        if (folder.isFile()) {
            list.add(startPath);
        } else {
            stack.push(folder);
        }

        while (!stack.isEmpty()) {
            File dir = stack.pop();
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    stack.push(file);
                } else if (file.isFile()) {
                    list.add(file.getPath());
                }
            }
        }

        return list;
    }

    /**
     * Type is derived from the path relative to internal storage; modifyTime comes from
     * lastModified, which is 0 for a missing file.
     */
    public static FileInfo createFileInfo(File file, Context activity) {
        FileInfo fileInfo = new FileInfo(file.getAbsolutePath(), file.getName());
        fileInfo.setType(AppUtils.getFileInfoType(file.getPath(), AppUtils.getInternalStoragePath()));
        fileInfo.modifyTime = file.lastModified();
        if (file.isDirectory()) {
            fileInfo.isDirectory = true;
        } else {
            fileInfo.isDirectory = false;
        }
        return fileInfo;
    }

}

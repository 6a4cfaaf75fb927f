/*
 * Scans images, audio, video, documents and apps, plus SD card capacity, off the main thread, then
 * assembles a StoreObject on the main thread in onPostExecute. doInBackground runs the five
 * scanners in sequence and stores the SD card figures in fields. onPostExecute reads the internal
 * storage sizes, copies each scanner's internal and SD card sizes, derives the "others" figures,
 * caches the object under PREF_NAME_STORE and hands it to the callback.
 */
package com.obralix.filemanager.activities.storage;

import android.content.Context;
import android.os.AsyncTask;

import com.obralix.filemanager.activities.main.apps.AppScanner;
import com.obralix.filemanager.activities.main.audio.AudioScanner;
import com.obralix.filemanager.activities.main.document.DocumentScanner;
import com.obralix.filemanager.activities.main.image.ImageScanner;
import com.obralix.filemanager.activities.main.video.VideoScanner;
import com.obralix.filemanager.data.cache.StoreObjectCache;
import com.obralix.filemanager.utils.AppUtils;
import com.obralix.filemanager.models.StoreObject;

public class StorageLoadTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private StorageCallback listener;
    /**
     * Created new for each task, so every run delivers a fresh object instead of updating the
     * cached one.
     */
    private StoreObject storeObject;

    //scanner
    private ImageScanner imageScanner;
    private AudioScanner audioScanner;
    private VideoScanner videoScanner;
    private AppScanner appScanner;
    private DocumentScanner documentScanner;
    //sdcard
    private double sdcardTotal;
    private double sdcardFree;
    private long sdcardUsed;

    public StorageLoadTask(Context context, StorageCallback listener) {
        this.context = context;
        this.storeObject = new StoreObject();
        this.listener = listener;
        this.imageScanner = new ImageScanner(this.context);
        this.audioScanner = new AudioScanner(this.context);
        this.videoScanner = new VideoScanner(this.context);
        this.appScanner = new AppScanner(this.context);
        this.documentScanner = new DocumentScanner(this.context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        imageScanner.scan();
        audioScanner.scan();
        videoScanner.scan();
        documentScanner.scan();
        appScanner.scan();
        loadSdcardUsage();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Internal figures are queried here on the main thread after the scan; the totals are
        // converted to gigabytes for display, while the used value stays in bytes to match the
        // scanner sizes.
        double totalInternal = AppUtils.toGigabytes((double) AppUtils.getTotalBytes(AppUtils.getInternalStoragePath()));
        double freeInternal = AppUtils.toGigabytes((double) AppUtils.getFreeBytes(AppUtils.getInternalStoragePath()));
        long usedInternal = AppUtils.getTotalBytes(AppUtils.getInternalStoragePath()) - AppUtils.getFreeBytes(AppUtils.getInternalStoragePath());
        if (storeObject != null && listener != null) {
            storeObject.totalImageInternal = imageScanner.getInternalSize();
            storeObject.totalVideoInternal = videoScanner.getInternalSize();
            storeObject.totalAudioInternal = audioScanner.getInternalSize();
            storeObject.totalDocumentInternal = documentScanner.getInternalSize();
            storeObject.totalAppInternal = appScanner.getInternalSize();
            storeObject.totalInternal = totalInternal;
            storeObject.freeInternal = freeInternal;
            // Others is the used space the five categories don't cover: 10,000 bytes used minus
            // 3,000 + 2,000 + 1,500 + 1,000 + 500 leaves 2,000. Nothing clamps it, so it goes
            // negative when the categories add up to more than the used space.
            storeObject.totalOthersInternal = usedInternal
                    - (storeObject.totalImageInternal
                    + storeObject.totalAudioInternal
                    + storeObject.totalVideoInternal
                    + storeObject.totalDocumentInternal
                    + storeObject.totalAppInternal);
            //sdcard
            storeObject.totalImageSdcard = imageScanner.getSdcardSize();
            storeObject.totalAudioSdcard = audioScanner.getSdcardSize();
            storeObject.totalVideoSdcard = videoScanner.getSdcardSize();
            storeObject.totalDocumentSdcard = documentScanner.getSdcardSize();
            storeObject.totalAppSdcard = appScanner.getSdcardSize();
            // Same derivation for the SD card; with no card sdcardUsed is 0, so the result is the
            // negated sum of the SD card category sizes.
            storeObject.totalOthersSdcard = sdcardUsed
                    - (storeObject.totalImageSdcard
                    + storeObject.totalAudioSdcard
                    + storeObject.totalVideoSdcard
                    + storeObject.totalDocumentSdcard
                    + storeObject.totalAppSdcard);
            storeObject.totalSdcard = sdcardTotal;
            storeObject.freeSdcard = sdcardFree;

            //cache store object
            StoreObjectCache.save(context, storeObject, "PREF_NAME_STORE");
            listener.onStoreLoaded(storeObject);
        }
        // Runs even when the store object or callback check fails; with a non-null callback the
        // bar is hidden even if onStoreLoaded was skipped.
        listener.hideLoading();
    }

    private void loadSdcardUsage() {
        String path = AppUtils.getSdCardPath(context);
        // A null path leaves all three SD card fields at their default 0.
        if (path != null) {
            sdcardTotal = AppUtils.toGigabytes((double) AppUtils.getTotalBytes(path));
            sdcardFree = AppUtils.toGigabytes((double) AppUtils.getFreeBytes(path));
            sdcardUsed = AppUtils.getTotalBytes(path) - AppUtils.getFreeBytes(path);
        }
    }

}

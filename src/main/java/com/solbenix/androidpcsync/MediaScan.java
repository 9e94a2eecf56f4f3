package com.solbenix.androidpcsync;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * Simple class to allow the media store to be updated when android is hosting
 * the USB storage
 */
public class MediaScan {
  public static final String TAG = "MediaScan";

  // Context used to access the database
  protected Context m_context = null;

  // Scanning object
  protected MediaScannerConnection m_scan = null;

  /** Connect to the database */
  public MediaScan(Context context)
  {
    m_context = context;
  }

  /**
   * Scan a given file, it may not exist yet so handle that too
   *
   * @param context
   * @param sFile
   */
  public static void scanFile(Context context, String sFile)
  {
    MediaScan scan = new MediaScan(context);

    // Make sure we have the canonical path to the file. This allows us to
    // have a consistent naming convention. Use the filename here.
    File file = new File(sFile);
    // Starts as the raw path so a failed canonicalisation still leaves a usable lookup key; the
    // catch below keeps that fallback.
    String sCanonicalPath = sFile;
    try {
      sCanonicalPath = file.getCanonicalPath();
    }
    catch (IOException e) {
      sCanonicalPath = sFile;
    }

    // if the file doesn't exist then we just need to delete the reference
    if (!file.exists()) {
      // Just delete the old record
      scan.deleteExistingFile(sCanonicalPath);
    }
    else {

      // file exists - now we need to see if we have the record
      long lID = scan.getExistingId(sCanonicalPath);
      // Any id of zero or more counts as a hit, because getExistingId returns -1 when no row
      // matches or the query gives no cursor.
      if (lID >= 0) {
        scan.updateExistingFile(sCanonicalPath, lID);
      }
      else {
        // if the ID is < 0 then the record wasn't found and we need to
        // scan it
        scan.scanNewFile(sCanonicalPath);
      }
    }
    // Paths under the legacy mount are also processed under the "/storage/emulated/0" spelling, so
    // both store rows stay in step. The rewritten path never starts with the legacy prefix, so the
    // recursion is one level deep.
    if (sCanonicalPath.startsWith("/storage/emulated/legacy")) {
      scanFile(context, sCanonicalPath.replace("/storage/emulated/legacy", "/storage/emulated/0"));
    }
  }

  /**
   * Traverse the media store listing to show the files that android thinks that
   * it knows about
   */
  public static void logMediaFiles(Context context)
  {
    Uri uri = MediaStore.Files.getContentUri("external");
    DejaLink.logUri(uri, context.getContentResolver());
  }

  /**
   * scan the file location and add the record to the media store
   */
  protected void scanNewFile(String sFile)
  {
    // Switch on the scanning capability of android for the given file
    m_scan = new MediaScannerConnection(m_context, new MediaScannerConnection.MediaScannerConnectionClient() {
      public void onMediaScannerConnected()
      {
        // The scan can only be requested after the connection reports it is connected; calling
        // scanFile before connect() has completed has no service to talk to.
        m_scan.scanFile(sFile, null); // don't change, this is what connects
                                      // to the android media server
      }
      public void onScanCompleted(String path, Uri uri)
      {
        // Each connection scans exactly one file and is closed once that scan finishes. m_scan is
        // replaced on every scanNewFile, so one MediaScan should not start overlapping scans.
        m_scan.disconnect();
      }
    });
    // connect() returns at once and the scan runs later, so the new record may not exist yet when
    // this method returns.
    m_scan.connect();
  }

  /**
   * Delete the asset from the media store
   */
  protected boolean deleteExistingFile(String sFile)
  {
    Uri uri = MediaStore.Files.getContentUri("external");
    ContentResolver resolver = m_context.getContentResolver();

    long lExistingId = getExistingId(sFile);
    boolean bDeleted = false;

    if (lExistingId >= 0) {
      // Found the record, delete it
      resolver.delete(Uri.withAppendedPath(uri, Long.toString(lExistingId)), MediaStore.MediaColumns._ID + "=?", new String[] { Long
          .toString(lExistingId) });
      bDeleted = true;
    }
    // Removes the row stored under the "/storage/emulated/0" spelling as well. The result only
    // reports the row for the path given.
    if (sFile.startsWith("/storage/emulated/legacy")) {
      deleteExistingFile(sFile.replace("/storage/emulated/legacy", "/storage/emulated/0"));
    }
    return bDeleted;
  }

  /**
   * Delete the asset from the media store
   */
  protected boolean deleteExistingFile(long lExistingId)
  {
    Uri uri = MediaStore.Files.getContentUri("external");
    ContentResolver resolver = m_context.getContentResolver();
    boolean bDeleted = false;

    if (lExistingId >= 0) {
      // Found the record, delete it
      resolver.delete(Uri.withAppendedPath(uri, Long.toString(lExistingId)), MediaStore.MediaColumns._ID + "=?", new String[] { Long
          .toString(lExistingId) });
      bDeleted = true;
    }
    return bDeleted;
  }

  /**
   * Check to see if the file was in the media store
   */
  protected long getExistingId(String sFile)
  {
    Uri uri = MediaStore.Files.getContentUri("external");
    ContentResolver resolver = m_context.getContentResolver();

    // -1 means no matching row, a null cursor, or an empty result.
    long lId = -1;

    // Does the file exist in the table?
    Cursor cur = resolver.query(uri, new String[] { MediaStore.MediaColumns._ID }, MediaStore.MediaColumns.DATA + "=?", new String[] {
        sFile }, null);

    if (cur != null) {
      if (cur.moveToFirst()) {
        // Only the first matching row is used; further rows with the same DATA value are left
        // alone.
        lId = cur.getLong(0);
      }
      cur.close();
    }
    return lId;
  }

  /**
   * Update the existing entry
   */
  protected void updateExistingFile(String sFile, long lExistingId)
  {
    if (lExistingId >= 0) {
      // Found the record
      // Just delete it and rescan
      deleteExistingFile(lExistingId);

      // We need to do this until we can find a better way to forcibly
      // update the media store
      if ((sFile != null) && (sFile.startsWith("/storage/emulated/legacy"))) {
        deleteExistingFile(sFile.replace("/storage/emulated/legacy", "/storage/emulated/0"));
      }

    }
    else {
      // no record found, just try to blind delete it
      deleteExistingFile(sFile);
    }

    // The short pause gives the delete time to take effect before the rescan adds the file back.
    try {
      Thread.sleep(100);
    }
    catch (InterruptedException e) {
    }

    scanNewFile(sFile);

    // Wait a little for the scan to show up in the media store
    int nRetry = 0;
    try {

      Thread.sleep(100);
      // Polls for the new row every 100 ms, up to 10 times (about 1.1 s counting the first sleep),
      // then returns whether or not the row has appeared. A row id of 0 is treated as not yet
      // present. This blocks the calling thread, so it should not run on the UI thread.
      while ((getExistingId(sFile) <= 0) && (nRetry < 10))

      {
        Thread.sleep(100);

        nRetry++;
      }

    }
    catch (InterruptedException e) {
    }
  }

}

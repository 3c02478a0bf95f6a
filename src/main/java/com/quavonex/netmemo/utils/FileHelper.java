/*
 * Manages one timestamp-named file inside a storage directory and the cleanup of older files
 * beside it. The constructor makes the path end in a slash and creates the directory and the file
 * if they are missing, logging failures instead of throwing. getBufferedOutputStream opens a
 * buffered stream on that file. flushOldFiles deletes files whose names, parsed as yyMMdd_kkmmss
 * timestamps, are older than Params.durationToKeepFilesInSeconds, and it never deletes the current
 * file.
 */
package com.quavonex.netmemo.utils;

import android.text.format.DateFormat;

import com.quavonex.netmemo.Params;

import timber.log.Timber;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class FileHelper {

    /**
     * Buffer size in bytes; written data reaches the file only when the buffer fills or the stream
     * is flushed.
     */
    private final int mBFOSbuffSize = 100000;
    private String mPathToFileStorage;

    private FileOutputStream mFOS;
    private BufferedOutputStream mBFOS;

    /**
     * Taken from Debug; it only gates some of the log output.
     */
    private boolean mDebugThisModule = Debug.debugFileHelper;

    private String mFileName;

    private File mFile;

    public FileHelper(String fileName, String pathToFileStorage) {
        Timber.d("Creating new FileHelper: fileName=%s", fileName);
        Timber.d("Creating new FileHelper: pathName=%s", pathToFileStorage);

        mFileName = fileName;
        // Normalised so that plain concatenation such as mPathToFileStorage + name forms a valid
        // path.
        mPathToFileStorage = makeIntoDirName(pathToFileStorage);

        File destDirObject = new File(mPathToFileStorage);
        if (!destDirObject.exists()) {
            // Make the directory if it does not exist yet
            destDirObject.mkdirs();
        }

        mFile = new File(mPathToFileStorage + mFileName);

        // A failure to create the file is logged only when debugging is on, so the helper can
        // exist while its file is missing. The canWrite and canRead logs below show the outcome.
        if (!mFile.exists()) {
            try {
                Timber.d("FileHelper: File does not exist: [" + mFile.getCanonicalPath() +"]");
            } catch (IOException e) {
                Timber.d("FileHelper: %s", e);
            }
            try {
                if (mFile.createNewFile()) {
                    Timber.d("FileHelper: created file [" + mFile.getCanonicalPath()+"]");
                }
            } catch (Exception e) {
                if (mDebugThisModule) {
                    Timber.d("" + e.toString());
                }
            }
        }
        Timber.d("FileHelper: mFile.canWrite() = " + mFile.canWrite());
        Timber.d("FileHelper: mFile.canRead() = " + mFile.canRead());
    }

    /**
     * Uses the same pattern that getAgeOfFileInSeconds parses back; for example, the ending ".wav"
     * gives a name of the form yyMMdd_kkmmss.wav.
     */
    public static String buildFileName(String ending) {
        String timestamp = (String) DateFormat.format("yyMMdd_kkmmss", new Date());
        return timestamp + ending;
    }

    /**
     * Walks the names in sorted order, deletes each file older than the keep duration, and stops
     * at the first file that is young enough. It returns the number of files actually deleted, but
     * an exception outside the per-file handling returns 0 even if some files were already
     * deleted.
     */
    private int clearDirectory(File dirObject) {
        int numberOfDeletedFiles = 0;
        try {

            String[] listOfFilesInThisDir;
            File fileObject;

            // Create list of files in this directory
            listOfFilesInThisDir = dirObject.list();

            // Sort list alphabetically so older recording go first
            Arrays.sort(listOfFilesInThisDir, String.CASE_INSENSITIVE_ORDER);

            for (int i = 0; i < listOfFilesInThisDir.length; i++) {

                Timber.d("FileHelper: found previous file: " + listOfFilesInThisDir[i]);

                // Delete all files except this file
                if (listOfFilesInThisDir[i].compareTo(mFileName) != 0) {

                    try {
                        // Delete file if it is older than two weeks
                        if( getAgeOfFileInSeconds(listOfFilesInThisDir[i]) > Params.durationToKeepFilesInSeconds) {

                            fileObject = new File(mPathToFileStorage + listOfFilesInThisDir[i]);

                            Timber.d("FileHelper: trying to delete file '" + listOfFilesInThisDir[i] + "'");
                            if (fileObject.delete()) {
                                numberOfDeletedFiles++;
                                Timber.d("FileHelper: deleted file '" + listOfFilesInThisDir[i] + "' successfully!");
                            }
                        }
                        else{
                            // Files are sorted, so next ones are more recent and can be skipped.
                            Timber.d("clearDirectory(): Found young file that should stay. Skipping all the even more recent files!");
                            break;
                        }
                    }
                    catch (Exception e) {
                        // When the age check or the deletion throws, a second deletion attempt is
                        // made for the same name.
                        Timber.e("FileHelper: Exception occurred when parsing or deleting old files!", e);

                        File fileObject2;
                        try {
                            fileObject2 = new File(mPathToFileStorage + listOfFilesInThisDir[i]);

                            Timber.d("FileHelper: trying to delete file '" + listOfFilesInThisDir[i] + "'");
                            if (fileObject2.delete()) {
                                numberOfDeletedFiles++;
                                Timber.d("FileHelper: deleted file '" + listOfFilesInThisDir[i] + "' successfully!");
                            }
                        } catch (Exception e2) {
                            Timber.d("FileHelper: Could not delete file with strange name = ["+listOfFilesInThisDir[i]+"]");
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            Timber.e("FileHelper: Exception occured when deleting old files!", e);
            return 0;
        }
        return numberOfDeletedFiles;
    }

    /**
     * Parses the text before the first dot with yyMMdd_kkmmss in the US locale and returns now
     * minus that time in seconds; a name stamped 90 seconds ago gives 90. Any parse failure
     * returns 0, which clearDirectory treats as a young file.
     */
    public static long getAgeOfFileInSeconds(String filename) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_kkmmss", Locale.US);

        Date now = new Date();
        Date dateOfFile = now;

        try {
            Timber.d("getAgeOfFileInSeconds(): trying to parse date from filename = [" + filename + "]");
            String[] parts = filename.split("\\.");
            Timber.d("getAgeOfFileInSeconds(): trying to parse datestring [" + parts[0] + "]");
            dateOfFile = sdf.parse(parts[0]);
            long ageOfFileInSeconds = (now.getTime() - dateOfFile.getTime()) / 1000;
            Timber.d("getAgeOfFileInSeconds(): detected age = "+ageOfFileInSeconds+" seconds");
            // Days are seconds divided by 86400; for example, 172800 seconds logs 2.0.
            Timber.d("getAgeOfFileInSeconds(): detected age = "+ageOfFileInSeconds/(3600*24.f)+" days");
            return ageOfFileInSeconds;
        } catch (Exception e) {
            Timber.e("getAgeOfFileInSeconds(): could not parse date from filename", e);
            return 0;
        }
    }

    private String makeIntoDirName(String path) {
        if (path.endsWith("/")) return path;
        else return path + "/";
    }

    /**
     * Returns 0 without touching anything when the directory is missing; otherwise it returns the
     * count from clearDirectory.
     */
    public int flushOldFiles() {
        // Do integrity checks
        File mDataDir = new File(mPathToFileStorage);
        if( !mDataDir.exists() ) {
            Timber.d("flushOldFiles(): data directory does not exist, no point in flushing it...");
            return 0;
        }

        return clearDirectory(mDataDir);
    }

    /**
     * appendToFile true keeps existing contents, false truncates. Each call replaces mFOS and
     * mBFOS, and this class never closes them. Returns null when the file cannot be opened.
     */
    public BufferedOutputStream getBufferedOutputStream( boolean appendToFile ) {

        try{
            mFOS = new FileOutputStream(mFile, appendToFile ); // If second parameter is set to true, does append, if false, overwrite
        }catch (Exception e){
            if(mDebugThisModule) Timber.d("Could not create outputstream!");
            return null;
        }

        if(mDebugThisModule) Timber.d("Created FileOutputStream!");
        mBFOS = new BufferedOutputStream(mFOS, mBFOSbuffSize);

        return mBFOS;
    }

    public File getFile() {
        return mFile;
    }

    /**
     * Returns bare file names, not paths, sorted case-insensitively in the same way as in
     * clearDirectory.
     */
    public String[] listFiles(){
        File destDirObject = new File(mPathToFileStorage);
        String[] listOfFilesInThisDir = destDirObject.list();

        // Sort list alphabetically so older recording go first
        Arrays.sort(listOfFilesInThisDir, String.CASE_INSENSITIVE_ORDER);

        return listOfFilesInThisDir;
    }

}

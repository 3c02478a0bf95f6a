package com.quavonex.netmemo.utils;

import android.text.format.DateFormat;

import e.a.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Owns one file, mFileName, inside a storage directory and hands out buffered streams to it. It
 * also prunes older files whose names start with a yyMMdd_kkmmss timestamp.
 */
public class FileHelper {

    /**
     * Buffer size in bytes for the stream from getBufferedOutputStream.
     */
    private final int mBFOSbuffSize = 100000;
    private String mPathToFileStorage;

    private FileOutputStream mFOS;
    private BufferedOutputStream mBFOS;

    private boolean mDebugThisModule = Debug.debugFileHelper;

    private String mFileName;

    private File mFile;

    public FileHelper(String paramFileName, String pathToFileStorage) {
        Logger.b("Creating new FileHelper: fileName=%s", paramFileName);
        Logger.b("Creating new FileHelper: pathName=%s", pathToFileStorage);

        mFileName = paramFileName;
        // Guarantees a trailing slash, since the file paths below are built by string
        // concatenation.
        mPathToFileStorage = makeIntoDirName(pathToFileStorage);

        // Directory and file are created up front. Creation failures are only logged, and the
        // canWrite and canRead lines report the outcome.
        File destDirObject = new File(mPathToFileStorage);
        if (!destDirObject.exists()) {
            // Make the directory if it does not exist yet
            destDirObject.mkdirs();
        }

        mFile = new File(mPathToFileStorage + mFileName);

        if (!mFile.exists()) {
            try {
                Logger.b("FileHelper: File does not exist: [" + mFile.getCanonicalPath() +"]");
            } catch (IOException e) {
                Logger.b("FileHelper: %s", e);
            }
            try {
                if (mFile.createNewFile()) {
                    Logger.b("FileHelper: created file [" + mFile.getCanonicalPath()+"]");
                }
            } catch (Exception e) {
                if (mDebugThisModule) {
                    Logger.b("" + e.toString());
                }
            }
        }
        Logger.b("FileHelper: mFile.canWrite() = " + mFile.canWrite());
        Logger.b("FileHelper: mFile.canRead() = " + mFile.canRead());
    }

    /**
     * Must use the same pattern that getAgeOfFileInSeconds parses back. The shape is six date
     * digits, an underscore, six time digits, then ending.
     */
    public static String buildFileName(String ending) {
        String timestamp = (String) DateFormat.format("yyMMdd_kkmmss", new Date());
        return timestamp + ending;
    }

    /**
     * Deletes files older than two weeks, oldest first, and never touches mFileName. Returns the
     * number deleted, or 0 if the listing itself throws.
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

                Logger.b("FileHelper: found previous file: " + listOfFilesInThisDir[i]);

                // Delete all files except this file
                if (listOfFilesInThisDir[i].compareTo(mFileName) != 0) {

                    try {
                        // Delete file if it is older than two weeks
                        if( getAgeOfFileInSeconds(listOfFilesInThisDir[i]) > 1209600L) {

                            fileObject = new File(mPathToFileStorage + listOfFilesInThisDir[i]);

                            Logger.b("FileHelper: trying to delete file '" + listOfFilesInThisDir[i] + "'");
                            if (fileObject.delete()) {
                                numberOfDeletedFiles++;
                                Logger.b("FileHelper: deleted file '" + listOfFilesInThisDir[i] + "' successfully!");
                            }
                        }
                        else{
                            // Files are sorted, so next ones are more recent and can be skipped.
                            Logger.b("clearDirectory(): Found young file that should stay. Skipping all the even more recent files!");
                            break;
                        }
                    }
                    catch (Exception e) {
                        Logger.c("FileHelper: Exception occurred when parsing or deleting old files!", e);

                        // When age checking or deletion throws, the file is deleted anyway.
                        File fileObject2;
                        try {
                            fileObject2 = new File(mPathToFileStorage + listOfFilesInThisDir[i]);

                            Logger.b("FileHelper: trying to delete file '" + listOfFilesInThisDir[i] + "'");
                            if (fileObject2.delete()) {
                                numberOfDeletedFiles++;
                                Logger.b("FileHelper: deleted file '" + listOfFilesInThisDir[i] + "' successfully!");
                            }
                        } catch (Exception e2) {
                            Logger.b("FileHelper: Could not delete file with strange name = ["+listOfFilesInThisDir[i]+"]");
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            Logger.c("FileHelper: Exception occured when deleting old files!", e);
            return 0;
        }
        return numberOfDeletedFiles;
    }

    /**
     * Reads the timestamp before the first dot. A name that fails to parse yields 0 and so counts
     * as brand new. A file named one day ago yields about 86400.
     */
    public static long getAgeOfFileInSeconds(String filename) {
        // Locale.US keeps parsing of the numeric pattern independent of the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_kkmmss", Locale.US);

        Date now = new Date();
        Date d = now;

        try {
            Logger.b("getAgeOfFileInSeconds(): trying to parse date from filename = [" + filename + "]");
            String[] parts = filename.split("\\.");
            Logger.b("getAgeOfFileInSeconds(): trying to parse datestring [" + parts[0] + "]");
            d = sdf.parse(parts[0]);
            // Milliseconds to whole seconds, truncated.
            long ageOfFileInSeconds = (now.getTime() - d.getTime()) / 1000;
            Logger.b("getAgeOfFileInSeconds(): detected age = "+ageOfFileInSeconds+" seconds");
            Logger.b("getAgeOfFileInSeconds(): detected age = "+ageOfFileInSeconds/(3600*24.f)+" days");
            return ageOfFileInSeconds;
        } catch (Exception e) {
            Logger.c("getAgeOfFileInSeconds(): could not parse date from filename", e);
            return 0;
        }
    }

    private String makeIntoDirName(String s) {
        if (s.endsWith("/")) return s;
        else return s + "/";
    }

    /**
     * Returns the number of files deleted, or 0 when the directory does not exist.
     */
    public int flushOldFiles() {
        // Do integrity checks
        File mDataDir = new File(mPathToFileStorage);
        if( !mDataDir.exists() ) {
            Logger.b("flushOldFiles(): data directory does not exist, no point in flushing it...");
            return 0;
        }

        int flushCount = clearDirectory(mDataDir);
        return flushCount;
    }

    /**
     * appendToFile true keeps existing contents, false truncates. Each call replaces mFOS and
     * mBFOS, and this class never closes them.
     */
    public BufferedOutputStream getBufferedOutputStream( boolean appendToFile ) {

        try{
            mFOS = new FileOutputStream(mFile, appendToFile ); // If second parameter is set to true, does append, if false, overwrite
        }catch (Exception e){
            if(mDebugThisModule) Logger.b("Could not create outputstream!");
        }

        if(mDebugThisModule) Logger.b("Created FileOutputStream!");
        mBFOS = new BufferedOutputStream(mFOS, mBFOSbuffSize);

        return mBFOS;
    }

    public File getFile() {
        return mFile;
    }

    /**
     * Returns bare names, not paths, oldest first by their timestamp prefix.
     */
    public String[] listFiles(){
        File destDirObject = new File(mPathToFileStorage);
        String[] listOfFilesInThisDir = destDirObject.list();

        // Sort list alphabetically so older recording go first
        Arrays.sort(listOfFilesInThisDir, String.CASE_INSENSITIVE_ORDER);

        return listOfFilesInThisDir;
    }

}

package com.talnevik.app.android.DroID3Tagger;

import android.database.Cursor;

import com.talnevik.app.android.DroID3Tagger.autoraname.ARQueueManager;
import com.talnevik.app.android.DroID3Tagger.autoraname.AutoRenameResult;
import com.talnevik.app.android.DroID3Tagger.gui.activity.ARQueueStatus;
import com.talnevik.app.android.DroID3Tagger.gui.helper.GUITaskQueue;
import com.talnevik.app.android.DroID3Tagger.gui.task.ShowToast;

import java.io.File;
import java.io.IOException;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.id3.ID3v24Tag;

public class RenameQueueThread extends Thread {

    private ARQueueManager rqm;
    private String fileName;
    private ARQueueStatus rqs;

    public RenameQueueThread(ARQueueManager qm, ARQueueStatus _rqs) {
        this.rqm = qm;
        rqs = _rqs;
    }

    @Override
    public void run() {
        boolean success = false;
        // Never exits. The thread lives for the process and sleeps whenever the rename queue is
        // empty.
        while (true) {
            Cursor c = rqm.getFirstFileInRenameQ();
            if (c.getCount() > 0) {
                int id = c.getInt(c.getColumnIndex("_id"));
                fileName = c.getString(c.getColumnIndex("filename"));
                AutoRenameResult res = renamingFile(id, fileName);
                // The manager is expected to remove or mark this entry. Otherwise the loop would
                // rename the same file again.
                rqm.autoRenameComplete(res);
                if (res.success) {
                    success = true;
                }
            } else {
                // The refresh and toast happen once per drained batch that had at least one
                // success. The flag is then reset for the next batch.
                if (success) {
                    rqm.sendRefreshBroadcast();
                    showToast("Rename Process Completed Please View Completed list");
                    success = false;
                }
                synchronized (this) {
                    try {
                        // Woken by a notify on this object when new files are queued.
                        this.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            c.close();
        }
    }

    /**
     * A method to rename the given file
     */
    private AutoRenameResult renamingFile(int id, String fileName) {
        try {
            File currentFile = new File(fileName);
            MP3File mp3File;
            ID3v24Tag tag;
            try {
                mp3File = (MP3File) AudioFileIO.read(currentFile);
                tag = mp3File.getID3v2TagAsv24();

                String artistTag = null;
                String titleTag = null;
                if (tag != null) {
                    artistTag = tag.getFirst("TPE1");
                    titleTag = tag.getFirst("TIT2");
                }
                // Both artist and title must be non-blank, since the new name is built from them.
                if (artistTag == null || titleTag == null || artistTag.trim().equals("") || titleTag.trim().equals("")) {
                    return new AutoRenameResult(id, fileName, false, "Insufficient data to rename!");
                }
                // Separators are replaced so the name stays a single entry in the current folder.
                // For example, "AC/DC - Song.mp3" becomes "AC_DC - Song.mp3".
                String newFileName = toSingleFileName(artistTag + " - " + titleTag + ".mp3");

                File currentAlbFolder = new File(getFolderName(fileName));

                File from = new File(currentAlbFolder, getFileName(fileName));
                // Skip when the file already has the target name.
                if (!newFileName.equals(currentFile.getName())
                        && !FileRenamer.rename(currentAlbFolder, newFileName, from, this)) {
                    return new AutoRenameResult(id, fileName, false, "File could not be renamed!");
                }
            } catch (CannotReadException e) {
                return new AutoRenameResult(id, fileName, false, "Error Reading mp3");
            } catch (IOException e) {
                return new AutoRenameResult(id, fileName, false, "Error Reading mp3");
            } catch (TagException e) {
                return new AutoRenameResult(id, fileName, false, "Invalid metaData to rename the file");
            } catch (ReadOnlyFileException e) {
                return new AutoRenameResult(id, fileName, false, "Error Reading mp3");
            } catch (InvalidAudioFrameException e) {
                return new AutoRenameResult(id, fileName, false, "Invalid audioData to rename!");
            } catch (OutOfMemoryError ex) {
                System.gc();
                return new AutoRenameResult(id, fileName, false, "The tag is too large to be read!");
            }
        } catch (Exception e) {
            return new AutoRenameResult(id, fileName, false, "Unknown Error!");
        }
        setStatusText("Renaming File");
        return new AutoRenameResult(id, fileName, true, "Renamed Successfully");
    }

    /**
     * Replaces path separators so the name stays within a single folder.
     */
    private static String toSingleFileName(String name) {
        return name.replace('/', '_').replace('\\', '_');
    }

    /**
     * Call back to set current status
     */
    public void setStatusText(String status) {
        rqm.setStatus(status);
    }

    /**
     * Method to show a toast on any thread
     *
     * @param toastText The text to be shown
     */
    public void showToast(String toastText) {
        ShowToast t = new ShowToast(rqs, toastText);
        GUITaskQueue.getInstance().addTask(t);
    }

    /**
     * Function to get the filename from the full name.
     *
     * @return The filename extracted from the full path of the file.
     */
    public String getFileName() {
        return fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
    }

    /**
     * A function to get the filename from the sent file path.
     *
     * @param file The file path for which the name needs to be extracted from
     * @return The name of the file.
     */
    private String getFileName(String file) {
        return file.substring(file.lastIndexOf("/") + 1, file.length());
    }

    /**
     * A function to get the folder path excluding the name of the file from the sent full path.
     *
     * @param file The file path for which the name needs to be extracted from
     * @return The folder of the file.
     */
    private String getFolderName(String file) {
        // Keeps the trailing '/'. For example, "/sdcard/a/b.mp3" gives "/sdcard/a/". Without a '/'
        // it returns "".
        return file.substring(0, file.lastIndexOf("/") + 1);
    }
}

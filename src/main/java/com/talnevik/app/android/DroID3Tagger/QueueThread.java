package com.talnevik.app.android.DroID3Tagger;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.talnevik.app.android.DroID3Tagger.autotag.ATQueueManager;
import com.talnevik.app.android.DroID3Tagger.autotag.AutoTagResult;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.id3.ID3v24Tag;

/**
 * This is a thread which continuously monitors the queue.
 * It pulls the first element from the queue and starts tagging it.
 */
public class QueueThread extends Thread {
    /**
     * Shared with the stop path: stop() clears run from another thread, and the loop and
     * saveTagData read it between steps to abandon work early.
     */
    private final ATQueueManager qm;
    private volatile boolean run = false;
    private String filename;

    static {
        // The native getID and cancel methods resolve against this library, so it must load before
        // any instance is used.
        System.loadLibrary("audiofp");
    }

    /**
     * Constructor
     *
     * @param qm The queue manager
     */
    public QueueThread(ATQueueManager qm) {
        this.qm = qm;
        // Set here rather than in run() so isRunning() already reports true between construction
        // and start().
        run = true;
    }

    /**
     * A method called when the Thread.start() is called.
     */
    public void run() {
        boolean success = false;
        // Each pass takes the head of the queue. The queue manager is expected to drop or mark
        // that entry on autoTagComplete; otherwise the same file would be picked again.
        while (run) {
            Cursor c = qm.getFirstFileInQ();
            if (c.getCount() > 0) {
                // Set as soon as an item is taken, whatever its result, so one completion notice
                // follows each batch of processed entries.
                success = true;
                int id = c.getInt(c.getColumnIndex("_id"));
                filename = c.getString(c.getColumnIndex("filename"));
                AutoTagResult res = saveTagData(id, filename);
                // A stop during saveTagData makes the result unusable (it may even be null), so it
                // is not reported and the manager is told the thread stopped instead.
                if (run) {
                    qm.autoTagComplete(res);
                    if (res.success) {
                        success = true;
                    }
                } else {
                    qm.threadStopped();
                }
            } else {
                // Only notify once the queue drains after some work, so an idle wake-up with an
                // empty queue does not announce completion again.
                if (success) {
                    qm.notifyATComplete();
                }
                success = false;
                synchronized (this) {
                    try {
                        // Sleeps until another thread calls notify on this object after queueing a
                        // file, or an interrupt arrives. Either way the loop re-reads the queue.
                        this.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            c.close();
        }
        // Reached only after a stop. A refresh goes out only if work happened since the last
        // drain.
        if (success) {
            qm.sendRefreshBroadcast();
        }
    }

    /**
     * A method to auto tag and save the tag details to the file.
     */
    public AutoTagResult saveTagData(int listId, String mediaTitle) {
        File currentFile = new File(mediaTitle);
        String trackArtist = null, trackTitle = null, trackAlbum = null;
        String trackGenre = null, trackImgURL = null;
        // MAX_VALUE means "unknown". The tag-writing step skips year and track when they still
        // hold it.
        int trackNo = Integer.MAX_VALUE, trackYear = Integer.MAX_VALUE;

        MP3File mp3File = null;
        try {
            mp3File = (MP3File) AudioFileIO.read(currentFile);

            ID3v24Tag tag = mp3File.getID3v2TagAsv24();
            // Attaches the v2.4 form of the tag so later setField calls and commit act on the same
            // object. It may be null here, and the else branch below replaces it.
            mp3File.setID3v2Tag(tag);

            int id;
            if (tag != null) {
                trackArtist = tag.getFirst("TPE1");
                trackTitle = tag.getFirst("TIT2");
                trackAlbum = tag.getFirst("TALB");
                try {
                    // A non-numeric field, for example "3/12", cannot be parsed and is stored as 0
                    // instead of aborting the lookup.
                    trackNo = Integer.valueOf(tag.getFirst("TRCK"));
                } catch (NumberFormatException e) {
                    trackNo = 0;
                }
                try {
                    // A full date or no year gives 0 as the hint; the year is then never written.
                    trackYear = Integer.valueOf(tag.getFirst("TDRC"));
                } catch (NumberFormatException e) {
                    trackYear = 0;
                }
                // Native fingerprint lookup. Per the checks below, -1 means no match and -2 means
                // the connection was refused. Other values are passed to the server query.
                id = getID(currentFile.getPath(), trackTitle, trackArtist, trackAlbum, trackNo, trackYear);
            } else {
                tag = new ID3v24Tag();
                mp3File.setID3v2Tag(tag);
                // With no existing tag, blanks and zeros stand in for the metadata hints.
                id = getID(currentFile.getPath(), " ", " ", " ", 0, 0);
            }

            // After a stop these failures fall through, and the method ends with the generic
            // success result, which run() then discards.
            if (id == -1 && run == true) {
                return new AutoTagResult(listId, mediaTitle, false, "Unable To Recognize Track ");
            } else if (id == -2 && run == true) {
                return new AutoTagResult(listId, mediaTitle, false, "Connection Refused");
            }

            if (run == true) { // get xml info
                XMLInformation xmlInfo = new XMLInformation();
                Exception excpt = xmlInfo.getServerInfo(id, this);

                trackTitle = xmlInfo.TITLE;
                trackArtist = xmlInfo.ARTIST;
                trackImgURL = xmlInfo.IMAGE;
                if (excpt == null && run == true) {
                    if (trackArtist != null && trackTitle != null &&
                            !trackArtist.trim().equals("") && !trackTitle.trim().equals("")) {
                        TrackInfo musicInfo = new TrackInfo();
                        musicInfo.getTrackInfo(trackArtist, trackTitle, this);
                        trackTitle = musicInfo.titleAttribute;
                        trackArtist = musicInfo.artistAttribute;
                        // Reset so a missing or unparsable track attribute leaves TRACK untouched,
                        // rather than keeping the number read from the file.
                        trackNo = Integer.MAX_VALUE;
                        try {
                            trackNo = Integer.parseInt(musicInfo.trackAttribute.trim());
                        } catch (Exception e) { /*ignore*/ }
                        trackAlbum = musicInfo.albumAttribute;
                        trackGenre = musicInfo.genreAttribute;
                        // Artwork from the ID lookup takes priority. The track-info image is only
                        // a fallback.
                        if (trackImgURL == null) {
                            trackImgURL = musicInfo.imageAttribute;
                        }

                        if (run == false) {
                            return null;
                        }
                        Bitmap imageBitMap = null;
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(qm.getApp());
                        String pref = prefs.getString("listPref", "-1");
                        // Artwork is fetched only when the listPref preference is "1" or unset
                        // ("-1" default). A failed download just leaves the cover unchanged.
                        if ((pref.contentEquals("1") || pref.contentEquals("-1")) && trackImgURL != null) {
                            try {
                                imageBitMap = GetAlbumArtFromServer.getImageFromURL(trackImgURL);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (run == false) {
                            return null;
                        }

                        // The cancellation checks before this point leave the file untouched. Past
                        // here the tag is written and the file renamed.
                        setStatusText("Saving MetaData To File...");

                        //Set info to tag.
                        try {
                            // A FieldDataInvalidException on any field skips the remaining fields,
                            // but the commit below still writes what was set.
                            tag.setField(FieldKey.ARTIST, trackArtist);
                            tag.setField(FieldKey.ALBUM, trackAlbum);
                            tag.setField(FieldKey.TITLE, trackTitle);
                            if (Integer.MAX_VALUE != trackYear && 0 != trackYear) {
                                tag.setField(FieldKey.YEAR, String.valueOf(trackYear));
                            }
                            if (Integer.MAX_VALUE != trackNo) {
                                tag.setField(FieldKey.TRACK, String.valueOf(trackNo));
                            }
                            tag.setField(FieldKey.GENRE, trackGenre);
                        } catch (FieldDataInvalidException e) {
                            e.printStackTrace();
                        }
                        if (imageBitMap != null) {
                            try {
                                SaveAlbumArt.toTag(imageBitMap, tag);
                            } catch (TagException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (mp3File != null) {
                            // Writing happens before renaming, so a failed rename still leaves the
                            // new tag in place. That is reported with a distinct message.
                            mp3File.commit();
                        }
                        setStatusText("Renaming File...");
                        File extFolder = new File(currentFile.getParent());
                        // The new name is built from artist and title, with separators replaced so
                        // it cannot point into another folder.
                        boolean success = FileRenamer.rename(extFolder, toSingleFileName(trackArtist + " - " + trackTitle + ".mp3"), currentFile, this);
                        if (success) {
                            return new AutoTagResult(listId, mediaTitle, true, "");
                        }
                        return new AutoTagResult(listId, mediaTitle, false, "Tag details saved but file not renamed!");
                    } else if (run == true) {
                        return new AutoTagResult(listId, mediaTitle, false, "Unable To Recognize Track ");
                    }
                } else if (excpt instanceof UnknownHostException && run == true) {
                    return new AutoTagResult(listId, mediaTitle, false, "Unable To connect to server!");
                } else if (run == true) {
                    return new AutoTagResult(listId, mediaTitle, false, "Unknown error!");
                }
            }
        } catch (CannotReadException e) {
            return new AutoTagResult(listId, mediaTitle, false, "Error reading Mp3!");
        } catch (IOException e) {
            return new AutoTagResult(listId, mediaTitle, false, "Error reading Mp3!");
        } catch (TagException e) {
            return new AutoTagResult(listId, mediaTitle, false, "Error reading tag from Mp3!");
        } catch (ReadOnlyFileException e) {
            return new AutoTagResult(listId, mediaTitle, false, "Error the file is readonly!");
        } catch (InvalidAudioFrameException e) {
            return new AutoTagResult(listId, mediaTitle, false, "The tag contains invalid data!");
        } catch (CannotWriteException e) {
            return new AutoTagResult(listId, mediaTitle, false, "Error writing tag to Mp3!");
        } catch (OutOfMemoryError e) {
            // An oversized tag is reported as a per-file failure so the queue keeps running with
            // the next entry.
            System.gc();
            return new AutoTagResult(listId, mediaTitle, false, "The tag is too large to be read!");
        }
        // Also reached when run was cleared mid-way and no earlier branch returned.
        return new AutoTagResult(listId, mediaTitle, true, "DroID3Tagging Complete");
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
        qm.setStatus(status, getFilename());
    }

    /**
     * Function to get the filename from the full name.
     *
     * @return The filename extracted from the full path of the file.
     */
    public String getFilename() {
        // Takes the text after the last '/'. A path with no '/' is returned whole.
        return filename.substring(filename.lastIndexOf("/") + 1, filename.length());
    }

    /**
     * A method to get the ID of the file
     *
     * @param fname  The filename
     * @param title  The title of the file
     * @param artist The artist of the file
     * @param album  The album of the file
     * @param track  The track number of the file
     * @param year   The year of the file
     * @return An id of the file
     */
    public native int getID(String fname, String title, String artist, String album, int track, int year);

    /**
     * Method to call when a stop is requested,
     *
     * @param stop Unused
     */
    public void stop(boolean stop) {
        // Clear the flag first so the tagging steps see the stop, then ask the native side to
        // abort a lookup in progress.
        run = false;
        cancel();
    }

    /**
     * Method to get if the thread is currently running
     *
     * @return If the thread is running
     */
    public boolean isRunning() {
        return run;
    }

    /**
     * Native method to cancel the current processing.
     */
    public native void cancel();
}

package com.talnevik.app.android.DroID3Tagger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.id3.AbstractID3v2Tag;

/**
 *
 * This class is used to get the lists of different tag fields
 * from the given files so that they can be used to suggest the values
 * for the respective fields.
 *
 *
 */
public class ReadTagToEdit {

    /**
     * Null until resetLists() is called, and null again after clearList(). addToList on null lists
     * throws a NullPointerException that none of its catches handle.
     */
    public static ArrayList<String> artistList;
    public static ArrayList<String> albumList;
    public static ArrayList<String> yearList;

    /**
     * Method to add the tag details of a file to the list.
     *
     * @param file The file whose details need to be added
     */
    public static void addToList(File file) {
        //Read Tag
        MP3File mp3File;
        AbstractID3v2Tag tag;
        try {
            mp3File = (MP3File) AudioFileIO.read(file);
            tag = mp3File.getID3v2Tag();
            if (tag != null) {
                String artistTag = tag.getFirst("TPE1");
                String albumTag = tag.getFirst("TALB");
                String yearTag = tag.getFirst("TDRC");
                // Blank or missing values are skipped. contains() keeps each list free of exact
                // duplicates, though values differing only in case or spacing are both kept.
                if (artistTag != null && !artistTag.trim().equals("")) {
                    if (!artistList.contains(artistTag))
                        artistList.add(artistTag);
                }
                if (albumTag != null && !albumTag.trim().equals("")) {
                    if (!albumList.contains(albumTag))
                        albumList.add(albumTag);
                }
                if (yearTag != null && !yearTag.trim().equals("")) {
                    if (!yearList.contains(yearTag))
                        yearList.add(yearTag);
                }

            }
        } catch (CannotReadException e) {

        } catch (IOException e) {

        } catch (TagException e) {

        } catch (ReadOnlyFileException e) {

        } catch (InvalidAudioFrameException e) {

        } catch (OutOfMemoryError ex) {
            // Read failures and oversized tags are ignored per file, so one bad file does not stop
            // list building for the rest.
            System.gc();
        }
    }

    /**
     * Method to reset the list to create a new empty list
     * so that it can be reused.
     */
    public static void resetLists() {
        // New lists are created rather than cleared, so lists handed out earlier by the getters
        // keep their old contents.
        artistList = new ArrayList<String>();
        albumList = new ArrayList<String>();
        yearList = new ArrayList<String>();
    }

    /**
     * Releases the lists. Getters return null until the next resetLists().
     */
    public static void clearList() {
        artistList = null;
        albumList = null;
        yearList = null;
    }

    /**
     * Method to get the list which was built.
     *
     * @return The list of artist tag from of the files added till the last reset.
     */
    public static ArrayList<String> getArtistList() {
        return artistList;
    }

    /**
     * Method to get the list which was built.
     *
     * @return The list of album tag from of the files added till the last reset.
     */
    public static ArrayList<String> getAlbumList() {
        return albumList;
    }

    /**
     * Method to get the list which was built.
     *
     * @return The list of year tag from of the files added till the last reset.
     */
    public static ArrayList<String> getYearList() {
        return yearList;
    }
}

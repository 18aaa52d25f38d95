package com.talnevik.app.android.DroID3Tagger;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.datatype.Artwork;
import org.jaudiotagger.tag.id3.ID3v24Tag;

/**
 * This class provides the methods to save the album art to an MP3 file.
 */
public class SaveAlbumArt {

	/**
	 * Reads the file, replaces its artwork, and writes it back. Read-only, bad-frame and write
	 * failures are thrown as a TagException, so the caller can report them. IOException propagates.
	 */
	public static void toFile(Bitmap bmp, File toFile) throws TagException, IOException, OutOfMemoryError {
		try {
			MP3File mp3file = new MP3File(toFile);
			ID3v24Tag tag = mp3file.getID3v2TagAsv24();
			mp3file.setID3v2Tag(tag);

			toTag(bmp, tag);

			try {
				mp3file.commit();
			} catch (CannotWriteException e) {
				throw new TagException(e);
			}
		} catch (ReadOnlyFileException e) {
			throw new TagException(e);
		} catch (InvalidAudioFrameException e) {
			throw new TagException(e);
		}
	}

	public static void toTag(Bitmap bmp, ID3v24Tag tag) throws TagException, IOException {
		byte[] album_image = null;
		Artwork a = new Artwork();
		if (tag != null && bmp != null) {
			if (tag.getArtworkList() != null) {
				// Existing pictures are removed so the new image replaces them instead of being
				// added alongside.
				tag.deleteArtworkField();
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			String mime = "image/jpeg";
			// Quality 80 of 100. The mime type set below must match the JPEG format chosen here.
			boolean result = bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			if (!result) {
				throw new IOException("Error while saving image!");
			}
			album_image = baos.toByteArray();

			a.setBinaryData(album_image);
			a.setMimeType(mime);
			a.setDescription("AlbumArt");

			// Picture type 0 is "Other" in ID3v2's APIC picture-type list.
			a.setPictureType(0);
		}
		// With a null bitmap this still sets an empty Artwork on the tag.
		if (tag != null) {
			tag.setField(a);
		}
	}

}

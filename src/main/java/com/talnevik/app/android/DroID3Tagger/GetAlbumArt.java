package com.talnevik.app.android.DroID3Tagger;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import org.jaudiotagger.tag.datatype.Artwork;
import org.jaudiotagger.tag.id3.ID3v24Tag;

/**
 * Reads the album art embedded in a tag.
 */
public class GetAlbumArt {

	/**
	 * @return the tag's first picture, or null when it has none or it cannot be decoded
	 */
	public static Bitmap fromTag(ID3v24Tag tag) throws IOException {
		Artwork art = tag.getFirstArtwork();
		// A tag with no picture, or a picture with no bytes, gives null rather than an exception.
		if (art == null || art.getBinaryData() == null) {
			return null;
		}
		byte[] data = art.getBinaryData();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}

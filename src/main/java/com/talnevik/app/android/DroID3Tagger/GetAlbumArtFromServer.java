package com.talnevik.app.android.DroID3Tagger;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Looks album art up on Last.fm and downloads it. Only one download runs at a time, so cancel()
 * stops the one in progress.
 */
public class GetAlbumArtFromServer {

	/**
	 * This is the connection opened last. It is volatile so that cancel(), called on another
	 * thread, sees it.
	 */
	private static volatile HttpURLConnection current;

	/**
	 * Image address of an album, from album.getinfo.
	 */
	public static String getImageURL(String artist, String album) throws IOException,
			InsufficientInfoException, SAXException, ParserConfigurationException {
		return lookup("album.getinfo", "artist", artist, "album", album);
	}

	/**
	 * Image address of the album a track is on, from track.getinfo.
	 */
	public static String getImageURL2(String title, String artist) throws IOException,
			InsufficientInfoException, SAXException, ParserConfigurationException {
		return lookup("track.getinfo", "artist", artist, "track", title);
	}

	private static String lookup(String method, String key1, String value1, String key2, String value2)
			throws IOException, InsufficientInfoException, SAXException, ParserConfigurationException {
		// Missing or blank values are refused before any request is made, so an artist of "  "
		// counts as missing.
		if (value1 == null || value2 == null || value1.trim().equals("") || value2.trim().equals("")) {
			throw new InsufficientInfoException("No " + key1 + " or " + key2 + " to look up");
		}
		// Values are URL-encoded, so "A & B" is sent as A+%26+B and cannot start a new parameter.
		URL url = new URL("http://ws.audioscrobbler.com/2.0/?method=" + method + "&api_key=YOUR_LASTFM_API_KEY&"
				+ key1 + "=" + URLEncoder.encode(value1, "UTF-8") + "&" + key2 + "=" + URLEncoder.encode(value2, "UTF-8"));
		DocumentBuilder db = TrackInfo.newDocumentBuilder();
		Document doc;
		InputStream in = open(url);
		try {
			doc = db.parse(in);
		} finally {
			in.close();
		}
		// Four sizes, small to extralarge: the largest is taken.
		NodeList images = doc.getElementsByTagName("image");
		// No image element at all, or an empty last one, both end in the InsufficientInfoException
		// below.
		String largest = images.getLength() == 0 ? "" : images.item(images.getLength() - 1).getTextContent().trim();
		if (largest.equals("")) {
			throw new InsufficientInfoException("No album art found on server");
		}
		return largest;
	}

	private static InputStream open(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// Recorded before the stream is opened, so cancel() can reach it for as long as it is
		// being read.
		current = connection;
		return connection.getInputStream();
	}

	public static Bitmap get(String url) throws IOException {
		return getImageFromURL(url);
	}

	/**
	 * Downloads and decodes an image; null when the data is not an image.
	 */
	public static Bitmap getImageFromURL(String url) throws IOException {
		InputStream in = open(new URL(url));
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Stops the lookup or download in progress; its thread then gets an IOException.
	 */
	public static void cancel() {
		HttpURLConnection connection = current;
		if (connection != null) {
			connection.disconnect();
		}
	}
}

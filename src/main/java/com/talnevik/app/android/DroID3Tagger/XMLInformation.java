/*
 * Looks up track metadata from the Last.fm web service by an audio fingerprint id and leaves the
 * title, artist and album art URL in public fields. getServerInfo requests the fingerprint
 * metadata and parses the reply with the shared builder from TrackInfo. It then extracts the
 * values and reports progress to the QueueThread. Instead of throwing, it returns the exception
 * that stopped the lookup, or null on success.
 */
package com.talnevik.app.android.DroID3Tagger;

import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLInformation 
{
public String TITLE = "";
public String ARTIST = "";
public String IMAGE = null;

	public Exception getServerInfo(int fpid, QueueThread qt)
	{
		try{
			// The fingerprint id is an int, so it needs no URL encoding.
			URL url = new URL("http://ws.audioscrobbler.com/2.0/?method=track.getfingerprintmetadata&fingerprintid="+fpid+"&api_key=YOUR_LASTFM_API_KEY");
			qt.setStatusText("Transmitting Fingerprint Id To Server...");
			URLConnection urlConnection = url.openConnection();
			DocumentBuilder db = TrackInfo.newDocumentBuilder();
			Document doc = db.parse(new InputSource(urlConnection.getInputStream()));
			doc.getDocumentElement().normalize();
			qt.setStatusText("Waiting For Server Response...");
			   
			   NodeList trackNodes = doc.getElementsByTagName("track");
			   TITLE = getText(trackNodes);
			   
			   NodeList artistNodes = doc.getElementsByTagName("artist");
			   ARTIST = getText(artistNodes);
			   
			   // This searches the whole reply, so the list holds every image element in the
			   // document, not only those of one track.
			   NodeList image = doc.getElementsByTagName("image");
			  
			   if(image.getLength()>0){
				 // Uses the fourth image, or the last when there are fewer.
				 Element imageSize = (Element) image.item(Math.min(3, image.getLength() - 1));
				 IMAGE = getCharacterDataFromElement(imageSize);
				 }

			   // IMAGE stays null when the response has no image.
			   if (IMAGE != null){
				   qt.setStatusText("Downloading AlbumArt...");
			   }
			} 
			catch (Exception e)
			{
			// Fields assigned before the failure keep their new values.
			return e;
			}
			return null;
		}
		
	/**
	 * Same lookup as the TrackInfo helper, but an empty list yields "" rather than " ".
	 */
	private String getText( NodeList value){
		int v = value.getLength();
		String attribute = "";
		if (v!= 0){
		Node node = value.item(0);
		Element fstElmnt = (Element) node;
		NodeList nameList = fstElmnt.getElementsByTagName("name");			
		Element nameElement = (Element) nameList.item(0);
		attribute = getCharacterDataFromElement(nameElement);
		}
		return attribute;
	}
		
		/**
		 * Returns " " when the first child is not text or CDATA, so a field that starts as "" can
		 * end up as " ".
		 */
		public String getCharacterDataFromElement(Element e) {
		Node child = e.getFirstChild();
		String data;
		if (child instanceof CharacterData) {
		 CharacterData cd = (CharacterData) child;
		 data = cd.getData();
		}
		else {
			data = " ";
		}
		return data;
	}
}

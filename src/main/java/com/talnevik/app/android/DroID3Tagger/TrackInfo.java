/*
 * Looks up a track's metadata from the Last.fm web service by artist and track name and stores the
 * results in public fields that callers read afterwards. getTrackInfo builds the request, parses
 * the XML reply into a DOM, and then fills in the title, artist, album, track position, image URL
 * and genre through the private helpers. All of those helpers read element text through
 * getCharacterDataFromElement. Progress messages go to the given QueueThread as the lookup
 * proceeds. The fields start with placeholder values, so a failed lookup leaves those values, or
 * any earlier results, in place.
 */
package com.talnevik.app.android.DroID3Tagger;

import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class TrackInfo {

	/**
	 * Track position, read from the album element's position attribute; it stays "0" when the
	 * reply has no album element.
	 */
	public String trackAttribute = "0";
	public String albumAttribute = " ";
	/**
	 * Album art URL; it stays null when no album image is found, and getTrackInfo checks that
	 * before reporting a download.
	 */
	public String imageAttribute;
	public String titleAttribute = " ";
	public String genreAttribute = " ";
	public String artistAttribute = " ";
	 
	/**
	 * A parser for the server responses, shared by every Last.fm lookup.
	 */
	static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Do not resolve DOCTYPEs or external entities from the server response
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
		}
		// This still applies when the parser rejected the feature above, because that failure is
		// ignored.
		dbf.setExpandEntityReferences(false);
		return dbf.newDocumentBuilder();
	}

	public void getTrackInfo(String artist, String track, QueueThread qt) {
		try {
			// Both names are URL-encoded as UTF-8 so that spaces and symbols survive in the query
			// string; for example "AC/DC" becomes "AC%2FDC".
			String urlRequest =  "http://ws.audioscrobbler.com/2.0/?method=track.getinfo&api_key=YOUR_LASTFM_API_KEY&artist="+URLEncoder.encode(artist,"UTF-8")+"&track="+URLEncoder.encode(track,"UTF-8");
			URL url = new URL(urlRequest);
			qt.setStatusText("Transmitting Song And Artist Details For Album Details");
			DocumentBuilder db = newDocumentBuilder();
			Document doc = db.parse(new InputSource(url.openStream()));
			// normalize merges adjacent text nodes, so getCharacterDataFromElement sees each
			// element's full text as a single first child.
			doc.getDocumentElement().normalize();
			qt.setStatusText("Waiting For Server Response...");
			   
			// getElementsByTagName searches the whole document, so the first "track" element and
			// its first "name" descendant give the title.
			NodeList trackNodes = doc.getElementsByTagName("track");
			titleAttribute = getText(trackNodes);
			   
			NodeList artistNodes = doc.getElementsByTagName("artist");
			artistAttribute = getText(artistNodes);
			   
			NodeList albumNodes = doc.getElementsByTagName("album");
			getAlbumAndImage(albumNodes);
			   
			NodeList toptagsNodes = doc.getElementsByTagName("toptags");
			getRestInfo(toptagsNodes);	
			if (imageAttribute != null){
				qt.setStatusText("Downloading AlbumArt...");
			   }
			}
		catch (Exception e) {
			// Network and parse errors are only logged here; any fields set before the failure
			// keep their new values.
			System.out.println("XML Parsing Exception = " + e);
			}
		}
	
	/**
	 * Returns the text of the first "name" element under the first node in the list, or " " when
	 * the list is empty.
	 */
	private String getText( NodeList value){
		String attributeName  = " ";
		int nodeLength = value.getLength();
			if (nodeLength != 0){
				Node node = value.item(0);
				Element fstElmnt = (Element) node;
				NodeList nameList = fstElmnt.getElementsByTagName("name");
				Element nameElement = (Element) nameList.item(0);
				attributeName = getCharacterDataFromElement(nameElement);
			}
		return attributeName;
	}
		
	private void getAlbumAndImage( NodeList value){
		int nodeLength = value.getLength();
			if (nodeLength != 0){
				// Each album element overwrites the same fields in turn, so the last one in
				// document order wins.
				for (int n=0; n< value.getLength(); n++){
					Element elements  = (Element) value.item(n);
					trackAttribute = elements.getAttribute("position");
					Element albumName = (Element) elements.getElementsByTagName("title").item(0);
					albumAttribute = getCharacterDataFromElement(albumName);
					NodeList image = elements.getElementsByTagName("image");
						if(image.getLength()>0){
							// Takes the fourth image element, or the last when there are fewer.
							Element imageSize = (Element) image.item(Math.min(3, image.getLength() - 1));
							imageAttribute = getCharacterDataFromElement(imageSize);
						}
				}
			}
		}
	
	private void getRestInfo (NodeList value){
			// For the i-th toptags element, this reads its i-th tag and that tag's i-th name; with
			// a single toptags element, that is the first tag's first name.
			for (int i=0; i<value.getLength();i++){
				Element elements = (Element) value.item(i);			
				NodeList tagList = elements.getElementsByTagName("tag");
				Element tagElement = (Element) tagList.item(i);
				NodeList nameList = tagElement.getElementsByTagName("name");			
				Element tag = (Element) nameList.item(i);
				genreAttribute = getCharacterDataFromElement(tag);
			}
	}
	
	/**
	 * Returns the first child's data when it is a text or CDATA node, and " " otherwise, as for an
	 * element with no content.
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

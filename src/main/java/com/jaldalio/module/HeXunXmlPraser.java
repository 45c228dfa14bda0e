/*
 * Fetches the feed at the fixed url over a URLConnection and streams it through SAX, with this
 * object as both content and error handler. getEntityList holds nothing until parserXMLFile has
 * run. startElement, characters and endElement share the current entity and text buffer: every
 * start tag empties the buffer and text appends to it. The end tag of content1 or content2 then
 * copies the buffer into the entity the last <row> opened, and that entity joins the list when its
 * row closes.
 */
package com.jaldalio.module;

import android.util.Log;

import com.jaldalio.entity.HeXunEntity;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * SAX handler for the HeXun forex quote feed: one HeXunEntity per <row> element, in document
 * order, from its content1 and content2 children. Use a new instance per request.
 */
public class HeXunXmlPraser extends DefaultHandler {
	private static final String url = "http://forex-quote.example/hexun/quote.xml";

	private List<HeXunEntity> entityList = new ArrayList<HeXunEntity>();

	/**
	 * Pre-created so that a content1 or content2 outside any row lands in an entity that is never
	 * listed, instead of failing on null.
	 */
	private HeXunEntity entity = new HeXunEntity();

	StringBuffer currentValue = new StringBuffer();

	public void parserXMLFile() throws SAXException, IOException {
		Log.i(this.getClass().getName(), "the url is:~~~~~~~~~~~~~~~~~~" + url);
		// This is a JVM-wide system property, so every later XMLReaderFactory call in the process
		// also gets this XmlPull-based SAX2 driver.
		System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
		XMLReader reader = XMLReaderFactory.createXMLReader();
		reader.setContentHandler(this);
		reader.setErrorHandler(this);
		URLConnection conn = new URL(url).openConnection();
		conn.connect();
		reader.parse(new InputSource(conn.getInputStream()));
	}

	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if ("row".equals(localName)) {
			entity = new HeXunEntity();
		}
		// Reset on every start tag, so only the innermost element's text reaches endElement.
		currentValue = new StringBuffer();
	}

	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if ("row".equals(localName)) {
			entityList.add(entity);
		} else if ("content1".equals(localName)) {
			entity.setContent1(currentValue.toString());
		} else if ("content2".equals(localName)) {
			entity.setContent2(currentValue.toString());
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		currentValue.append(ch, start, length);
	}

	public List<HeXunEntity> getEntityList() {
		return entityList;
	}
}

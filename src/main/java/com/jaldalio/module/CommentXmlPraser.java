/*
 * Downloads XML from a comment service and parses it with SAX, the class acting as its own content
 * and error handler. The parserXMLFile methods build a request URL and pass it to doPraser, or to
 * doPraserWithAgent, which connects through an HTTP proxy at proxyHost and proxyPort.
 * startElement, characters and endElement share lastElement, currentValue and entity. Each
 * element's text is written into the current entity through the setter named after the element,
 * found by reflection. Every data element adds one entity to entityList, and entities pile up over
 * all parses on one instance.
 */
package com.jaldalio.module;

import android.util.Log;

import com.jaldalio.entity.ExCommentEntity;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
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

public class CommentXmlPraser extends DefaultHandler {
	/**
	 * Base address for the parameterless and currency-pair variants; parserXMLFileWithSae uses its
	 * own host.
	 */
	private static final String url = "http://comment-api.example/comment-api";
	
	// The JVM's http.proxyHost and http.proxyPort when set; else the emulator's host address.
	private String proxyHost = System.getProperty("http.proxyHost", "10.0.2.2");

	/**
	 * Integer.getInteger falls back to 8580 when the property is unset or not a number.
	 */
	private int proxyPort = Integer.getInteger("http.proxyPort", 8580);

	private List<ExCommentEntity> entityList = new ArrayList<ExCommentEntity>();

	/**
	 * A placeholder until the first data element; values set before that go into it and never
	 * reach entityList.
	 */
	private ExCommentEntity entity = new ExCommentEntity();

	/**
	 * startDocument writes here, while element echoes go straight to System.out.
	 */
	protected PrintStream output = System.out;

	protected PrintStream error = System.err;

	private String lastElement = "";
	
	StringBuffer currentValue = new StringBuffer();
	
	/**
	 * 用于模拟器测试
	 * @param money1
	 * @param money2
	 * @throws SAXException
	 * @throws IOException
	 */
	public void parserXMLFileWithAgent(String money1, String money2) throws SAXException, IOException {
		// Codes are joined into the query string without URL encoding.
		String strUrl = url + "?MONEY1=" + money1 + "&MONEY2=" + money2;
		Log.i(this.getClass().getName(), "the url is:~~~~~~~~~~~~~~~~~~" + strUrl);
		doPraserWithAgent(strUrl);
	}
	
	public void parserXMLFile(String money1, String money2) throws SAXException, IOException {
		String strUrl = url + "?MONEY1=" + money1 + "&MONEY2=" + money2;
		Log.i(this.getClass().getName(), "the url is:~~~~~~~~~~~~~~~~~~" + strUrl);
		doPraser(strUrl);
	}
	
	/**
	 * 用于模拟器测试
	 * @throws SAXException
	 * @throws IOException
	 */
	public void parserXMLFileWithAgent() throws SAXException, IOException {
		String strUrl = url;
		Log.i(this.getClass().getName(), "the url is:~~~~~~~~~~~~~~~~~~" + strUrl);
		doPraserWithAgent(strUrl);
	}
	
	public void parserXMLFile() throws SAXException, IOException {
		String strUrl = url;
		Log.i(this.getClass().getName(), "the url is:~~~~~~~~~~~~~~~~~~" + strUrl);
		doPraser(strUrl);
	}
	
	public void parserXMLFileWithSae(String money1, String money2) throws SAXException, IOException {
		String strUrl = "http://fx-analysis.example/comment.php?MONEY1=" + money1 + "&MONEY2=" + money2;
		Log.i(this.getClass().getName(), "the url is:~~~~~~~~~~~~~~~~~~" + strUrl);
		doPraser(strUrl);
	}
	
	
	/**
     * 连接网络并解析xml文件
     * @throws SAXException
     * @throws IOException
     */
	private void doPraserWithAgent(String strUrl) throws SAXException, IOException {
		// The property is process-wide and picks the XmlPull SAX2 driver that createXMLReader
		// loads on the next line.
		System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
		InetSocketAddress addr = new InetSocketAddress(proxyHost, proxyPort);
		Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
		XMLReader reader = XMLReaderFactory.createXMLReader();
		reader.setContentHandler(this);
		reader.setErrorHandler(this);
		URL url = new URL(strUrl);
		URLConnection conn = url.openConnection(proxy);
		conn.connect();
		url.openConnection();
		InputSource source = new InputSource(conn.getInputStream());
		try {
			// The finally block closes the response stream even when parsing throws.
			reader.parse(source);
		} finally {
			source.getByteStream().close();
		}
	}
	
	/**
     * 连接网络并解析xml文件
     * @throws SAXException
     * @throws IOException
     */
	private void doPraser(String strUrl) throws SAXException, IOException {
		// Same driver setup as doPraserWithAgent, but the connection is direct, with no proxy.
		System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
		XMLReader reader = XMLReaderFactory.createXMLReader();
		reader.setContentHandler(this);
		reader.setErrorHandler(this);
		URL url = new URL(strUrl);
		URLConnection conn = url.openConnection();
		conn.connect();
		url.openConnection();
		InputSource source = new InputSource(conn.getInputStream());
		try {
			reader.parse(source);
		} finally {
			source.getByteStream().close();
		}
	}

	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		System.out.print("<" + name);
		for (int i = 0; i < attributes.getLength(); i++) {
			String attrName = attributes.getQName(i);
			String attrValue = attributes.getValue(i);
			System.out.print(" " + attrName + "=" + attrValue);
		}
		System.out.print(">");
		// Only a data element starts a fresh entity; text from its children goes into that entity.
		if ("data".equals(name)) {
			entity = new ExCommentEntity();
		}
		// lastElement holds the last started element, so endElement picks the setter from it rather
		// than from the element being closed. currentValue is reset on every start, dropping any
		// text before a child element.
		lastElement = name;
		currentValue = new StringBuffer();
	}

	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if ("data".equals(localName)) {
			entityList.add(entity);
		} else {
			// Map the element name to the matching entity setter, e.g. "comment" -> setComment
			char[] ch2 = lastElement.toCharArray();
			ch2[0] = Character.toUpperCase(ch2[0]);
			String methodName = "set" + new String(ch2);
			try {
				// getMethod needs a public setter that takes one String. An element without one,
				// such as a container, throws here, and the empty catch drops it.
				Method method = ExCommentEntity.class.getMethod(methodName,
						String.class);
				method.invoke(entity, currentValue.toString());
			} catch (Exception e) {}
			System.out.println("</" + localName + ">");
		}
	}

	/**
	 * SAX may deliver one element's text in several chunks, so each chunk is appended rather than
	 * assigned.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		String value = new String(ch, start, length);
		currentValue .append(value);
	}

	public void startDocument() throws SAXException {
		output.println("<xml version=\"1.0\" encoding=\"utf-8\"?>");
	}

	/**
	 * Returns the live list rather than a copy, holding entities from every parse on this
	 * instance.
	 */
	public List<ExCommentEntity> getEntityList() {
		return entityList;
	}

	public void setEntityList(List<ExCommentEntity> entityList) {
		this.entityList = entityList;
	}
}

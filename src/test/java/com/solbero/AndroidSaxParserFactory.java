/*
 * JAXP factory that hands out namespace-aware parsers built by the JDK's default factory. Host
 * installs it through the javax.xml.parsers.SAXParserFactory system property, so
 * SAXParserFactory.newInstance in app code returns it.
 */
package com.solbero;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The host's SAX parser factory: like Android's, it reports each element's local name, which the app's XML handlers
 * match on. The JDK's default factory, which the app gets under Robolectric, leaves local names empty.
 */
public class AndroidSaxParserFactory extends SAXParserFactory {
	/**
	 * newDefaultInstance skips the system-property lookup; newInstance would find this class again
	 * and build factories without end.
	 */
	private final SAXParserFactory mFactory = SAXParserFactory.newDefaultInstance();

	public AndroidSaxParserFactory() {
		// Namespace awareness is set only on the inner factory, and the wrapper's own settings are
		// not forwarded, so every parser is namespace-aware whatever the caller sets.
		mFactory.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return mFactory.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		mFactory.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return mFactory.getFeature(name);
	}
}

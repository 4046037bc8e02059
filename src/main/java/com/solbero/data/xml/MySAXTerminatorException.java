/*
 * SAXException subtype adding no members; only its type tells it apart.
 */
package com.solbero.data.xml;

import org.xml.sax.SAXException;

@SuppressWarnings("serial")
public class MySAXTerminatorException extends SAXException
{

}

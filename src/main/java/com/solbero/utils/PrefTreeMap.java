/*
 * A sorted String map stored as two comma-delimited strings, one of keys and one of values, paired
 * by position. The constructor parses them; getKeysString and getValuesString write them back in
 * key order, each token followed by a comma. For example {a=1, b=2} gives "a,b," and "1,2,".
 * StringTokenizer skips empty tokens, so the trailing comma reads back cleanly.
 */
package com.solbero.utils;

import java.util.Collection;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class PrefTreeMap extends TreeMap<String, String> {

	private static final long serialVersionUID = 1L;
	
	public static final String KEYS = "_KEYS";
	public static final String VALUES = "_VALUES";
	private static final String DELIMITER = ",";
	
	public PrefTreeMap( String keys, String values) {
		super();

		StringTokenizer keysTokenizer = new StringTokenizer( keys, DELIMITER);
		StringTokenizer valuesTokenizer = new StringTokenizer( values, DELIMITER);

		// If the counts differ, nothing is loaded and the map stays empty; a key or value holding
		// a comma splits into extra tokens.
		if ( keysTokenizer.countTokens() == valuesTokenizer.countTokens()  ) {
			while (keysTokenizer.hasMoreElements()) {
				String key = keysTokenizer.nextToken();
				String value = valuesTokenizer.nextToken();
				put(key,value);
			}
		}
	}
	
	public String getValuesString() {
		StringBuffer valuesBuffer = new StringBuffer();
		
		Collection<String> values = values();
		for (String valString : values) {
			valuesBuffer.append( String.format("%s%s", valString, DELIMITER ) );
		}
		return valuesBuffer.toString();
	}
	
	public String getKeysString() {
		StringBuffer keysBuffer = new StringBuffer();
		Set<String> keySet = keySet();
		for (String valString : keySet) {
			keysBuffer.append( String.format("%s%s", valString, DELIMITER ) );
		}
		return keysBuffer.toString();
	}
}

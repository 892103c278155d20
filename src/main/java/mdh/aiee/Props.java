/*
 * A string-keyed property map that stores raw text when read and converts it on demand. getInt and
 * getBoolean replace parsed text with the converted value so later calls skip parsing. Its text
 * form is one "key value" line per entry followed by a line holding only ".", and read and write
 * both use that form.
 */
package mdh.aiee;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class Props implements Cloneable, Serializable
{
	private HashMap data_ = new HashMap(5);

	public Props() {
	}

	public Props(BufferedReader in) throws IOException {
		read(in);
	}

	public void clear() {
		data_.clear();
	}

	/**
	 * The copy gets its own map, so keys added or removed later are independent, but value objects
	 * stay shared.
	 */
	public Object clone() {
		try {
			Props props = (Props)super.clone();
			props.data_ = (HashMap)data_.clone();
			return props;
		} catch (CloneNotSupportedException e) {
			return null;	// never get here
		}
	}

	public boolean containsKey(String key) {
		return data_.containsKey(key);
	}

	/**
	 * A missing key counts as 0, so the first decr stores -1 and the first incr stores 1.
	 */
	public int decr(String key) {
		int n = getInt(key) - 1;
		set(key, n);
		return n;
	}

	public boolean getBoolean(String key) {
		Object o = data_.get(key);
		if (o == null) return false;
		if (o instanceof Boolean) return ((Boolean)o).booleanValue();

		// Any text except "true" (in any letter case) reads as false.
		Boolean b = Boolean.valueOf(o.toString());
		data_.put(key, b);
		return b.booleanValue();
	}

	public int getInt(String key) {
		Object o = data_.get(key);
		if (o == null) {
			return 0;
		} else if (o instanceof Integer) {
			return ((Integer)o).intValue();
		}

		try {
			int i = Integer.parseInt(o.toString());
			data_.put(key, Global.makeInt(i));
			return i;
		} catch (NumberFormatException e) {
			// Non-numeric text is rethrown unchecked, so callers should not use getInt on keys
			// that may hold free text.
			throw new RuntimeException(e.toString());
		}
	}

	public String getString(String key) {
		Object o = data_.get(key);
		return (o == null) ? "" : o.toString();
	}

	/**
	 * Unlike getString, both missing and empty values come back as null.
	 */
	public String getNullString(String key) {
		Object o = data_.get(key);
		if (o == null) return null;
		String s = o.toString();
		return (s.length() == 0) ? null : s;
	}

	public int incr(String key) {
		int n = getInt(key) + 1;
		set(key, n);
		return n;
	}

	public Iterator keys() {
		return data_.keySet().iterator();
	}

	public void remove(String key) {
		data_.remove(key);
	}

	public void set(String key, boolean value) {
		data_.put(key, (value ? Boolean.TRUE : Boolean.FALSE));
	}

	public void set(String key, int value) {
		data_.put(key, Global.makeInt(value));
	}

	public void set(String key, String value) {
		// Empty and null strings remove the key, so a stored empty value reads the same as an
		// absent one.
		if (value == null || value.length() == 0) {
			data_.remove(key);
		} else {
			data_.put(key, value);
		}
	}

	public int size() {
		return data_.size();
	}

	public void read(BufferedReader in) throws IOException {
		while (true) {
			String s = in.readLine();
			// The input must end with a "." line. Reaching end of stream first raises
			// EOFException.
			if (s == null) throw new EOFException();
			if (s.equals(".")) return;
			if (s.startsWith("#")) continue;

			int sp = s.indexOf(' ');

			// Split at the first space only, so the value may contain spaces but the key may not.
			data_.put(s.substring(0, sp), s.substring(sp + 1));
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(40 * size());
		write(sb);
		return sb.toString();
	}

	public void write(BufferedWriter out) throws IOException {
		StringBuffer sb = new StringBuffer(40 * size());
		write(sb);
		out.write(sb.toString());
	}

	public void write(StringBuffer sb) {
		// Entries come out in HashMap iteration order, not insertion order.
		for (Iterator it = keys(); it.hasNext();) {
			String key = (String)it.next();
			String value = getString(key);
			sb.append(key).append(' ').append(value).append('\n');
		}
		sb.append('.').append('\n');
	}
}

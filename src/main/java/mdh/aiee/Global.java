/*
 * Holds constants and small static helpers: direction and element tables, Integer caching,
 * splitting at the first space, string joining that capitalises the first part, and loose
 * conversions of values to boolean, integer and text. The direction and element constants are
 * indexes into their matching name arrays.
 */
package mdh.aiee;

import java.lang.reflect.Array;

public final class Global
{
	public static final String TITLE = "Aiee!";
	public static final String VERSION = "Aiee! v0.2";
	public static final String NAME = "An Interactive Environment Engine";
	public static final String COPYRIGHT = "Copyright 2003 by Sample Author <author@engine.example>";
	public static final String HOMEPAGE = "http://engine.example/Aiee/";


	public static final int North = 0;
	public static final int Northeast = 1;
	public static final int East = 2;
	public static final int Southeast = 3;
	public static final int South = 4;
	public static final int Southwest = 5;
	public static final int West = 6;
	public static final int Northwest = 7;
	public static final int Up = 8;
	public static final int Down = 9;

	public static final int NDIRS = 10;
	public static final String[] DIR_ABBV = {
		"n", "ne", "e", "se", "s", "sw", "w", "nw", "u", "d"
	};
	public static final String[] DIR_NAME = {
		"north", "northeast", "east", "southeast",
		"south", "southwest", "west", "northwest",
		"up", "down"
	};
	/**
	 * Abbreviations are checked before full names, so "n" and "north" both give North (0). Unknown
	 * text gives -1.
	 */
	public static int getDir(String s) {
		for (int i = 0; i < NDIRS; i++) {
			if (DIR_ABBV[i].equals(s)) return i;
		}
		for (int i = 0; i < NDIRS; i++) {
			if (DIR_NAME[i].equals(s)) return i;
		}
		return -1;
	}

	public static final int DEFAULT_WEIGHT = 100;
	public static final int CARRY_WEIGHT = 1000;
	public static final int MAX_WEIGHT = 9999;

	public static final int ELEM_Physical = 0;
	public static final int ELEM_Air = 1;
	public static final int ELEM_Earth = 2;
	public static final int ELEM_Fire = 3;
	public static final int ELEM_Water = 4;
	public static final int NELEMENTS = 5;
	/**
	 * The character at each index is the element with that constant: 'p' is ELEM_Physical (0) and
	 * 'w' is ELEM_Water (4).
	 */
	public static final String ELEM_CHARS = "paefw";
	public static final String[] ELEM_NAME = { "physical", "air", "earth", "fire", "water" };

	public static int atoi(String s, int defvalue) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return defvalue;
		}
	}

	/**
	 * Uses reflection so primitive arrays work as well. A null o matches the first null element by
	 * identity.
	 */
	public static int indexOf(Object o, Object array) {
		int len = Array.getLength(array);
		for (int i = 0; i < len; i++) {
			if (o == null) {
				if (o == Array.get(array, i)) return i;
			} else {
				if (o.equals(Array.get(array, i))) return i;
			}
		}
		return -1;
	}

	private static final int MIN_INT_VALUE = -256;
	private static final int MAX_INT_VALUE = 256;
	/**
	 * Holds one shared Integer for each value from -256 to 256, with value v at index v + 256.
	 */
	private static final Integer[] INTS_ = new Integer[MAX_INT_VALUE - MIN_INT_VALUE + 1];
	static {
		for (int i = MIN_INT_VALUE; i <= MAX_INT_VALUE; i++) {
			INTS_[i - MIN_INT_VALUE] = new Integer(i);
		}
	}
	/**
	 * Values inside the cache range share one instance. makeInt(300) makes a new Integer every
	 * time.
	 */
	public static Integer makeInt(int value) {
		if (value >= MIN_INT_VALUE && value <= MAX_INT_VALUE) {
			return INTS_[value - MIN_INT_VALUE];
		}
		return new Integer(value);
	}

	/**
	 * first("take lamp now") is "take" and rest gives "lamp now". With no space, first is the
	 * whole string and rest is "".
	 */
	public static String first(String s) {
		int sp = s.indexOf(' ');
		return (sp < 0) ? s : s.substring(0, sp);
	}

	public static String rest(String s) {
		int sp = s.indexOf(' ');
		return (sp < 0) ? "" : s.substring(sp + 1);
	}

	/**
	 * Null parts print as "null", and the first part is capitalised, so join("you see ", "x")
	 * gives "You see x".
	 */
	public static String join(String s1, String s2) {
		if (s1 == null) s1 = "null";
		if (s2 == null) s2 = "null";
		StringBuffer sb = new StringBuffer(s1.length() + s2.length());
		sb.append(title(s1));
		sb.append(s2);
		return sb.substring(0);
	}

	public static String join(String s1, String s2, String s3) {
		if (s1 == null) s1 = "null";
		if (s2 == null) s2 = "null";
		if (s3 == null) s3 = "null";
		StringBuffer sb = new StringBuffer(s1.length() + s2.length() + s3.length());
		sb.append(title(s1));
		sb.append(s2);
		sb.append(s3);
		return sb.substring(0);
	}

	public static String join(String[] parts) {
		int totallen = 0;
		int len = parts.length;
		for (int i = 0; i < len; i++) {
			// Null entries are replaced in the caller's array itself.
			if (parts[i] == null) parts[i] = "null";
			totallen += parts[i].length();
		}
		StringBuffer sb = new StringBuffer(totallen);
		len = parts.length;
		for (int i = 0; i < len; i++) {
			if (i == 0) {
				sb.append(title(parts[i]));
			} else {
				sb.append(parts[i]);
			}
		}
		return sb.substring(0);
	}

	/**
	 * Null and an empty string come back unchanged, so a join may start with an empty part.
	 */
	public static String title(String s) {
		if (s != null && s.length() > 0 && Character.isLowerCase(s.charAt(0))) {
			return new StringBuffer().append(Character.toUpperCase(s.charAt(0))).append(s.substring(1)).toString();
		}
		return s;
	}

	public static boolean toBoolean(Object o) {
		if (o == null) return false;
		// An Integer is true when nonzero, and any other object is true when its text is
		// non-empty, so the string "0" counts as true.
		if (o instanceof Integer) return (((Integer)o).intValue() != 0);
		return (o.toString().length() != 0);	// non-empty string is true
	}

	/**
	 * Null becomes 0 and unparsable text becomes null, so callers have to check for null.
	 */
	public static Integer toInteger(Object o) {
		if (o == null) return makeInt(0);
		if (o instanceof Integer) return (Integer)o;
		try {
			return Integer.valueOf(o.toString());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static final String[] CHAR_TEXT = new String[128];
	static {
		for (int i = 0; i < 128; i++) {
			CHAR_TEXT[i] = String.valueOf((char)i);
		}
	}

	public static String toString(char c) {
		// ASCII characters reuse prebuilt one-character strings.
		if (c < 128) return CHAR_TEXT[c];
		return String.valueOf(c);
	}

	public static String toString(Object o) {
		if (o == null) return "";
		return o.toString();
	}

	private Global() {
	}
}

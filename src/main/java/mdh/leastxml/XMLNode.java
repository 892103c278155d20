package mdh.leastxml;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * {@link XMLNode} defines a node in an XML tree. A node can be used to create
 * an XML tree for creating XML documents using the {@link #toString()} method.
 * 
 * @see #toString()
 * @see #toString(StringBuffer)
 */

public class XMLNode {

	/**
	 * Escape codes for XML text and attribute values.
	 */
	@SuppressWarnings("javadoc")
	public static final String[][] ESCAPE = { { "&", "&amp;" },
			{ "<", "&lt;" }, { ">", "&gt;" }, { "\"", "&quot;" },
			{ "'", "&apos;" }, };

	/**
	 * Escape text by replacing any of the escape codes listed in
	 * {@link #ESCAPE}. If there are no escaped fields, then no changes will be
	 * made.
	 * 
	 * @param text
	 *            to be escaped
	 * @return replaced text or original if there are no replacement fields.
	 */
	public static String escape(String text) {
		// The order matters: "&" is replaced first, so the "&" inside entities added later is not
		// escaped again. For example, "<" becomes "&lt;", not "&amp;lt;".
		int len = ESCAPE.length;
		for (int i = 0; i < len; i++)
			text = replace(text, ESCAPE[i][0], ESCAPE[i][1]);
		return text;
	}

	/**
	 * Replace all instances of <code>findString</code> in <code>text</code>
	 * with <code>replaceString</code> and return the resulting string. If
	 * <code>findString</code> is not found, then <code>text</code> is returned
	 * unchanged.
	 * 
	 * @param text
	 *            string to update
	 * @param findString
	 *            string to find in <code>text</code>
	 * @param replaceString
	 *            replacement string for <code>findString</code>
	 * @return string with replacements change
	 */
	public static String replace(String text, String findString,
			String replaceString) {
		// Both text and findString must be non-null, or indexOf throws NullPointerException.
		int index = text.indexOf(findString);
		if (index < 0)
			return text;

		int textlen = text.length();
		int findlen = findString.length();
		StringBuffer sb = new StringBuffer(textlen + 32);
		int last = 0;
		do {
			// This skips an empty append when two matches are adjacent or the match starts at
			// "last".
			if (index > last)
				sb.append(text.substring(last, index));
			sb.append(replaceString);
			last = index + findlen;
			// The search resumes after the matched text, so matches never overlap and inserted
			// text is never rescanned. For example, replacing "aa" in "aaa" gives one replacement
			// and keeps the last "a".
			index = text.indexOf(findString, index + findlen);
		} while (index >= 0);
		sb.append(text.substring(last));
		return sb.toString();
	}

	private Vector children_; // Vector of children nodes and strings
	private String attrs_;
	private String name_;

	/**
	 * Construct a node with no name.
	 */
	public XMLNode() {
	}

	/**
	 * Constructs a node with the given name.
	 * 
	 * @param name
	 *            of this node in the tree. This may be <code>null</code>.
	 */
	public XMLNode(String name) {
		name_ = name;
	}

	/**
	 * Add a child to this node and this node is returned to allow for one line
	 * node building.
	 * 
	 * @param child
	 *            to add to this node
	 * @return this node for one line node building.
	 */
	public XMLNode add(XMLNode child) {
		return addObject(child);
	}

	/**
	 * Add a child to this node and this node is returned to allow for one line
	 * node building.
	 * 
	 * @param child
	 *            to add to this node
	 * @return this node for one line node building.
	 */
	public XMLNode add(String child) {
		return addObject(child);
	}

	private XMLNode addObject(Object o) {
		// children_ stays null until the first add, which is why size() and getChild test for
		// null.
		if (children_ == null)
			children_ = new Vector(1);
		children_.addElement(o);
		return this;
	}

	/**
	 * May return null.
	 * 
	 * @return the String containing the XML attributes
	 */
	public String getAttrs() {
		return attrs_;
	}

	/**
	 * Gets the child at the specified index.
	 * 
	 * @param index
	 *            of the child to return
	 * @return the child specified at <code>index</code>
	 * @throws XMLException
	 *             if the specified <code>index</code> is not valid.
	 */
	public Object getChild(int index) throws XMLException {
		// When children_ is null, size() reports 0 in the message.
		if (children_ == null || index < 0 || index >= children_.size())
			throw new XMLException("Invalid index " + index + " out of "
					+ size());

		return children_.elementAt(index);
	}

	/**
	 * Gets the child at the specified index as a String
	 * 
	 * @param index
	 *            of the child to return
	 * @return the child specified at <code>index</code>
	 * @throws XMLException
	 *             if the specified <code>index</code> is not valid or the child
	 *             at <code>index</code> is not a String
	 */
	public String getChildString(int index) throws XMLException {
		Object o = getChild(index);
		if (!(o instanceof String))
			throw new XMLException("Expected String, but was " + o);
		return (String) o;
	}

	/**
	 * Gets the child at the specified index as a XMLNode
	 * 
	 * @param index
	 *            of the child to return
	 * @return the child specified at <code>index</code>
	 * @throws XMLException
	 *             if the specified <code>index</code> is not valid or the child
	 *             at <code>index</code> is not a XMLNode
	 */
	public XMLNode getChildXMLNode(int index) throws XMLException {
		Object o = getChild(index);
		if (!(o instanceof XMLNode))
			throw new XMLException("Expected XMLNode, but was " + o);
		return (XMLNode) o;
	}

	/**
	 * Returns the internal Vector of children.
	 * 
	 * @return Vector of children or <code>null</code> if this node has no
	 *         children. Do not directly modify this Vector.
	 */
	public Vector getChildren() {
		// This returns the live internal Vector, or null when no child was ever added.
		return children_;
	}

	/**
	 * May return null
	 * 
	 * @return the name of this node
	 */
	public String getName() {
		return name_;
	}

	/**
	 * Set the XML node attributes string to <code>attrs</code>.
	 * 
	 * @param attrs
	 *            for this XML node. Each attribute should be of the form
	 *            <code>name="value"</code> or <code>name='value'</code>.
	 *            Multiple attributes may be whitespace separated. This may be
	 *            <code>null</code> meaning that there are no attributes.
	 * @return this node so that further building may occur in one line.
	 */
	public XMLNode setAttrs(String attrs) {
		attrs_ = attrs;
		return this;
	}

	/**
	 * Set the XML node attributes from <code>props</code>.
	 * 
	 * @param props
	 *            containing properties for this XML node, or
	 *            <code>null</code> to clear the attributes. Values are
	 *            escaped; values that contain a double quote are enclosed in
	 *            single quotes, all others in double quotes.
	 * @return this node so that further building may occur in one line.
	 */
	public XMLNode setAttrs(Properties props) {
		if (props == null)
			attrs_ = null;
		else {
			// This is only a capacity guess of about 16 characters per attribute. The buffer grows
			// as needed.
			StringBuffer sb = new StringBuffer(props.size() * 16);
			boolean first = true;
			String key, value;
			char quote;
			for (Enumeration e = props.keys(); e.hasMoreElements();) {
				// Only the table's own keys are enumerated, so defaults are not written, and their
				// order is whatever the Hashtable yields. A non-String key throws
				// ClassCastException.
				key = (String) e.nextElement();
				value = props.getProperty(key);
				// Either quote would still parse, because escape also turns both quote characters
				// into entities. Keys are written as given and are not escaped.
				quote = ((value.indexOf('"') < 0) ? '"' : '\'');
				if (first)
					first = false;
				else
					sb.append(' ');
				sb.append(key).append('=');
				sb.append(quote).append(escape(value)).append(quote);
			}
			attrs_ = sb.toString();
		}

		return this;
	}

	/**
	 * Set the name of this node in the XML tree.
	 * 
	 * @param name
	 *            of this node in the XML tree. This may be <code>null</code>.
	 * @return this node so that further building may occur in one line.
	 */
	public XMLNode setName(String name) {
		name_ = name;
		return this;
	}

	/**
	 * @return the number of children this node has.
	 */
	public int size() {
		return children_ == null ? 0 : children_.size();
	}

	/**
	 * @return the XML representation of the tree built with the root being this
	 *         node.
	 * @see #toString(StringBuffer)
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(256);
		toString(sb);
		return sb.toString();
	}

	/**
	 * Adds the XML representation of the tree built with the root being this
	 * node to the specified StringBuffer.
	 * 
	 * @param sb
	 *            StringBuffer to add the XML representation of the tree built
	 *            with the root being this node.
	 * @see #toString()
	 */
	public void toString(StringBuffer sb) {
		Object child;
		int i;
		int size = size();

		// A node with a null name writes no tags of its own. Only its children are emitted, so it
		// can hold a bare sequence of siblings.
		if (name_ != null) {
			sb.append('<').append(name_);
			if (attrs_ != null)
				sb.append(' ').append(attrs_);
			// A node with no children is written as a self-closing tag, for example "<a />".
			if (size == 0)
				sb.append(" />");
			else
				sb.append('>');
		}

		if (size > 0) {
			for (i = 0; i < size; i++) {
				child = children_.elementAt(i);
				if (child instanceof XMLNode)
					((XMLNode) child).toString(sb);
				else {
					// Must be a string
					String s = (String) child;
					// String children and attrs_ are appended without escaping. Callers must pass
					// text that is already valid XML.
					sb.append(s);
				}
			}
			if (name_ != null)
				sb.append("</").append(name_).append('>');
		}
	}

	/**
	 * Parse this node's attributes into a Properties object.
	 * 
	 * @return a Properties object with name-value pairs from this node's
	 *         attributes
	 * @throws XMLException
	 *             if the attributes were malformed.
	 */
	public Properties parseAttrs() throws XMLException {
		Properties props = new Properties();
		int start, eq, finish, quote, len;
		char ch;
		String name, value;
		quote = finish = 0;

		String s = attrs_;
		if (s == null)
			return props;

		len = s.length();

		loop: for (finish = 0; finish < len;) {
			for (;; finish++) {
				if (finish >= len)
					break loop;
				ch = s.charAt(finish);
				if (!Character.isWhitespace(ch))
					break;
			}
			start = finish;

			eq = s.indexOf('=', start);
			if (eq < 0 || eq + 1 >= len)
				throw new XMLException("Malformed attribute "
						+ s.substring(start) + " in " + this);

			// The character right after '=' is taken as the quote
			quote = s.charAt(eq + 1);
			finish = s.indexOf(quote, eq + 2);
			if (finish < 0)
				throw new XMLException("Malformed attribute "
						+ s.substring(start) + " in " + this);

			name = s.substring(start, eq);
			value = unescape(s.substring(eq + 2, finish));
			// This steps past the closing quote so the next pass starts scanning after the value.
			finish++;
			// A repeated name replaces the earlier value. A null, empty or whitespace-only
			// attribute string yields empty Properties.
			props.setProperty(name, value);
		}

		return props;
	}

	/**
	 * Unescape text by replacing any of the escape codes listed in
	 * {@link #ESCAPE}. If there are no escaped fields, then no changes will be
	 * made.
	 * 
	 * @param text
	 *            to be unescaped
	 * @return replaced text or original if there are no replacement fields.
	 */
	public static String unescape(String text) {
		// The reverse of escape's order: "&amp;" is replaced last, so the "&" it gives back does
		// not start another entity. For example, "&amp;lt;" becomes "&lt;", not "<".
		int len = ESCAPE.length;
		for (int i = len - 1; i >= 0; i--)
			text = replace(text, ESCAPE[i][1], ESCAPE[i][0]);
		return text;
	}
}

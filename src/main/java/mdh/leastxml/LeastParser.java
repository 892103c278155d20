package mdh.leastxml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * Parses XML documents to XMLNode representations.
 */
public class LeastParser {
    /**
     * Debugging switch.
     */
    private static final boolean DEBUG = false;


    /**
     * Currently parsing text.
     */
    private static final int TEXT = 0;


    /**
     * Currently parsing a tag.
     */
    private static final int TAG = 1;


    /**
     * Token type indicators (chars) for tokenized output.
     */
    public static final char
        TOK_START_TAG = '<',
        TOK_EMPTY_TAG = '/',
        TOK_END_TAG   = '>',
        TOK_ATTR      = '=',
        TOK_PI        = '?',
        TOK_COMMENT   = '!',
        TOK_NL        = '$',
        TOK_TEXT      = '"';


    /**
     * Text of one indentation level in tokenized output.
     */
    public static final String INDENT = "  ";


    /**
     * Reads an XML document from stdin and echoes or tokenizes it.
     * <pre>
     *   $ java LeastParser                 Echo XML doc
     *   $ java LeastParser -tok            Tokenize XML doc
     *   $ java LeastParser -quiet          No output, indicates if document is well-formed
     * </pre>
     */
    public static void main(String[] args) throws IOException, XMLException {
        // Any other argument calls usage, which exits with status 1.
        boolean tokenize = false, quiet = false;
        for (int i = 0; i < args.length; ++i) {
            if (args[i].equals("-tok")) {
                tokenize = true;
            } else if (args[i].equals("-quiet")) {
                quiet = true;
            } else {
                usage();
            }
        }

        LeastParser parser = new LeastParser();
        XMLNode root = parser.parse(System.in);

        if (tokenize) {
            parser.tokenize(System.out, root);
        } else if (!quiet) {
            System.out.print(root);
            System.out.flush();
        }
    }


    /**
     * Specifies the arguments we accept, and then exits.
     */
    private static void usage() {
        System.err.println(
            "Usage: mdh.leastxml.LeastParser [OPTIONS]\n" +
            "LeastParser will read an XML document from stdin, and then echo it to stdout.\n" +
            "The following options are supported:\n" +
            "\n" +
            "-quiet\n" +
            "    Suppress echo--the document is only parsed to see if it is well-formed.\n" +
            "-tok\n" +
            "    Prints out a tokenized form of the document.  This is mostly useful for\n" +
            "    debugging complex XML documents, but you might also pipe it to Unix shell\n" +
            "    tools to let them work with your documents.\n" +
            "\n" +
            "    The tokenized form is indented to indicate child nodes, with a token type\n" +
            "    character at the start of the line:\n" +
            "    <    start tag, followed by tag name\n" +
            "    /    empty tag, followed by tag name\n" +
            "    >    end tag, followed by tag name\n" +
            "    =    attributes for previous tag, followed by key=value\n" +
            "    \"    text, contains text and ends with \"\n" +
            "    $    newline\n"
            );
        System.exit(1);
    }


    /**
     * Current line number in {@link #parse parse}.
     */
    private int line_ = 1;


    /**
     * Parses XML nodes from a string in memory.
     * @param data Character data to parse.
     * @return XMLNode containing the parsed results.
     */
    public XMLNode parse(char[] data) throws XMLException {
        // The whole array is copied into a String and parsed from there.
        return parse(new String(data, 0, data.length));
    }


    /**
     * Parses XML nodes from a memory buffer.
     * @param data Character data to parse.
     * @param offset The offset in {@code data} where parsing starts.
     * @param len The length of {@code data} to parse, starting at {@code offset}.
     * @return XMLNode containing the parsed results.
     */
    public XMLNode parse(char[] data, int offset, int len) throws XMLException {
        return parse(new String(data, offset, len));
    }


    /**
     * Parses XML nodes from the specified source.
     * @see #parse(String dataString).
     */
    public XMLNode parse(BufferedReader in) throws IOException, XMLException {
        StringBuffer sb = new StringBuffer(1024);
        while (true) {
            // readLine drops line terminators and '\n' is re-added, so CRLF input arrives as '\n'
            // and a last line without a newline gains one.
            String s = in.readLine();
            if (s == null) break;
            sb.append(s).append('\n');
        }
        return parse(sb.toString());
    }


    /**
     * Parses XML nodes from a disk file.  Assumes the file uses local
     * default encoding.
     * @see #parse(String dataString).
     */
    public XMLNode parse(File file) throws IOException, XMLException {
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            return parse(in);
        }
    }


    /**
     * Parses XML nodes from an InputStream.  Assumes the stream uses
     * local default encoding.
     * @see #parse(String dataString).
     */
    public XMLNode parse(InputStream in) throws IOException, XMLException {
        return parse(new BufferedReader(new InputStreamReader(in)));
    }


    /**
     * Searches for target in s, starting at start, until it reaches the
     * end of s.  Counts the newlines passed.
     */
    private int indexOf(String s, char target, int start) {
        for (int len = s.length(), i = start; i < len; ++i) {
            char c = s.charAt(i);
            // Newlines are counted as they are passed. A target of '\n' is therefore never
            // returned.
            if (c == '\n') {
                ++line_;
            } else if (c == target) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Searches for target in s, starting at start, until it reaches the
     * end of s.  Counts the newlines passed.
     */
    private int indexOf(String s, String target, int start) {
        int tarlen = target.length();
        // An empty target reports "not found" rather than start.
        if (tarlen == 0) return -1;

        char t0 = target.charAt(0);
        for (int len = s.length(), i = start; i < len; ++i) {
            char c = s.charAt(i);
            if (c == '\n') {
                ++line_;
            } else if (c == t0) {
                // regionMatches returns false when target would run past the end of s.
                if (s.regionMatches(i, target, 0, tarlen)) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * Parses XML nodes from a string in memory.  The result is an unnamed
     * root XMLNode which holds the top-level nodes in order.
     *
     * @param dataString String to parse.  May contain no tags, in which case
     * the root holds only text.
     *
     * @return XMLNode containing the parsed results.
     */
    public XMLNode parse(String dataString) throws XMLException {
        line_ = 1;
        int mode = TEXT;
        int len = dataString.length();
        int nodeStart = 0;
        Stack stack = new Stack();
        // The unnamed root sits at the bottom of the stack. It must be the only node left when
        // parsing ends.
        stack.push(new XMLNode());
        for (int i = 0; i < len; ) {
            switch (mode) {
                default:
                    break;
                case TEXT:
                    // With no further '<' the loop ends, and any remaining text is added after the
                    // loop.
                    if ((i = indexOf(dataString, '<', nodeStart)) < 0) {
                        break;
                    }
                    parseTextNode(stack, dataString, nodeStart, i);
                    mode = TAG;
                    // The tag text begins just after '<'.
                    nodeStart = i + 1;
                    continue;
                case TAG:
                    int tagLine = line_;
                    if ((i = indexOf(dataString, '>', nodeStart)) < 0) {
                        throw new XMLException("Incomplete node " + dataString.substring(nodeStart, len) + " at line " + line_);
                    }
                    // The tag text is trimmed, so "< a >" parses as "a".
                    String text = dataString.substring(nodeStart, i).trim();
                    if (text.length() == 0) {
                        throw new XMLException("Element with no text at line " + line_);
                    }
                    switch (text.charAt(0)) {
                        // Processing instructions are dropped up to the first '>'.
                        case TOK_PI:
                            break;

                        case TOK_COMMENT:
                            // A comment may contain '>', so the search restarts for "-->". Other
                            // "<!" forms are skipped up to the first '>'.
                            if (dataString.regionMatches(nodeStart+1, "--", 0, 2)) {
                                // An XML comment--skip it up to "-->", counting its lines once
                                line_ = tagLine;
                                if ((i = indexOf(dataString, "-->", nodeStart)) < 0) {
                                    throw new XMLException("Incomplete comment " + dataString.substring(nodeStart, len) + " at line " + line_);
                                }
                                // This advances i to the final '>' so the next text starts just
                                // after "-->".
                                i += 2;
                            }
                            break;

                        case TOK_EMPTY_TAG:
                            parseCloseTag(stack, text);
                            break;

                        default:
                            parseTag(stack, text);
                            break;
                    }
                    mode = TEXT;
                    nodeStart = i + 1;
                    continue;
            }
            break;
        }
        if (mode == TAG) {
            throw new XMLException("Incomplete node " + dataString.substring(nodeStart, len) + " at line " + line_);
        }
        // This adds the text after the last tag, or the whole input when there are no tags.
        if (nodeStart < len) {
            parseTextNode(stack, dataString, nodeStart, len);
        }
        // Anything still above the root was opened and never closed.
        if (stack.size() != 1) {
            throw new XMLException("Unclosed tag <" + ((XMLNode)stack.peek()).getName() + "> at line " + line_);
        }
        return (XMLNode)stack.pop();
    }


    /**
     * Handles a closing tag.  The string starts with a closing tag
     * specifier (i.e. '/'), which we consume, and the rest must match the
     * name of the XMLNode on top of the stack, which is popped.
     *
     * @param stack Element stack.
     * @param text Tag text, exclusive angle brackets, e.g. "/tag".
     */
    private void parseCloseTag(Stack stack, String text)
            throws XMLException {
        // The leading '/' is dropped. The rest must equal the open element's name exactly, which
        // is case-sensitive.
        text = text.substring(1);

        /*
         * The matching XMLNode should be on top of the stack.  We bail
         * if this text tag doesn't match it.
         */
        Object o = stack.pop();
        // The root has a null name, so a close tag with nothing open pops the root and throws.
        if (o instanceof XMLNode) {
            XMLNode node = (XMLNode)o;
            if (node.getName() == null || !node.getName().equals(text)) {
                String s = node.toString();
                // The quoted start tag is cut to 80 characters to keep the message short.
                if (s.length() > 80) s = s.substring(0, 80) + "...";
                throw new XMLException("Mismatched close tag </" + text + "> at line " + line_ + ", start tag is \"" + s + "\"");
            }
        }
    }


    /**
     * Parses an element and adds it to the parent on top of the stack.
     * Unless it's an empty tag (ends in '/'), the element is then pushed
     * on the stack as the new parent.
     *
     * @param stack Element stack.
     * @param text Tag text, exclusive angle brackets.
     * @return XMLNode that was added to the parent.
     */
    private XMLNode parseTag(Stack stack, String text)
            throws XMLException {
        // Now text is "tag attr1="value" attr2=..." w/o brackets

        /*
         * Empty tag will have '/' on the end.  If we found that, we
         * remove the '/' from the end and don't push the element,
         * since there is no corresponding closing tag.
         */
        boolean empty = text.endsWith(TOK_EMPTY_TAG+"");
        // For example, "br /" becomes "br " and then yields the name "br" with no attributes.
        if (empty) {
            text = text.substring(0, text.length()-1);
        }

        int i = 0, len = text.length();
        for (; i < len; ++i) {
            // Any character at or below ' ' ends the name, including tabs and newlines.
            if (text.charAt(i) <= ' ') break;
        }

        String name, attrs;
        if (i < len) {
            // Spaces in tag, so we have an attributes section
            name = text.substring(0, i).trim();
            // The attributes are kept as one raw string. Whitespace only after the name gives
            // null.
            attrs = text.substring(i+1).trim();
            if (attrs.length() == 0)
                attrs = null;
        } else {
            name = text;
            attrs = null;
        }

        XMLNode elem = new XMLNode(name);
        elem.setAttrs(attrs);

        /*
         * A non-empty element is pushed on the stack so that
         * following nodes become its children.
         */
        XMLNode parent = (XMLNode)stack.peek();
        parent.add(elem);
        // Empty elements are attached but never pushed, so no close tag is expected for them.
        if (!empty) stack.push(elem);
        return elem;
    }


    /**
     * Adds the text from {@code nodeStart} to {@code nodeEnd} (not inclusive)
     * in {@code dataString} as children of the element on the top of
     * {@code stack}.  Text runs and newlines are added as separate strings.
     *
     * @param stack Element stack.
     * @param dataString String which contains the text.
     * @param nodeStart Index to start with.
     * @param nodeEnd Index to end at (exclusive).
     */
    private void parseTextNode(Stack stack, String dataString,
                               int nodeStart, int nodeEnd) {
        // Empty runs add nothing, so no child string is ever empty.
        if (nodeStart == nodeEnd) return;

        String text = dataString.substring(nodeStart, nodeEnd);

        XMLNode parent = (XMLNode)stack.peek();
        // With delimiters returned, each '\r' and '\n' arrives as its own one-character token.
        StringTokenizer st = new StringTokenizer(text.replace("\r\n", "\n"), "\r\n", true);
        boolean nl = false;
        for (; st.hasMoreTokens(); ) {
            String tok = st.nextToken();
            // For example, "a\n\nb\n" yields "a", "\n", "\n", "b", "\n". Text runs are not
            // trimmed, so indentation between tags becomes a child string.
            if (tok.charAt(0) == '\r') {
                // A lone '\r' is a line break too; "\r\n" was made one '\n' above.
                nl = true;
            } else if (tok.charAt(0) == '\n') {
                // We track consecutive newlines.
                if (nl) {
                    parent.add("\n");       // Consecutive \n signals blank line
                }
                nl = true;
            } else {
                if (nl) {
                    // Only emit a single \n between words/phrases
                    parent.add("\n");
                    nl = false;
                }
                parent.add(tok);
            }
        }
        if (nl) {
            // Record trailing newlines
            parent.add("\n");
        }
    }


    /**
     * Converts {@code root} to a text form and sends it to {@code out}.  Each
     * line is preceded by a single character token type from the {@code TOK_}
     * character constants in this class.  Line breaks are shown with a '$'
     * token.
     *
     * @param out Stream to receive tokens.
     * @param root Root XMLNode to tokenize.
     */
    public void tokenize(PrintStream out, XMLNode root)
            throws XMLException {
        tokenize(out, -1, root);
    }


    /**
     * Helper to {@link #tokenize(PrintStream out, XMLNode root) tokenize}.
     *
     * @param out Stream to receive tokens.
     * @param indent Number of levels of indentation (-1 for root, whose
     * children start at zero).
     * @param o The object being examined.
     */
    private void tokenize(PrintStream out, int indent, Object o)
            throws XMLException {
        /*
         * Make indentation text: indentation times
         * size of an indentation level.
         */
        String indentText = "";
        // An indent of -1 or 0 gives no indentation, so the root's children start at the left
        // margin.
        if (indent > 0) {
            int len = indent * INDENT.length();
            StringBuffer sb = new StringBuffer(len);
            for (int i = 0; i < indent; ++i) {
                sb.append(INDENT);
            }
            indentText = sb.toString();
        }

        if (o instanceof String) {
            String s = (String)o;
            // This relies on child strings never being empty, which parseTextNode ensures.
            if (s.charAt(0) == '\n') {
                out.println(indentText + TOK_NL);
            } else {
                out.println(indentText + TOK_TEXT + s + TOK_TEXT);
            }
        } else {
            XMLNode node = (XMLNode)o;
            char type = TOK_START_TAG;

            // Check for empty tags, which have no children
            int size = node.size();
            // A childless element prints as an empty tag with no end line, so "<a></a>" tokenizes
            // like "<a/>".
            if (size == 0) {
                type = TOK_EMPTY_TAG;
            }

            // Print out the tag and attributes of this node, if it has a name (i.e. !root)
            String name = node.getName();
            // The root has no name, so only its children are printed.
            if (name != null) {
                out.println(indentText + type + name);
                String attrs = node.getAttrs();
                if (attrs != null) {
                    out.println(indentText + TOK_ATTR + attrs);
                }
            }

            // Recursively print tree of subordinate nodes
            for (int i = 0; i < size; ++i) {
                tokenize(out, indent + 1, node.getChild(i));
            }
            if (name != null && size != 0) {
                out.println(indentText + TOK_END_TAG + name);
            }
        }
    }
}

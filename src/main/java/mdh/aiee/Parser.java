/*
 * Reads an adventure definition from an XML file and builds the game world in the shared instance
 * returned by Adventure.getAdv(). The constructor parses the file with LeastParser and walks down
 * from the root to the single adventure element. Room, item, actor, function, grue, intro and
 * player children go to their own handlers, which pass script bodies to parseRoutine to build
 * trees of Command objects. Each attribute reader removes the key it consumes from the Properties
 * map, so assertEmpty can reject whatever is left, and every error throws XMLException. Children
 * are handled in document order, so the loc of an item or actor must already be registered when it
 * is read.
 */
package mdh.aiee;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import mdh.leastxml.LeastParser;
import mdh.leastxml.XMLException;
import mdh.leastxml.XMLNode;

/**
 * <p>Aiee XML parser</p>
 */
public class Parser {
	private static final boolean DEBUG = true;

	/**
	 * The constructor stores the path in absolute form, so a relative name is resolved against the
	 * working directory at the moment the Parser is built.
	 */
	private File file_;

	/**
	 * Set by parseAdventure before that element's children are read. parseRoot uses it to reject a
	 * second root element and also a document that has none.
	 */
	private boolean gotAdv_;
	/**
	 * Set only after every child of a player element has parsed, so a second player element throws
	 * "Duplicate player".
	 */
	private boolean gotPlayer_;

	public Parser(String filename) throws IOException, XMLException {
		// All parsing happens inside the constructor. A Parser that returns normally means the
		// whole file was read. An exception can arrive after some rooms, items or actors have
		// already been added to the Adventure.
		file_ = new File(filename).getAbsoluteFile();
		LeastParser parser = new LeastParser();
		XMLNode root = parser.parse(file_);
		parseRoot(root);
	}

	/**
	 * Must run after every attribute reader for the element, because each reader removes its key.
	 * Whatever remains is an attribute the element does not know. For example, a room with id,
	 * name and an extra dark attribute leaves {dark=...} and throws.
	 */
	private void assertEmpty(XMLNode node, Properties props) throws XMLException {
		if(!props.isEmpty())
			throw new XMLException("Unknown attributes " + props + " in " + node);
	}

	/**
	 * Only the exact strings "true", "1", "false" and "0" are accepted, case-sensitively; "yes" or
	 * "TRUE" throws. A null default makes the attribute required.
	 */
	private boolean getBoolean(XMLNode node, Properties props,
			String key, String defvalue) throws XMLException {
		String s = props.getProperty(key, defvalue);
		// The key is removed even when its value then proves illegal, so it is still counted as
		// consumed.
		props.remove(key);
		if(s == null)
			throw new XMLException("Missing property '" + key + "': " + node);
		if(s.equals("true") || s.equals("1"))
			return true;
		else if(s.equals("false") || s.equals("0"))
			return false;
		throw new XMLException("Illegal boolean: '" + s + "' in " + node);
	}

	/**
	 * Joins the text children: an empty string, or a "\n" right after another (LeastParser's sign
	 * of a blank line), becomes a newline, and a trailing newline becomes a space. For example,
	 * "foo\n" then "bar" gives "foo bar". Entities are unescaped only after joining.
	 */
	private String getContents(XMLNode node) throws XMLException {
		StringBuffer sb = new StringBuffer();
		int nodelen = node.size();
		for(int j = 0; j < nodelen; j++) {
			Object o = node.getChild(j);
			if(o instanceof String) {
				String s = (String) o;
				int slen = s.length();
				// The j > 0 guard keeps getChild(j - 1) in range when the first child is a lone
				// "\n".
				if(slen == 0 || (j > 0 && s.equals("\n") && "\n".equals(node.getChild(j - 1)))) {
					sb.append('\n');
				} else if(s.charAt(slen - 1) == '\n') {
					sb.append(s.substring(0, slen - 1)).append(' ');
				} else {
					sb.append(s);
				}
			} else {
				// FIXME: transform out-of-band nodes back to text 
				sb.append(o);
			}
		}
		String s = sb.toString();
		return XMLNode.unescape(s);
	}

	/**
	 * Only space and tab count here. Newlines and other whitespace characters return false.
	 */
	private boolean isWhitespace(char c) {
		return (c == ' ') || (c == '\t');
	}

	/**
	 * Reads, removes and parses an integer attribute. An empty default makes the attribute
	 * required, because Integer.parseInt("") throws NumberFormatException. A missing value is
	 * therefore reported as "Illegal value" and not as "Missing property".
	 */
	private int getInt(XMLNode node, Properties props,
			String key, String defvalue) throws XMLException {
		try {
			String s = props.getProperty(key, defvalue);
			props.remove(key);
			return Integer.parseInt(s);
		} catch(NumberFormatException e) {
			throw new XMLException("Illegal value for '" + key + "': " + node);
		}
	}

	/**
	 * The required form: a missing key throws "Missing property" after the key has been removed.
	 */
	private String getString(XMLNode node, Properties props, String key) 
	throws XMLException {
		String value = props.getProperty(key);
		props.remove(key);
		if(value == null)
			throw new XMLException("Missing property '" + key + "': " + node);
		return value;
	}

	/**
	 * The optional form: it returns defvalue when the key is absent, and that default may be null.
	 * isID and isRef pass null through unchanged, so optional ids need no special case.
	 */
	private String getString(XMLNode node, Properties props, 
			String key, String defvalue) throws XMLException {
		String value = props.getProperty(key, defvalue);
		props.remove(key);
		return value;
	}

	/**
	 * Checks a plain identifier by rejecting double quotes, single quotes and parentheses anywhere
	 * in it. It returns its argument so it can wrap a getString call. Null passes through, and an
	 * empty string is accepted.
	 */
	private String isID(String s) throws XMLException {
		if(s == null) {
			return null;
		}
		int i = 0;
		int len = s.length();
		while(i < len) {
			char c = s.charAt(i);
			switch(c) {
			case '"':
			case '\'':
			case '(':
			case ')':
				throw new XMLException("Illegal ID '" + s + "'");
			default:
				i++;
			}
		}
		return s;
	}

	/**
	 * Like isID, but it also allows $(...) substitutions, using a three-state scan. State 'a' is
	 * plain text, state '$' follows a dollar sign, and state '(' is inside the parentheses.
	 * Tracing "key$(n)": k, e and y stay in 'a'; '$' moves to '$'; '(' moves to '('; n stays; ')'
	 * returns to 'a'; the string is accepted. "a$b" throws at b, and "$(a(b))" throws at the
	 * second '('.
	 */
	private String isRef(String s) throws XMLException {
		if(s == null) {
			return null;
		}
		char mode = 'a';
		int len = s.length();
		for(int i = 0; i < len; i++) {
			char c = s.charAt(i);
			switch(mode) {
			case 'a':
				switch(c) {
				case '"':
				case '\'':
				case '(':
				case ')':
					throw new XMLException("Illegal ID '" + s + "'");
				// In plain text a dollar sign starts a substitution. Any character other than the
				// four listed ones leaves the state at 'a'.
				case '$':
					mode = '$';
				}
				break;
			// Right after a dollar sign, only '(' is allowed.
			case '$':
				switch(c) {
				case '(':
					mode = '(';
					break;
				default:
					throw new XMLException("Illegal ID '" + s + "'");
				}
				break;
			// Inside a substitution, ')' closes it, while quotes, '$' and '(' throw, so
			// substitutions cannot nest. Any other character, including a space, is kept.
			case '(':
				switch(c) {
				case ')':
					mode = 'a';
					break;
				case '"':
				case '$':
				case '\'':
				case '(':
					throw new XMLException("Illegal ID '" + s + "'");
				}
				break;
			}
		}
		return s;
	}

	private void parseRoot(XMLNode root) throws XMLException {
		int rootlen = root.size();
		// A root that is empty or holds only whitespace throws after this loop.
		for(int i = 0; i < rootlen; i++) {
			Object o = root.getChild(i);
			if(o instanceof XMLNode) {
				// Once the first adventure has been parsed, any further element throws here,
				// whatever its name, before the name is checked.
				if(gotAdv_)
					throw new XMLException("Multiple root elements!");
				XMLNode node = (XMLNode) o;
				if(!node.getName().equals("adventure"))
					throw new XMLException("Illegal element " + node);
				parseAdventure(node);
			} else {
				if(((String) o).trim().length() != 0)
					throw new XMLException("Illegal characters " + o);
			}
		}
		if(!gotAdv_)
			throw new XMLException("Empty document!");
	}

	/**
	 * start is only checked for id syntax. Nothing in this method checks that a room with that id
	 * exists. maxscore defaults to 100.
	 */
	private void parseAdventure(XMLNode advnode) throws XMLException {
		Properties props = advnode.parseAttrs();
		String start = isID(getString(advnode, props, "start"));
		int maxscore = getInt(advnode, props, "maxscore", "100");
		assertEmpty(advnode, props);
		Adventure adv = Adventure.getAdv();
		adv.setStart(start);
		adv.setMaxscore(maxscore);
		// process nodes in adventure
		gotAdv_ = true;
		int len = advnode.size();
		// The order of children matters: an item's or actor's loc is looked up the moment that
		// element is parsed, against what has been registered so far.
		for(int i = 0; i < len; i++) {
			Object o = advnode.getChild(i);
			if(o instanceof XMLNode) {
				XMLNode node = (XMLNode) o;
				String tagname = node.getName();
				if(tagname.equals("room")) {
					parseRoom(node);
				} else if(tagname.equals("item")) {
					parseItem(node);
				} else if(tagname.equals("actor")) {
					parseActor(node);
				} else if(tagname.equals("function")) {
					parseFunction(node);
				} else if(tagname.equals("grue")) {
					parseGrue(node);
				} else if(tagname.equals("intro")) {
					parseIntro(node);
				} else if(tagname.equals("player")) {
					parsePlayer(node);
				} else {
					throw new XMLException("Illegal element " + node);
				}
			} else {
				if(((String) o).trim().length() != 0)
					throw new XMLException("Illegal characters " + o);
			}
		}
	}

	/**
	 * Attributes are read and checked before the id clash test. The actor is registered only after
	 * all its children parse, so an error in a child leaves no actor under that id. gender
	 * defaults to "n"; article and loc are optional.
	 */
	private void parseActor(XMLNode actornode) throws XMLException {
		Properties props = actornode.parseAttrs();
		String id = isID(getString(actornode, props, "id"));
		String name = getString(actornode, props, "name");
		String locid = isID(getString(actornode, props, "loc", null));
		String article = getString(actornode, props, "article", null);
		String gender = getString(actornode, props, "gender", "n");
		assertEmpty(actornode, props);
		// Rooms, items and actors share one namespace, because all three are checked and
		// registered through getStuff and addStuff.
		if(Adventure.getAdv().getStuff(id) != null)
			throw new XMLException("Duplicate id '" + id + "': " + actornode);
		Actor actor = new Actor(id, name);
		actor.setArticle(article);
		actor.setGender(gender);
		// process nodes in actor
		int len = actornode.size();
		for(int i = 0; i < len; i++) {
			Object o = actornode.getChild(i);
			if(o instanceof XMLNode) {
				XMLNode node = (XMLNode) o;
				String tagname = node.getName();
				if(tagname.equals("alias")) {
					parseActorAlias(node, actor);
				} else if(tagname.equals("ask")) {
					parseActorAsk(node, actor);
				} else if(tagname.equals("die")) {
					parseEntityDie(node, actor);
				} else if(tagname.equals("give")) {
					parseActorGive(node, actor);
				} else if(tagname.equals("look")) {
					parseActorLook(node, actor);
				} else if(tagname.equals("guard")) {
					parseActorGuard(node, actor);
				} else if(tagname.equals("hurt")) {
					parseActorHurt(node, actor);
				} else if(tagname.equals("invisible")) {
					parseActorInvisible(node, actor);
				} else if(tagname.equals("observe")) {
					parseActorObserve(node, actor);
				} else if(tagname.equals("turn")) {
					parseActorTurn(node, actor);
				} else {
					throw new XMLException("Illegal element " + node + " on " + actor);
				}
			} else {
				if(((String) o).trim().length() != 0)
					throw new XMLException("Illegal characters " + o);
			}
		}
		// Registration must come before the loc lookup. A loc that names an element appearing
		// later in the document is not yet registered, so it throws "Undefined loc".
		Adventure.getAdv().addStuff(actor);
		if(locid != null) {
			Stuff loc = Adventure.getAdv().getStuff(locid);
			if(loc == null)
				throw new XMLException("Undefined loc '" + locid + "': " + actornode);
			actor.moveto(loc);
		}
	}

	/**
	 * Shared by actors and the player. Each entity allows at most one die routine, and a second
	 * one is caught by a non-null getDie().
	 */
	private void parseEntityDie(XMLNode node, Entity entity) throws XMLException {
		if(entity.getDie() != null)
			throw new XMLException("Duplicate die in entity '" + entity.id() + "': " + node);
		Command cmd = new Command("die");
		parseRoutine(node, cmd);
		entity.setDie(cmd);
	}

	private void parseActorAlias(XMLNode node, Actor actor) throws XMLException {
		Properties props = node.parseAttrs();
		String name = getString(node, props, "name");
		assertEmpty(node, props);
		actor.addAlias(name);
	}

	/**
	 * There is no duplicate check, so an actor can hold several ask routines. Each has an optional
	 * subject, which is null when the attribute is absent.
	 */
	private void parseActorAsk(XMLNode node, Actor actor) throws XMLException {
		Properties props = node.parseAttrs();
		String subject = getString(node, props, "subject", null);
		assertEmpty(node, props);
		CmdAsk ask = new CmdAsk(subject);
		parseRoutine(node, ask);
		actor.addAsk(ask);
	}

	/**
	 * dir is passed on exactly as written and is not mapped through Global.getDir, unlike room
	 * exits. Several guard elements can appear, each handed to setGuard with its own dir.
	 */
	private void parseActorGuard(XMLNode node, Actor actor) throws XMLException {
		Properties props = node.parseAttrs();
		String dir = getString(node, props, "dir");
		assertEmpty(node, props);
		CmdGuard cmd = new CmdGuard(dir);
		parseRoutine(node, cmd);
		actor.setGuard(dir, cmd);
	}

	/**
	 * The single-routine handlers below all follow one pattern. They reject a repeat when the
	 * getter is already non-null, create a Command named after the tag, fill it through
	 * parseRoutine and store it on the owner.
	 */
	private void parseActorGive(XMLNode node, Actor actor) throws XMLException {
		if(actor.getGive() != null)
			throw new XMLException("Duplicate give in actor '" + actor.id() + "': " + node);
		Command cmd = new Command("give");
		parseRoutine(node, cmd);
		actor.setGive(cmd);
	}

	private void parseActorHurt(XMLNode node, Actor actor) throws XMLException {
		if(actor.getHurt() != null)
			throw new XMLException("Duplicate hurt in actor '" + actor.id() + "': " + node);
		Command cmd = new Command("hurt");
		parseRoutine(node, cmd);
		actor.setHurt(cmd);
	}

	/**
	 * Only hides the actor. The element's attributes and content are never read, so assertEmpty
	 * does not apply to it.
	 */
	private void parseActorInvisible(XMLNode node, Actor actor) 
	throws XMLException {
		actor.setVisible(false);
	}

	private void parseActorLook(XMLNode node, Actor actor) throws XMLException {
		if(actor.getLook() != null)
			throw new XMLException("Duplicate look in actor '" + actor.id() + "': " + node);
		Command cmd = new Command("look");
		parseRoutine(node, cmd);
		actor.setLook(cmd);
	}

	private void parseActorObserve(XMLNode node, Actor actor) throws XMLException {
		if(actor.getObserve() != null)
			throw new XMLException("Duplicate observe in actor '" + actor.id() + "': " + node);
		Command cmd = new Command("observe");
		parseRoutine(node, cmd);
		actor.setObserve(cmd);
	}

	private void parseActorTurn(XMLNode node, Actor actor) throws XMLException {
		if(actor.getTurn() != null)
			throw new XMLException("Duplicate turn in actor '" + actor.id() + "': " + node);
		Command cmd = new Command("turn");
		parseRoutine(node, cmd);
		actor.setTurn(cmd);
	}

	/**
	 * Functions are kept in their own registry, apart from getStuff. A function may therefore
	 * share an id with a room, item or actor; only another function with the same id is rejected.
	 */
	private void parseFunction(XMLNode node) throws XMLException {
		Properties props = node.parseAttrs();
		String id = isID(getString(node, props, "id"));
		assertEmpty(node, props);
		if(Adventure.getAdv().getFunction(id) != null)
			throw new XMLException("Duplicate function: " + node);
		CmdFunction cmd = new CmdFunction(id);
		parseRoutine(node, cmd);
		Adventure.getAdv().addFunction(cmd);
	}

	/**
	 * The grue and intro routines are one per adventure and are held directly on the Adventure. A
	 * second one of either is rejected.
	 */
	private void parseGrue(XMLNode node) throws XMLException {
		if(Adventure.getAdv().getGrue() != null)
			throw new XMLException("Duplicate grue: " + node);
		Command cmd = new Command("grue");
		parseRoutine(node, cmd);
		Adventure.getAdv().setGrue(cmd);
	}

	private void parseIntro(XMLNode intronode) throws XMLException {
		if(Adventure.getAdv().getIntro() != null)
			throw new XMLException("Duplicate intro: " + intronode);
		Command cmd = new Command("intro");
		parseRoutine(intronode, cmd);
		Adventure.getAdv().setIntro(cmd);
	}

	/**
	 * Follows the same order as parseActor: attributes, id clash test, children, then registration
	 * and the loc lookup. light defaults to false for items, while rooms default to true.
	 */
	private void parseItem(XMLNode itemnode) throws XMLException {
		Properties props = itemnode.parseAttrs();
		String id = isID(getString(itemnode, props, "id"));
		String name = getString(itemnode, props, "name");
		String locid = isID(getString(itemnode, props, "loc", null));
		boolean light = getBoolean(itemnode, props, "light", "false");
		String article = getString(itemnode, props, "article", null);
		assertEmpty(itemnode, props);
		if(Adventure.getAdv().getStuff(id) != null)
			throw new XMLException("Duplicate id '" + id + "': " + itemnode);
		Item item = new Item(id, name);
		item.setLight(light);
		item.setArticle(article);
		// process nodes in item
		int len = itemnode.size();
		for(int i = 0; i < len; i++) {
			Object o = itemnode.getChild(i);
			if(o instanceof XMLNode) {
				XMLNode node = (XMLNode) o;
				String tagname = node.getName();
				if(tagname.equals("alias")) {
					parseItemAlias(node, item);
				} else if(tagname.equals("close")) {
					parseItemClose(node, item);
				} else if(tagname.equals("container")) {
					parseItemContainer(node, item);
				} else if(tagname.equals("drop")) {
					parseItemDrop(node, item);
				} else if(tagname.equals("look")) {
					parseItemLook(node, item);
				} else if(tagname.equals("invisible")) {
					parseItemInvisible(node, item);
				} else if(tagname.equals("points")) {
					parseItemPoints(node, item);
				} else if(tagname.equals("open")) {
					parseItemOpen(node, item);
				} else if(tagname.equals("put")) {
					parseItemPut(node, item);
				} else if(tagname.equals("ready")) {
					parseItemReady(node, item);
				} else if(tagname.equals("remove")) {
					parseItemRemove(node, item);
				} else if(tagname.equals("take")) {
					parseItemTake(node, item);
				} else if(tagname.equals("turn")) {
					parseItemTurn(node, item);
				} else if(tagname.equals("use")) {
					parseItemUse(node, item);
				} else if(tagname.equals("weight")) {
					parseItemWeight(node, item);
				} else {
					throw new XMLException("Illegal element " + node + " on " + item);
				}
			} else {
				if(((String) o).trim().length() != 0)
					throw new XMLException("Illegal characters " + o);
			}
		}
		Adventure.getAdv().addStuff(item);
		if(locid != null) {
			Stuff loc = Adventure.getAdv().getStuff(locid);
			if(loc == null)
				throw new XMLException("Undefined loc '" + locid + "': " + itemnode);
			item.moveto(loc);
		}
	}

	private void parseItemAlias(XMLNode node, Item item) throws XMLException {
		Properties props = node.parseAttrs();
		String name = getString(node, props, "name");
		assertEmpty(node, props);
		item.addAlias(name);
	}

	/**
	 * closeable must be computed before getBoolean removes the closed key, because the mere
	 * presence of closed makes the item closeable. closed="true" gives closeable and closed;
	 * closed="0" gives closeable but open; no attribute gives neither. Capacity defaults to
	 * Global.CARRY_WEIGHT and must lie in 0 to Global.MAX_WEIGHT inclusive. locked is an optional
	 * id.
	 */
	private void parseItemContainer(XMLNode node, Item item) throws XMLException {
		Properties props = node.parseAttrs();
		int capacity = getInt(node, props, "capacity", String.valueOf(Global.CARRY_WEIGHT));
		boolean closeable = props.containsKey("closed");
		boolean closed   = getBoolean(node, props, "closed", "false");
		String locked = isID(getString(node, props, "locked", null));
		assertEmpty(node, props);
		if((capacity < 0) || (capacity > Global.MAX_WEIGHT))
			throw new XMLException("Illegal capacity in item " + item.id() + ": " + node);
		item.setCapacity(capacity);
		item.setCloseable(closeable);
		item.setClosed(closed);
		item.setLocked(locked);
	}

	private void parseItemClose(XMLNode node, Item item) throws XMLException {
		if(item.getClose() != null)
			throw new XMLException("Duplicate close in item '" + item.id() + "': " + node);
		Command cmd = new Command("close");
		parseRoutine(node, cmd);
		item.setClose(cmd);
	}

	private void parseItemDrop(XMLNode node, Item item) throws XMLException {
		if(item.getDrop() != null)
			throw new XMLException("Duplicate drop in item '" + item.id() + "': " + node);
		Command cmd = new Command("drop");
		parseRoutine(node, cmd);
		item.setDrop(cmd);
	}

	private void parseItemLook(XMLNode node, Item item) throws XMLException {
		if(item.getLook() != null)
			throw new XMLException("Duplicate look in item '" + item.id() + "': " + node);
		Command cmd = new Command("look");
		parseRoutine(node, cmd);
		item.setLook(cmd);
	}

	private void parseItemInvisible(XMLNode node, Item item) 
	throws XMLException {
		item.setVisible(false);
	}

	private void parseItemOpen(XMLNode node, Item item) throws XMLException {
		if(item.getOpen() != null)
			throw new XMLException("Duplicate open in item '" + item.id() + "': " + node);
		Command cmd = new Command("open");
		parseRoutine(node, cmd);
		item.setOpen(cmd);
	}

	/**
	 * A repeat is caught only when an earlier points element left a non-zero value in getPoints().
	 * value is required through its empty default, and the points location defaults to "player".
	 */
	private void parseItemPoints(XMLNode pointsnode, Item item) throws XMLException {
		if(item.getPoints() != 0)
			throw new XMLException("Duplicate points in item '" + item.id() + "': " + pointsnode);
		Properties props = pointsnode.parseAttrs();
		item.setPoints(getInt(pointsnode, props, "value", ""));
		item.setPointsLoc(isID(getString(pointsnode, props, "loc", "player")));
		assertEmpty(pointsnode, props);
	}

	private void parseItemPut(XMLNode node, Item item) throws XMLException {
		if(item.getPut() != null)
			throw new XMLException("Duplicate put in item '" + item.id() + "': " + node);
		Command cmd = new Command("put");
		parseRoutine(node, cmd);
		item.setPut(cmd);
	}

	/**
	 * type is a required id. elements defaults to "p", and every one of its characters must occur
	 * in Global.ELEM_CHARS. armor defaults to 0 and may not be negative. All checks and the
	 * routine parse run before any setter, so a rejected element leaves the item unchanged.
	 */
	private void parseItemReady(XMLNode node, Item item) throws XMLException {
		Properties props = node.parseAttrs();
		String type      = isID(getString(node, props, "type"));
		String elements = isID(getString(node, props, "elements", "p"));
		int len = elements.length();
		for(int i = 0; i < len; i++) {
			int elem = Global.ELEM_CHARS.indexOf(elements.charAt(i));
			if(elem < 0) 
				throw new XMLException("Unknown element " + elements.charAt(i) + " in item '" + item.id() + "': " + node);
		}
		int    armor     = getInt   (node, props, "armor", "0");
		assertEmpty(node, props);
		if(armor < 0)
			throw new XMLException("Illegal armor in item " + item.id() + ": " + node);
		Command cmd = new Command("ready");
		parseRoutine(node, cmd);
		item   .setReady(cmd);
		item   .setReadyType(type);
		item   .setElements(elements);
		item   .setArmor(armor);
	}

	private void parseItemRemove(XMLNode node, Item item) throws XMLException {
		if(item.getRemove() != null)
			throw new XMLException("Duplicate remove in item '" + item.id() + "': " + node);
		Command cmd = new Command("remove");
		parseRoutine(node, cmd);
		item.setRemove(cmd);
	}

	private void parseItemTake(XMLNode node, Item item) throws XMLException {
		if(item.getTake() != null)
			throw new XMLException("Duplicate take in item '" + item.id() + "': " + node);
		Command cmd = new Command("take");
		parseRoutine(node, cmd);
		item.setTake(cmd);
	}

	private void parseItemTurn(XMLNode node, Item item) throws XMLException {
		if(item.getTurn() != null)
			throw new XMLException("Duplicate turn in item '" + item.id() + "': " + node);
		Command cmd = new Command("turn");
		parseRoutine(node, cmd);
		item.setTurn(cmd);
	}

	private void parseItemUse(XMLNode node, Item item) throws XMLException {
		if(item.getUse() != null)
			throw new XMLException("Duplicate use in item '" + item.id() + "': " + node);
		Command cmd = new Command("use");
		parseRoutine(node, cmd);
		item.setUse(cmd);
	}

	/**
	 * value defaults to Global.DEFAULT_WEIGHT and has the same range as container capacity: 0 to
	 * Global.MAX_WEIGHT inclusive.
	 */
	private void parseItemWeight(XMLNode node, Item item) throws XMLException {
		Properties props = node.parseAttrs();
		int weight = getInt(node, props, "value", String.valueOf(Global.DEFAULT_WEIGHT));
		assertEmpty(node, props);
		if((weight < 0) || (weight > Global.MAX_WEIGHT))
			throw new XMLException("Illegal weight in item " + item.id() + ": " + node);
		item.setWeight(weight);
	}

	/**
	 * The player object already exists in the Adventure; this method only attaches routines to it.
	 * The element's attributes are never read, so none are rejected.
	 */
	private void parsePlayer(XMLNode plnode) throws XMLException {
		if(gotPlayer_)
			throw new XMLException("Duplicate player: " + plnode);
		Player pl = Adventure.getAdv().getPlayer();
		int len = plnode.size();
		for(int i = 0; i < len; i++) {
			Object o = plnode.getChild(i);
			if(o instanceof XMLNode) {
				XMLNode node = (XMLNode) o;
				String tagname = node.getName();
				if(tagname.equals("command")) {
					parsePlayerCommand(node, pl);
				} else if(tagname.equals("die")) {
					parseEntityDie(node, pl);
				} else if(tagname.equals("inv")) {
					parsePlayerInv(node, pl);
				} else if(tagname.equals("score")) {
					parsePlayerScore(node, pl);
				} else if(tagname.equals("turn")) {
					parsePlayerTurn(node, pl);
				} else {
					throw new XMLException("Illegal element " + node);
				}
			} else {
				if(((String) o).trim().length() != 0)
					throw new XMLException("Illegal characters " + o);
			}
		}
		gotPlayer_ = true;
	}

	private void parsePlayerCommand(XMLNode node, Player pl) throws XMLException {
		if(pl.getCommand() != null)
			throw new XMLException("Duplicate command in player: " + node);
		Command cmd = new Command("command");
		parseRoutine(node, cmd);
		pl.setCommand(cmd);
	}

	private void parsePlayerInv(XMLNode node, Player pl) throws XMLException {
		if(pl.getInv() != null)
			throw new XMLException("Duplicate inv in player: " + node);
		Command cmd = new Command("inv");
		parseRoutine(node, cmd);
		pl.setInv(cmd);
	}

	private void parsePlayerScore(XMLNode node, Player pl) throws XMLException {
		if(pl.getScore() != null)
			throw new XMLException("Duplicate score in player: " + node);
		Command cmd = new Command("score");
		parseRoutine(node, cmd);
		pl.setScore(cmd);
	}

	private void parsePlayerTurn(XMLNode node, Player pl) throws XMLException {
		if(pl.getTurn() != null)
			throw new XMLException("Duplicate turn in player: " + node);
		Command cmd = new Command("turn");
		parseRoutine(node, cmd);
		pl.setTurn(cmd);
	}

	/**
	 * light defaults to true and grue to 0. Exits name their destination only by id, and that id
	 * is not looked up here, so an exit can point at a room defined later.
	 */
	private void parseRoom(XMLNode roomnode) throws XMLException {
		Properties props = roomnode.parseAttrs();
		String id = isID(getString(roomnode, props, "id"));
		String name = getString(roomnode, props, "name");
		boolean light = getBoolean(roomnode, props, "light", "true");
		int grue = getInt(roomnode, props, "grue", "0");
		assertEmpty(roomnode, props);
		if(Adventure.getAdv().getStuff(id) != null)
			throw new XMLException("Duplicate id '" + id + "': " + roomnode);
		Room room = new Room(id, name);
		room.setLight(light);
		room.setGrue(grue);
		// process nodes in room
		int len = roomnode.size();
		for(int i = 0; i < len; i++) {
			Object o = roomnode.getChild(i);
			if(o instanceof XMLNode) {
				XMLNode node = (XMLNode) o;
				String tagname = node.getName();
				if(tagname.equals("command")) {
					parseRoomCommand(node, room);
				} else if(tagname.equals("dark")) {
					parseRoomDark(node, room);
				} else if(tagname.equals("enter")) {
					parseRoomEnter(node, room);
				} else if(tagname.equals("exit")) {
					parseRoomExit(node, room);
				} else if(tagname.equals("hint")) {
					parseRoomHint(node, room);
				} else if(tagname.equals("look")) {
					parseRoomLook(node, room);
				} else if(tagname.equals("points")) {
					parseRoomPoints(node, room);
				} else if(tagname.equals("turn")) {
					parseRoomTurn(node, room);
				} else {
					throw new XMLException("Illegal element " + node);
				}
			} else {
				if(((String) o).trim().length() != 0)
					throw new XMLException("Illegal characters " + o);
			}
		}
		Adventure.getAdv().addStuff(room);
	}

	private void parseRoomCommand(XMLNode cmdnode, Room room) throws XMLException {
		if(room.getCommand() != null) {
			throw new XMLException("Duplicate command in room '" + room.id() + "': " + cmdnode);
		}
		Command cmd = new Command("command");
		parseRoutine(cmdnode, cmd);
		room.setCommand(cmd);
	}

	private void parseRoomDark(XMLNode node, Room room) throws XMLException {
		if(room.getDark() != null)
			throw new XMLException("Duplicate dark in room '" + room.id() + "': " + node);
		Command cmd = new Command("dark");
		parseRoutine(node, cmd);
		room.setDark(cmd);
	}

	private void parseRoomEnter(XMLNode enternode, Room room) throws XMLException {
		if(room.getEnter() != null)
			throw new XMLException("Duplicate enter in room '" + room.id() + "': " + enternode);
		Command cmd = new Command("enter");
		parseRoutine(enternode, cmd);
		room.setEnter(cmd);
	}

	/**
	 * The direction is mapped through Global.getDir before the other attributes are read, so an
	 * unknown direction is reported ahead of any unknown attribute. visible defaults to false. The
	 * destination room is optional and is null when absent.
	 */
	private void parseRoomExit(XMLNode exitnode, Room room) 
	throws XMLException {
		Properties props = exitnode.parseAttrs();
		String dir = getString(exitnode, props, "dir");
		int d = Global.getDir(dir);
		if(d < 0)
			throw new XMLException("Unknown direction " + dir + " in room '" + room.id() + "': " + exitnode);
		boolean visible = getBoolean(exitnode, props, "visible", "false");
		String dest = isID(getString(exitnode, props, "room", null));
		assertEmpty(exitnode, props);
		CmdRoomExit cmd = new CmdRoomExit(d, visible, dest);
		parseRoutine(exitnode, cmd);
		room.setExit(d, cmd);
	}

	/**
	 * Hints add up: each hint element appends another routine, and there is no duplicate check.
	 */
	private void parseRoomHint(XMLNode node, Room room) throws XMLException {
		Command cmd = new Command("hint");
		parseRoutine(node, cmd);
		room.addHint(cmd);
	}

	private void parseRoomLook(XMLNode looknode, Room room) throws XMLException {
		if(room.getLook() != null)
			throw new XMLException("Duplicate look in room '" + room.id() + "': " + looknode);
		Command cmd = new Command("look");
		parseRoutine(looknode, cmd);
		room.setLook(cmd);
	}

	/**
	 * Same rule as item points: a repeat is caught only after a non-zero value, and value is
	 * required through its empty default.
	 */
	private void parseRoomPoints(XMLNode pointsnode, Room room) throws XMLException {
		if(room.getPoints() != 0)
			throw new XMLException("Duplicate points in room '" + room.id() + "': " + pointsnode);
		Properties props = pointsnode.parseAttrs();
		room.setPoints(getInt(pointsnode, props, "value", ""));
		assertEmpty(pointsnode, props);
	}

	private void parseRoomTurn(XMLNode node, Room room) throws XMLException {
		if(room.getTurn() != null)
			throw new XMLException("Duplicate turn in room '" + room.id() + "': " + node);
		Command cmd = new Command("turn");
		parseRoutine(node, cmd);
		room.setTurn(cmd);
	}

	/**
	 * Turns each child element into a command and appends it to cmd in document order; any text
	 * between elements must be whitespace. It recurses through parseIf, whose then and else
	 * branches call back here, so routines nest to any depth.
	 */
	private void parseRoutine(XMLNode cmdnode, Command cmd) throws XMLException {
		// iterate over all children of routine node
		int len = cmdnode.size();
		for(int i = 0; i < len; i++) {
			Object o = cmdnode.getChild(i);
			// lookfor child nodes
			if(o instanceof XMLNode) {
				XMLNode node = (XMLNode) o;
				String tagname = node.getName();
				Command child = null;
				// check all known child nodes
				if(tagname.equals("abort")) {
					child = parseAbort(node);
				} else if(tagname.equals("call")) {
					child = parseCall(node);
				} else if(tagname.equals("continue")) {
					child = parseContinue(node);
				} else if(tagname.equals("damage")) {
					child = parseDamage(node);
				} else if(tagname.equals("debug")) {
					child = parseDebug(node);
				} else if(tagname.equals("do")) {
					child = parseDo(node);
				} else if(tagname.equals("gameover")) {
					child = parseGameover(node);
				} else if(tagname.equals("if")) {
					child = parseIf(node);
				} else if(tagname.equals("img")) {
					child = parseImg(node);
				} else if(tagname.equals("light")) {
					child = parseLight(node);
				} else if(tagname.equals("moveto")) {
					child = parseMoveto(node);
				} else if(tagname.equals("output")) {
					child = parseOutput(node);
				} else if(tagname.equals("random")) {
					child = parseRandom(node);
				} else if(tagname.equals("score")) {
					child = parseScore(node);
				} else if(tagname.equals("set")) {
					child = parseSet(node);
				} else if(tagname.equals("sound")) {
					child = parseSound(node);
				} else if(tagname.equals("text")) {
					child = parseText(node);
				} else {
					throw new XMLException("Illegal element " + node);
				}
				// add child to routine only if successful
				if(child != null)
					cmd.addCommand(child);
			} else {
				if(((String) o).trim().length() != 0)
					throw new XMLException("Illegal characters " + o);
			}
		}
	}

	private Command parseAbort(XMLNode node) throws XMLException {
		return new CmdAbort();
	}

	/**
	 * The function name may contain $(...) substitutions, so it is only checked as a reference and
	 * is not matched against registered functions.
	 */
	private Command parseCall(XMLNode node) throws XMLException {
		Properties props = node.parseAttrs();
		String id = isRef(getString(node, props, "function"));
		assertEmpty(node, props);
		return new CmdCall(id);
	}

	private Command parseContinue(XMLNode node) throws XMLException {
		return new CmdContinue();
	}

	/**
	 * target defaults to "player" and element to "p", and value is required. All three stay
	 * strings, because any of them may hold a $(...) reference.
	 */
	private Command parseDamage(XMLNode node) throws XMLException {
		Properties props = node.parseAttrs();
		String target  = isRef(getString(node, props, "target", "player"));
		String damage  = isRef(getString(node, props, "value"));
		String element = isRef(getString(node, props, "element", "p"));
		assertEmpty(node, props);
		return new CmdDamage(target, damage, element);
	}

	/**
	 * The null default makes on a required attribute.
	 */
	private Command parseDebug(XMLNode node) throws XMLException {
		Properties props = node.parseAttrs();
		boolean on = getBoolean(node, props, "on", null);
		assertEmpty(node, props);
		return new CmdDebug(on);
	}

	/**
	 * The element's joined and unescaped text becomes the command string. silent defaults to
	 * false.
	 */
	private Command parseDo(XMLNode node) throws XMLException {
		Properties props = node.parseAttrs();
		boolean silent = getBoolean(node, props, "silent", "false");
		assertEmpty(node, props);
		String text = getContents(node);
		return new CmdDo(silent, text);
	}

	private Command parseGameover(XMLNode node) throws XMLException {
		Properties props = node.parseAttrs();
		boolean die = getBoolean(node, props, "die", "false");
		assertEmpty(node, props);
		return new CmdGameover(die);
	}

	/**
	 * Condition and branch children are appended in document order. Neither their number nor their
	 * order is checked here, and text between them must be whitespace.
	 */
	private Command parseIf(XMLNode cmdnode) throws XMLException {
		// iterate over all children of if node
		CmdIf ifcmd = new CmdIf();
		int len = cmdnode.size();
		for(int i = 0; i < len; i++) {
			Object o = cmdnode.getChild(i);
			// lookfor child nodes
			if(o instanceof XMLNode) {
				XMLNode node = (XMLNode) o;
				String tagname = node.getName();
				Command command;
				// check all known child nodes
				if(tagname.equals("test")) {
					command = parseIfTest(node, ifcmd);
				} else if(tagname.equals("hasitem")) {
					command = parseIfHasitem(node, ifcmd);
				} else if(tagname.equals("haslight")) {
					command = parseIfHaslight(node, ifcmd);
				} else if(tagname.equals("istype")) {
					command = parseIfIstype(node, ifcmd);
				} else if(tagname.equals("then")) {
					command = parseIfThen(node, ifcmd);
				} else if(tagname.equals("else")) {
					command = parseIfElse(node, ifcmd);
				} else {
					throw new XMLException("Illegal element " + node);
				}
				// add child to if command
				ifcmd.addCommand(command);
			} else {
				if(((String) o).trim().length() != 0)
					throw new XMLException("Illegal characters " + o);
			}
		}
		return ifcmd;
	}

	/**
	 * op defaults to "eq", and the comparison value is the element's text after getContents has
	 * joined and unescaped it.
	 */
	private Command parseIfTest(XMLNode node, CmdIf ifcmd) 
	throws XMLException {
		Properties props = node.parseAttrs();
		String var = isRef(getString(node, props, "var"));
		String op  = getString(node, props, "op", "eq");
		String text = getContents(node);
		assertEmpty(node, props);
		return new CmdIfTest(var, op, text);
	}

	/**
	 * owner is optional and null when absent, item is required, and ready defaults to false.
	 */
	private Command parseIfHasitem(XMLNode node, CmdIf ifcmd) 
	throws XMLException {
		Properties props = node.parseAttrs();
		String owner = isRef(getString(node, props, "owner", null));
		String item = isRef(getString(node, props, "item"));
		boolean ready = getBoolean(node, props, "ready", "false");
		assertEmpty(node, props);
		return new CmdIfHasitem(owner, item, ready);
	}

	private Command parseIfHaslight(XMLNode node, CmdIf ifcmd) 
	throws XMLException {
		Properties props = node.parseAttrs();
		String item = isRef(getString(node, props, "item", null));
		assertEmpty(node, props);
		return new CmdIfHaslight(item);
	}

	private Command parseIfIstype(XMLNode node, CmdIf ifcmd) 
	throws XMLException {
		Properties props = node.parseAttrs();
		String item = isRef(getString(node, props, "item"));
		String type = isID(getString(node, props, "type"));
		assertEmpty(node, props);
		return new CmdIfIstype(item, type);
	}

	private Command parseIfThen(XMLNode node, CmdIf ifcmd) 
	throws XMLException {
		Command cmd = new Command("then");
		parseRoutine(node, cmd);
		return cmd;
	}

	private Command parseIfElse(XMLNode node, CmdIf ifcmd) 
	throws XMLException {
		Command cmd = new Command("else");
		parseRoutine(node, cmd);
		return cmd;
	}

	private Command parseImg(XMLNode node) throws XMLException {
		Properties props = node.parseAttrs();
		String src = getString(node, props, "src");
		assertEmpty(node, props);
		return new CmdImg(src);
	}

	/**
	 * on defaults to true, and item is optional and null when absent.
	 */
	private Command parseLight(XMLNode node) throws XMLException {
		Properties props = node.parseAttrs();
		String item = isRef(getString(node, props, "item", null));
		boolean light = getBoolean(node, props, "on", "true");
		assertEmpty(node, props);
		return new CmdLight(light, item);
	}

	/**
	 * loc is required and item is optional; either may hold $(...) references.
	 */
	private Command parseMoveto(XMLNode node) throws XMLException {
		Properties props = node.parseAttrs();
		String item = isRef(getString(node, props, "item", null));
		String loc  = isRef(getString(node, props, "loc"));
		assertEmpty(node, props);
		return new CmdMoveto(item, loc);
	}

	/**
	 * Output and text elements take only their text content. Their attributes are never read, so
	 * extra attributes are ignored rather than rejected.
	 */
	private Command parseOutput(XMLNode textnode) throws XMLException {
		String text = getContents(textnode);
		return new CmdOutput(text); 
	}

	/**
	 * A variable name starting with an underscore is refused, as in parseSet. n defaults to 1, and
	 * range has an empty default, so it must be given.
	 */
	private Command parseRandom(XMLNode node) throws XMLException {
		Properties props = node.parseAttrs();
		String var = isRef(getString(node, props, "var"));
		if(var.startsWith("_")) 
			throw new XMLException("Cannot randomize system var '" + var + "': " + node);
		int n = getInt   (node, props, "n", "1");
		int range   = getInt   (node, props, "range", "");
		assertEmpty(node, props);
		return new CmdRandom(var, n, range);
	}

	private Command parseScore(XMLNode node) throws XMLException {
		Properties props = node.parseAttrs();
		int score = getInt(node, props, "value", "");
		assertEmpty(node, props);
		return new CmdScore(score);
	}

	/**
	 * op defaults to "=", and the value assigned is the element's text content.
	 */
	private Command parseSet(XMLNode node) throws XMLException {
		Properties props = node.parseAttrs();
		String var = isRef(getString(node, props, "var"));
		if(var.startsWith("_")) 
			throw new XMLException("Cannot set system var '" + var + "': " + node);
		String op  = getString(node, props, "op", "=");
		assertEmpty(node, props);
		String text = getContents(node);
		return new CmdSet(var, op, text);
	}

	/**
	 * control defaults to "play" and is found by name in CmdSound.CONTROL_NAMES through
	 * Global.indexOf. A negative result means there was no match and throws. This happens before
	 * assertEmpty, so an unknown control is reported ahead of any unknown attribute.
	 */
	private Command parseSound(XMLNode node) throws XMLException {
		Properties props = node.parseAttrs();
		String src = getString(node, props, "src");
		String s = isID(getString(node, props, "control", "play"));
		int control = Global.indexOf(s, CmdSound.CONTROL_NAMES);
		if(control < 0)
			throw new XMLException("Unknown control '" + s + "': " + node);
		assertEmpty(node, props);
		return new CmdSound(src, control);
	}

	private Command parseText(XMLNode textnode) throws XMLException {
		String text = getContents(textnode);
		return new CmdText(text);
	}

	/**
	 * Prints a warning naming the element to standard error and builds nothing from it.
	 */
	private void parseFIXME(XMLNode node) throws XMLException {
		System.err.println("WARNING: Ignoring <" + node.getName() + ">");
	}

}

/*
 * Holds the game state and turns each typed line into effects on it. doCommand sets the per-line
 * variables, gives the player's and then the room's command handler a chance to abort, and passes
 * anything left to doVerb. doVerb sends the line to one built-in verb method. Most built-in verbs
 * first resolve a name with findThing, then let the object's own handler abort before they change
 * state. After an outermost command, doTurn runs observers, daemons, the grue roll and point
 * checks. Every printed line goes through println, which expands "$(name)" references and is muted
 * by silent_.
 */
package mdh.aiee;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Random;

/**
 * The engine: the world, its variables, and the interpreter of the player's commands. One shared
 * instance is filled by Parser and played by an Aiee environment; Aiee.save writes it whole.
 */
public class Adventure implements Serializable
{
	/**
	 * The single instance that getAdv hands out; setAdv replaces it, and static fields are not
	 * written by serialization.
	 */
	private static Adventure adv_;

	/**
	 * Transient, so a deserialized game has no environment until setEnvironment is called.
	 */
	private transient Aiee env_;
	/**
	 * How many doCommand calls are running; only the outermost, typed at the prompt, ends a turn.
	 */
	private transient int depth_;
	/**
	 * When set, println and the room title in doLook print nothing, but the commands still change
	 * state.
	 */
	private boolean silent_;

	/**
	 * Every object in the world keyed by id, in the order added; adding an id a second time
	 * replaces the earlier entry but keeps its place.
	 */
	private LinkedHashMap stuff_ = new LinkedHashMap();
	private LinkedHashMap functions_ = new LinkedHashMap();
	/**
	 * Things whose turn handler runs at the end of each outermost command, in the order added;
	 * addDaemon refuses duplicates.
	 */
	private ArrayList daemons_ = new ArrayList();
	private Props vars_ = new Props();
	/**
	 * Serialized with the game, so a restored game carries its random generator with it.
	 */
	private Random random_ = new Random();
	private Player player_;
	private int score_;
	private String start_;
	private int maxscore_;
	private Command intro_;
	private Command grue_;

	/**
	 * The player is registered under its own id before Parser adds anything, so getStuff can find
	 * it like any other thing.
	 */
	public Adventure() {
		player_ = new Player();
		addStuff(player_);
	}

	public static Adventure getAdv() {
		if (adv_ == null) {
			adv_ = new Adventure();
		}
		return adv_;
	}

	public static void setAdv(Adventure adv) {
		adv_ = adv;
	}

	// TABLES ///

	public void addDaemon(Stuff st) {
		if (!daemons_.contains(st)) daemons_.add(st);
	}

	public void addFunction(CmdFunction func) {
		functions_.put(func.id(), func);
	}

	public void addStuff(Stuff st) {
		stuff_.put(st.id(), st);
	}

	public CmdFunction getFunction(String id) {
		return (CmdFunction)functions_.get(id);
	}

	public Stuff getStuff(String id) {
		return (Stuff)stuff_.get(id);
	}

	// ACCESSORS ///

	public Aiee getEnv() {
		return env_;
	}

	public boolean getDebug() {
		return env_.getDebug();
	}

	public Command getGrue() {
		return grue_;
	}

	public Command getIntro() {
		return intro_;
	}

	public Player getPlayer() {
		return player_;
	}

	public Room getPlayerRoom() {
		return (Room)player_.findLoc();
	}

	/**
	 * The single lookup that expand uses for every "$(name)" reference.
	 */
	public String getVarString(String name) {
		return vars_.getString(name);
	}

	// MUTATORS ///

	public void addScore(int n) {
		score_ += n;
	}

	public void setDebug(boolean d) {
		env_.setDebug(d);
	}

	public void setEnvironment(Aiee env) {
		env_ = env;
	}

	public void setGrue(Command grue) {
		grue_ = grue;
	}

	public void setIntro(Command intro) {
		intro_ = intro;
	}

	public void setMaxscore(int maxscore) {
		maxscore_ = maxscore;
	}

	public void setSilent(boolean silent) {
		silent_ = silent;
	}

	public void setStart(String start) {
		start_ = start;
	}

	public void setVarInt(String name, int value) {
		vars_.set(name, value);
	}

	public void setVarString(String name, String value) {
		vars_.set(name, value);
	}

	// MISC ///

	/**
	 * The sum of n rolls of 1..range.
	 */
	public int d(int n, int range) {
		int sum = 0;
		for (int i = 0; i < n; i++) {
			sum += random_.nextInt(range) + 1;
		}
		return sum;
	}

	public String input(String prompt) {
		return env_.input(prompt);
	}

	/**
	 * References are expanded with nesting, so handler text can build a variable name from another
	 * variable.
	 */
	public void println(String s) {
		if (!silent_) env_.println(replaceAll(s));
	}

	/**
	 * Replaces each reference "$(name)" with the variable's value. References are never nested.
	 */
	public String replaceVars(String s) {
		return expand(s, false);
	}

	/**
	 * Like replaceVars, but a reference may hold others, as in "$(room$(n))"; the innermost is
	 * expanded first.
	 */
	public String replaceAll(String s) {
		return expand(s, true);
	}

	/**
	 * Each open reference gets a buffer of its own for its name; ")" replaces the name by its
	 * value in the enclosing buffer, so a value put in is never expanded again. An unclosed
	 * reference stays as written.
	 */
	private String expand(String s, boolean nested) {
		ArrayList open = new ArrayList();
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0, len = s.length(); i < len; i++) {
			char c = s.charAt(i);
			// Only '$' followed by '(' opens a reference, so a lone '$' or "$x" is copied as is.
			// Outside nested mode a second "$(" inside a reference stays part of the name.
			if (c == '$' && s.startsWith("(", i + 1) && (nested || open.isEmpty())) {
				open.add(sb);
				sb = new StringBuffer();
				i++;
			} else if (c == ')' && !open.isEmpty()) {
				// The value goes into the enclosing buffer and the loop never reads it back, so a
				// value holding "$(n)" prints literally.
				String value = getVarString(sb.toString());
				sb = (StringBuffer)open.remove(open.size() - 1);
				sb.append(value);
			} else {
				sb.append(c);
			}
		}
		// Unwinds innermost first, putting back the "$(" that opening removed, so unmatched text
		// survives unchanged.
		while (!open.isEmpty()) {
			String name = sb.toString();
			sb = (StringBuffer)open.remove(open.size() - 1);
			sb.append("$(").append(name);
		}
		return sb.toString();
	}

	/**
	 * Runs a handler before the built-in action; a missing handler is skipped.
	 */
	private int run(Command cmd, Stuff subject) {
		// FALLTHRU is not ABORT, so a missing handler lets the caller go on to its built-in
		// action.
		return (cmd == null) ? Command.FALLTHRU : cmd.doEval(this, subject);
	}

	// STARTING AND MOVING ///

	public void intro() {
		// Set before the intro handler runs, so its text can refer to $(_who).
		setVarString("_who", "player");
		run(intro_, null);
		Stuff start = getStuff(start_);
		// A missing start room would leave the player nowhere, and getPlayerRoom would then fail
		// on the first command, so the error is raised here.
		if (start == null) {
			throw new IllegalStateException("Unknown start room '" + start_ + "'");
		}
		plMove(start);
	}

	public void plMove(Stuff dest) {
		// The player is moved and _here is set before the enter handler runs, so the handler sees
		// the new room. If the handler returns ABORT, only the automatic look is skipped.
		player_.moveto(dest);
		if (dest instanceof Room) {
			Room room = (Room)dest;
			setVarString("_here", room.id());
			if (run(room.getEnter(), room) != Command.ABORT) {
				doLook("", "");
			}
			// The visited flag makes a room's points count once, however often it is entered.
			if (!room.getVisited()) {
				room.setVisited(true);
				addScore(room.getPoints());
			}
		}
	}

	public void doLook(String verb, String rest) {
		// "look at X" and "look X" are handed to doLookAt; a bare "look" describes the room.
		if (rest.length() > 0) {
			doLookAt(verb, rest);
			return;
		}
		Room room = getPlayerRoom();
		if (!silent_) env_.title(room.getName());
		// In a dark room only the dark handler or a fixed line prints, and no exits or contents
		// are listed.
		if (!room.containsLight()) {
			if (room.getDark() == null) {
				println("It is pitch dark.");
			} else {
				room.getDark().doEval(this, room);
			}
			return;
		}
		if (run(room.getLook(), room) == Command.ABORT) return;
		StringBuffer sb = null;
		// Visible exits are joined in direction-index order, for example "Exits: north, south.",
		// and nothing prints when there are none.
		for (int d = 0; d < Global.NDIRS; d++) {
			CmdRoomExit exit = room.getExit(d);
			if (exit != null && exit.getVisible()) {
				sb = (sb == null) ? new StringBuffer("Exits: ") : sb.append(", ");
				sb.append(Global.DIR_NAME[d]);
			}
		}
		if (sb != null) println(sb.append('.').toString());
		String s = room.listContents("You see ");
		if (s != null) println(s);
	}

	// COMMANDS ///

	/**
	 * Runs one command line: the player's and the room's command handlers, then the verb, then,
	 * for a line typed at the prompt, the turn.
	 */
	public void doCommand(String line) {
		line = line.trim();
		if (line.length() == 0) return;
		// Only the first word is lowercased, so "Jump  up high" gives verb "jump" and _obj "up
		// high", with the object's case kept.
		String verb = Global.first(line).toLowerCase();
		String rest = Global.rest(line).trim();
		setVarString("_who", "player");
		setVarString("_verb", verb);
		setVarString("_obj", rest);
		// Handlers that issue commands of their own re-enter this method. The counter, restored in
		// finally even when a handler throws, keeps those nested lines from ending a turn.
		depth_++;
		try {
			// The room is read only after the player's handler returns, because that handler may
			// have moved the player.
			if (run(player_.getCommand(), player_) != Command.ABORT) {
				Room room = getPlayerRoom();
				if (run(room.getCommand(), room) != Command.ABORT) doVerb(verb, rest);
			}
		} finally {
			depth_--;
		}
		// No turn runs after quitting, or when this object is no longer the shared instance, for
		// example after setAdv has installed another game.
		if (depth_ == 0 && env_.isPlaying() && getAdv() == this) {
			doTurn();
		}
	}

	private void doVerb(String verb, String rest) {
		// Verbs are compared exactly after lowercasing, and any word that Global.getDir recognizes
		// counts as a move.
		if (verb.equals("look") || verb.equals("l")) {
			doLook(verb, rest);
		} else if (verb.equals("go") || Global.getDir(verb) >= 0) {
			doGo(verb, rest);
		} else if (verb.equals("take") || verb.equals("get")) {
			doTake(verb, rest);
		} else if (verb.equals("drop")) {
			doDrop(verb, rest);
		} else if (verb.equals("open") || verb.equals("close")) {
			doOpen(verb, rest);
		} else if (verb.equals("put")) {
			doPut(verb, rest);
		} else if (verb.equals("ready")) {
			doReady(verb, rest);
		} else if (verb.equals("remove")) {
			doRemove(verb, rest);
		} else if (verb.equals("use")) {
			doUse(verb, rest);
		} else if (verb.equals("give")) {
			doGive(verb, rest);
		} else if (verb.equals("ask")) {
			doAsk(verb, rest);
		} else if (verb.equals("inventory") || verb.equals("i")) {
			doInventory(verb, rest);
		} else if (verb.equals("score")) {
			doScore(verb, rest);
		} else if (verb.equals("hint")) {
			doHint(verb, rest);
		} else if (verb.equals("save")) {
			doSave(verb, rest);
		} else if (verb.equals("restore")) {
			doRestore(verb, rest);
		} else if (verb.equals("quit")) {
			doQuit(verb, rest);
		} else {
			println("I don't understand that.");
		}
	}

	/**
	 * After a command typed at the prompt: observers, daemons, the grue, and points reached.
	 */
	private void doTurn() {
		Room room = getPlayerRoom();
		// Only actors in the player's current room observe; the count is read again on each pass
		// because an observer may change the room's contents.
		for (int i = 0; i < room.countContents(); i++) {
			Thing th = room.findContents(i);
			if (th instanceof Actor) run(((Actor)th).getObserve(), th);
		}
		for (int i = 0; i < daemons_.size(); i++) {
			Stuff st = (Stuff)daemons_.get(i);
			// _who names the daemon while its handler runs and is reset to "player" after the
			// loop.
			setVarString("_who", st.id());
			run(st.getTurn(), st);
		}
		setVarString("_who", "player");
		// The room is fetched again because a daemon may have moved the player.
		room = getPlayerRoom();
		// The grue value is a percent chance per turn in a dark room. With 30, a roll of 1..30 out
		// of 1..100 triggers it; with 100 it always does. An aborting grue handler saves the
		// player.
		if (!room.containsLight() && room.getGrue() > 0 && d(1, 100) <= room.getGrue()) {
			if (run(grue_, room) != Command.ABORT) {
				println("You have been eaten by a grue!");
				die();
				return;
			}
		}
		// An item scores once it sits in its points location; its points are then zeroed so later
		// turns cannot add them again.
		for (Iterator it = stuff_.values().iterator(); it.hasNext();) {
			Stuff st = (Stuff)it.next();
			if (st instanceof Item && st.getPoints() != 0
					&& getStuff(((Item)st).getPointsLoc()).containsThing(st.id()) != null) {
				addScore(st.getPoints());
				st.setPoints(0);
			}
		}
	}

	/**
	 * Finds a thing the player names among what the player holds and, when the room is lit, what
	 * lies in the room, open containers included. Prints why and returns null when there is none.
	 */
	private Thing findThing(String verb, String name) {
		// A leading "the " is dropped in any case, so "the Coin" and "coin" resolve alike.
		if (name.regionMatches(true, 0, "the ", 0, 4)) name = name.substring(4).trim();
		if (name.length() == 0) {
			println(Global.join(verb, " what?"));
			return null;
		}
		ArrayList exact = new ArrayList();
		ArrayList prefix = new ArrayList();
		// The player's own items are searched before the room's, so they come first in the choice
		// menu. In a dark room only carried things can be found.
		findThing(player_, name, exact, prefix);
		Room room = getPlayerRoom();
		if (room.containsLight()) findThing(room, name, exact, prefix);
		// Any exact name match wins over every prefix match; prefixes are used only when no exact
		// match exists.
		ArrayList found = exact.isEmpty() ? prefix : exact;
		if (found.isEmpty()) {
			println("You don't see that here.");
			return null;
		}
		if (found.size() == 1) return (Thing)found.get(0);
		String[] names = new String[found.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((Thing)found.get(i)).aName();
		}
		int opt = env_.menu("Which do you mean?", names, true);
		// A negative menu result means the player chose none, and the caller then does nothing.
		return (opt < 0) ? null : (Thing)found.get(opt);
	}

	private void findThing(Stuff where, String name, ArrayList exact, ArrayList prefix) {
		for (int i = 0, len = where.countContents(); i < len; i++) {
			Thing th = where.findContents(i);
			// The player is in the room's contents and must never match as a thing.
			if (th == player_) continue;
			if (th.equalsName(name)) {
				exact.add(th);
			} else if (th.matchesName(name)) {
				prefix.add(th);
			}
			// Searching recurses through every open Item, so a thing inside an open box inside
			// another open box is still found.
			if (th instanceof Item && !th.isClosed()) findThing(th, name, exact, prefix);
		}
	}

	/**
	 * Splits "THING in CONTAINER" at the word between the parts; null when either part is missing.
	 */
	private static String[] split(String rest, String word) {
		// The word must have spaces on both sides, so "coin in box" splits at index 4 into "coin"
		// and "box", while "tin" or "coinbox" never split. The search is lowercased, but the parts
		// keep their original case.
		int at = rest.toLowerCase().indexOf(" " + word + " ");
		// A result of 0 would mean an empty first part; -1 means the word is absent.
		if (at <= 0) return null;
		String second = rest.substring(at + word.length() + 2).trim();
		return (second.length() == 0) ? null : new String[] { rest.substring(0, at).trim(), second };
	}

	private boolean carries(Thing th) {
		return player_.containsThing(th.id()) != null;
	}

	private void doLookAt(String verb, String rest) {
		if (Global.first(rest).equalsIgnoreCase("at")) rest = Global.rest(rest).trim();
		Thing th = findThing(verb, rest);
		if (th == null) return;
		// Without a look handler a default line prints; an aborting handler also skips the list of
		// an open container's contents.
		if (th.getLook() == null) {
			println(Global.join("You see nothing special about ", th.theName(), "."));
		} else if (th.getLook().doEval(this, th) == Command.ABORT) {
			return;
		}
		if (th instanceof Item && !th.isClosed()) {
			String s = th.listContents(Global.join(th.theName(), " contains "));
			if (s != null) println(s);
		}
	}

	public void doGo(String verb, String rest) {
		// With "go", the direction comes from the rest, as in "go south"; otherwise the verb
		// itself is the direction, as in "s".
		int d = Global.getDir(verb.equals("go") ? rest.toLowerCase() : verb);
		if (d < 0) {
			println("Go where?");
			return;
		}
		Room room = getPlayerRoom();
		CmdRoomExit exit = room.getExit(d);
		if (exit == null) {
			println("You can't go that way.");
			return;
		}
		// Each actor present may guard the direction under its short or full name; the first guard
		// that aborts stops the move.
		for (int i = 0; i < room.countContents(); i++) {
			Thing th = room.findContents(i);
			if (th instanceof Actor) {
				Actor actor = (Actor)th;
				CmdGuard guard = actor.getGuard(Global.DIR_ABBV[d]);
				if (guard == null) guard = actor.getGuard(Global.DIR_NAME[d]);
				if (run(guard, actor) == Command.ABORT) return;
			}
		}
		if (exit.doEval(this, room) == Command.ABORT) return;
		// An exit with no room moves nowhere even when its handler lets it pass.
		if (exit.getRoom() != null) plMove(getStuff(exit.getRoom()));
	}

	public void doTake(String verb, String rest) {
		Thing th = findThing(verb, rest);
		if (th == null) return;
		if (!(th instanceof Item)) {
			println("You can't take that.");
		} else if (carries(th)) {
			println("You already have it.");
		} else if (player_.weighContents() + th.weighTotal() > Global.CARRY_WEIGHT) {
			println("You can't carry that much.");
		} else if (run(((Item)th).getTake(), th) != Command.ABORT) {
			th.moveto(player_);
			println("Taken.");
		}
	}

	public void doDrop(String verb, String rest) {
		Thing th = findThing(verb, rest);
		if (th == null) return;
		if (!(th instanceof Item) || !carries(th)) {
			println("You don't have that.");
		} else if (run(((Item)th).getDrop(), th) != Command.ABORT) {
			th.moveto(getPlayerRoom());
			println("Dropped.");
		}
	}

	/**
	 * Both open and close, told apart by the verb.
	 */
	public void doOpen(String verb, String rest) {
		Thing th = findThing(verb, rest);
		if (th == null) return;
		boolean open = verb.equals("open");
		if (!(th instanceof Item) || !((Item)th).getCloseable()) {
			println(Global.join("You can't ", verb, " that."));
			return;
		}
		Item it = (Item)th;
		// getClosed() equals open exactly when the item is already in the requested state: opening
		// an item that is not closed, or closing one that is.
		if (it.getClosed() != open) {
			println(open ? "It's already open." : "It's already closed.");
		} else if (open && it.getLocked() != null && player_.containsThing(it.getLocked()) == null) {
			println("It's locked.");
		} else if (run(open ? it.getOpen() : it.getClose(), it) != Command.ABORT) {
			it.setClosed(!open);
			println(open ? "Opened." : "Closed.");
		}
	}

	public void doPut(String verb, String rest) {
		String[] parts = split(rest, "in");
		if (parts == null) {
			println("Put what in what?");
			return;
		}
		Thing th = findThing(verb, parts[0]);
		if (th == null) return;
		Thing cont = findThing(verb, parts[1]);
		if (cont == null) return;
		// Both names are resolved before any check, so a missing thing or container is reported
		// first.
		if (!carries(th)) {
			println("You don't have that.");
		} else if (!(cont instanceof Item) || ((Item)cont).getCapacity() <= 0) {
			println("You can't put things in that.");
		} else if (cont.isClosed()) {
			println("It's closed.");
		} else if (cont == th) {
			println("You can't put something in itself.");
		} else if (cont.weighContents() + th.weighTotal() > ((Item)cont).getCapacity()) {
			println("It won't fit.");
		} else {
			// _item is set before the put handler runs, so the handler can test which thing is
			// arriving.
			setVarString("_item", th.id());
			if (run(((Item)cont).getPut(), cont) == Command.ABORT) return;
			th.moveto(cont);
			println("Done.");
		}
	}

	public void doReady(String verb, String rest) {
		Thing th = findThing(verb, rest);
		if (th == null) return;
		if (!(th instanceof Item) || !carries(th)) {
			println("You don't have that.");
		} else if (((Item)th).getIsReady()) {
			println("It's already ready.");
		} else {
			// Player.doReady decides: FALSE means the item can't be readied, CONTINUE means it was
			// readied, and any other result prints nothing here.
			int rc = player_.doReady((Item)th);
			if (rc == Command.FALSE) {
				println("You can't ready that.");
			} else if (rc == Command.CONTINUE) {
				println("Ready.");
			}
		}
	}

	public void doRemove(String verb, String rest) {
		Thing th = findThing(verb, rest);
		if (th == null) return;
		if (!(th instanceof Item) || !((Item)th).getIsReady()) {
			println("It isn't ready.");
		} else if (run(((Item)th).getRemove(), th) != Command.ABORT) {
			((Item)th).setIsReady(false);
			println("Removed.");
		}
	}

	public void doUse(String verb, String rest) {
		Thing th = findThing(verb, rest);
		if (th == null) return;
		// Use has no built-in action; the item's handler does all the work, and its result is
		// ignored.
		if (!(th instanceof Usable) || ((Usable)th).getUse() == null) {
			println("You can't use that.");
		} else {
			((Usable)th).getUse().doEval(this, th);
		}
	}

	public void doGive(String verb, String rest) {
		String[] parts = split(rest, "to");
		if (parts == null) {
			println("Give what to whom?");
			return;
		}
		Thing th = findThing(verb, parts[0]);
		if (th == null) return;
		Thing whom = findThing(verb, parts[1]);
		if (whom == null) return;
		if (!carries(th)) {
			println("You don't have that.");
		} else if (!(whom instanceof Actor)) {
			println("You can't give things to that.");
		} else if (((Actor)whom).getGive() == null) {
			println(Global.join(whom.theName(), " doesn't want it."));
		} else {
			setVarString("_item", th.id());
			// An aborting give handler leaves the item with the player.
			if (((Actor)whom).getGive().doEval(this, whom) == Command.ABORT) return;
			th.moveto(whom);
			println("Given.");
		}
	}

	public void doAsk(String verb, String rest) {
		String[] parts = split(rest, "about");
		if (parts == null) {
			println("Ask whom about what?");
			return;
		}
		Thing whom = findThing(verb, parts[0]);
		if (whom == null) return;
		if (!(whom instanceof Actor)) {
			println("You can't ask that.");
			return;
		}
		// Finding the answer is left to the actor's findAsk, which gets the subject text as typed.
		CmdAsk ask = ((Actor)whom).findAsk(parts[1]);
		if (ask == null) {
			println(Global.join(whom.theName(), " doesn't answer."));
		} else {
			ask.doEval(this, whom);
		}
	}

	public void doInventory(String verb, String rest) {
		if (run(player_.getInv(), player_) == Command.ABORT) return;
		String s = player_.listContents("You are carrying ");
		println((s == null) ? "You are empty-handed." : s);
	}

	public void doScore(String verb, String rest) {
		if (run(player_.getScore(), player_) == Command.ABORT) return;
		println("Your score is " + score_ + " of " + maxscore_ + ". You have "
				+ player_.getHits() + " of " + player_.getMaxHits() + " hits.");
	}

	/**
	 * The room's hints in order, one per request; the last one repeats.
	 */
	public void doHint(String verb, String rest) {
		Room room = getPlayerRoom();
		// Room.getHintRequests counts requests per room. With two hints, requests 0, 1 and 2 show
		// hints 0, 1 and 1.
		int n = room.countHints();
		if (n == 0) {
			println("There are no hints here.");
			return;
		}
		int i = room.getHintRequests();
		room.setHintRequests(i + 1);
		room.getHint(Math.min(i, n - 1)).doEval(this, room);
	}

	public void doSave(String verb, String rest) {
		if (rest.length() == 0) {
			println("Save to which file?");
		} else {
			env_.save(rest);
		}
	}

	public void doRestore(String verb, String rest) {
		if (rest.length() == 0) {
			println("Restore from which file?");
		} else {
			env_.restore(rest);
		}
	}

	public void doQuit(String verb, String rest) {
		// gameover runs only when the player confirms.
		if (env_.yesno("Do you really want to quit?")) gameover();
	}

	// ENDING ///

	public void die() {
		println("You have died.");
		gameover();
	}

	public void gameover() {
		// The logger is stopped before the environment quits, so the log gets the final score
		// line.
		println("Your final score is " + score_ + " of " + maxscore_ + ".");
		env_.loggerStop();
		env_.quit();
	}

	/**
	 * The whole database, as -dump prints it.
	 */
	public String toString() {
		// Start and maxscore come first, then intro and grue when present, then functions and
		// stuff in the order added.
		StringBuffer sb = new StringBuffer(4096);
		sb.append("<adventure start=\"").append(start_).append('"');
		sb.append(" maxscore=\"").append(maxscore_).append("\">");
		if (intro_ != null) sb.append('\n').append(intro_);
		if (grue_ != null) sb.append('\n').append(grue_);
		for (Iterator it = functions_.values().iterator(); it.hasNext();) {
			sb.append('\n').append(it.next());
		}
		for (Iterator it = stuff_.values().iterator(); it.hasNext();) {
			sb.append('\n').append(it.next());
		}
		sb.append("\n</adventure>");
		return sb.toString();
	}
}

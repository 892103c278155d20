/*
 * Drives the object-handling commands through ScriptedAiee and checks the exact text the engine
 * prints back. Each test except the first builds a small adventure from inline XML with
 * ScriptedAiee.play, which installs a fresh global Adventure, so tests share no game state. The
 * first test instead loads the bundled demo file through init, with all of its commands queued as
 * scripted answers for the engine to read as input.
 */
package mdh.aiee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The verbs for things: look at, take, drop, open, close, put, inventory, and points.
 */
public class ObjectVerbsTest {
	/**
	 * Reads through Adventure.getAdv() on each call, so it returns the player of whichever
	 * adventure the current test installed.
	 */
	private static Player player() {
		return Adventure.getAdv().getPlayer();
	}

	@org.junit.Test
	public void aPlayerHandlesThingsInTheExample() throws Exception {
		// The init call below loads into the global Adventure, so a fresh one is set here, as play
		// does for the other tests.
		Adventure.setAdv(new Adventure());
		// The answers are read in order as typed input; once they run out, input returns null and
		// the run ends, so output() afterwards holds the whole session.
		ScriptedAiee env = new ScriptedAiee("take key", "n", "e", "open chest", "look at chest",
				"take the ruby", "put key in chest", "close chest", "drop ruby", "i", "score");
		env.init(new String[] { "adventures/demo.xml" });
		String out = env.output();
		assertTrue(out, out.contains("> Taken.\n"));
		assertTrue(out, out.contains("> The lid creaks open.\nOpened.\n"));
		assertTrue(out, out.contains("> You see nothing special about the oak chest.\n"
				+ "The oak chest contains a ruby.\n"));
		// Put, close and drop each print exactly one line, so the three prompts follow each other
		// with nothing between them.
		assertTrue(out, out.contains("> Done.\n> Closed.\n> Dropped.\n"));
		assertTrue(out, out.contains("> You are empty-handed.\n"));
		assertTrue(out, out.contains("> Your score is 30 of 50."));
	}

	@org.junit.Test
	public void takeKeepsToTheWeightLimitAndItsHandler() throws Exception {
		// The anvil's weight of 950 leaves too little room for the brick, which has no weight
		// element of its own. The idol's take handler prints its text and then aborts.
		ScriptedAiee env = ScriptedAiee.play("<adventure start='a'><room id='a' name='A'/>"
				+ "<item id='anvil' name='anvil' loc='a'><weight value='950'/></item>"
				+ "<item id='brick' name='brick' loc='a'/>"
				+ "<item id='idol' name='idol' loc='a'><weight value='0'/><take><text>It is glued down.</text><abort/></take></item>"
				+ "<actor id='cat' name='cat' loc='a'/></adventure>");
		env.output();
		assertEquals("Take what?\n", env.cmd("take"));
		assertEquals("Taken.\n", env.cmd("take anvil"));
		// "get" gives the same answer as "take" for an item already carried.
		assertEquals("You already have it.\n", env.cmd("get anvil"));
		assertEquals("You can't carry that much.\n", env.cmd("take brick"));
		assertEquals("It is glued down.\n", env.cmd("take idol"));
		// The aborted take leaves the idol in room a.
		assertEquals("a", ((Thing)Adventure.getAdv().getStuff("idol")).loc());
		// The cat is an actor, not an item, so it can't be taken.
		assertEquals("You can't take that.\n", env.cmd("take cat"));
		assertEquals("You don't see that here.\n", env.cmd("take unicorn"));
		assertEquals("You don't have that.\n", env.cmd("drop brick"));
	}

	@org.junit.Test
	public void locksAndContainers() throws Exception {
		ScriptedAiee env = ScriptedAiee.play("<adventure start='a'><room id='a' name='A'/>"
				+ "<item id='key' name='key' loc='a'><weight value='1'/></item>"
				+ "<item id='box' name='box' article='a' loc='a'><container capacity='150' closed='true' locked='key'/></item>"
				+ "<item id='pebble' name='pebble' article='a' loc='a'><weight value='10'/></item>"
				+ "<item id='rock' name='rock' loc='a'><weight value='200'/></item></adventure>");
		env.output();
		// The box starts closed, so put is refused before the lock comes into play.
		assertEquals("Taken.\nIt's closed.\n", env.cmd("take pebble", "put pebble in box"));
		// The box is locked with the key, and the key is not yet carried.
		assertEquals("It's locked.\n", env.cmd("open box"));
		assertEquals("You can't open that.\n", env.cmd("open rock"));
		// With the key carried the box opens, and the second open reaches the already-open case.
		assertEquals("Taken.\nOpened.\nIt's already open.\n", env.cmd("take key", "open box", "open box"));
		assertEquals("Put what in what?\n", env.cmd("put pebble in"));
		assertEquals("Done.\n", env.cmd("put pebble in box"));
		// The rock weighs 200 against the box's capacity of 150, so it won't fit.
		assertEquals("Taken.\nIt won't fit.\n", env.cmd("take rock", "put rock in box"));
		assertEquals("You can't put things in that.\n", env.cmd("put rock in key"));
		// The box is in the room, not carried, so it is refused as not held.
		assertEquals("You don't have that.\n", env.cmd("put box in box"));
		assertEquals("You see nothing special about the box.\nThe box contains a pebble.\n", env.cmd("look at box"));
		assertEquals("Closed.\nIt's already closed.\n", env.cmd("close box", "close box"));
		// The closed box hides the pebble, so take can't see it.
		assertEquals("You don't see that here.\n", env.cmd("take pebble"));
	}

	@org.junit.Test
	public void aLampInAClosedBoxLeavesTheRoomDark() throws Exception {
		ScriptedAiee env = ScriptedAiee.play("<adventure start='a'><room id='a' name='A' light='false'/>"
				+ "<item id='box' name='box' loc='a'><container closed='false'/></item>"
				+ "<item id='lamp' name='lamp' loc='box' light='true'/></adventure>");
		assertTrue(env.output().contains("You see box (open) (containing: lamp (lit).)."));
		assertEquals("Closed.\n", env.cmd("close box"));
		// The room has light='false', and once the box is closed the lamp's light no longer counts
		// for the room.
		assertFalse(Adventure.getAdv().getPlayerRoom().containsLight());
		assertEquals("[A]\nIt is pitch dark.\n", env.cmd("look"));
		// In the dark the box can't be seen, so it can't be opened again.
		assertEquals("You don't see that here.\n", env.cmd("open box"));
	}

	@org.junit.Test
	public void aNameThatFitsTwoThingsAsksWhichOne() throws Exception {
		// The scripted answers "0" and "B" answer the two which-one questions in turn.
		ScriptedAiee env = ScriptedAiee.play("<adventure start='a'><room id='a' name='A'/>"
				+ "<item id='rkey' name='red key' loc='a'><alias name='key'/></item>"
				+ "<item id='bkey' name='blue key' loc='a'><alias name='key'/></item>"
				+ "<item id='keyring' name='keyring' loc='a'/></adventure>", "0", "B");
		env.output();
		// The first question is answered "0", which cancels, so neither key is taken.
		assertEquals("Which do you mean?\n0) (cancel)\nA) blue key\nB) red key\n? ", env.cmd("take key"));
		assertNull(player().containsThing("rkey"));
		assertNull(player().containsThing("bkey"));
		// The answer "B" picks the red key.
		env.cmd("take key");
		assertNotNull(player().containsThing("rkey"));
		// "keyr" fits only the keyring, so no question is asked.
		assertEquals("Taken.\n", env.cmd("take keyr"));
	}
}

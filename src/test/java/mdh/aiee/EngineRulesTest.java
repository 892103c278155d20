/*
 * Plays small inline adventures to pin down the engine rules: guards and exit handlers deciding
 * moves, the enter, dark and grue steps, handlers and daemons running around a turn, and variable
 * expansion. Every test reads the shared Adventure back through adv() to check state that the
 * output cannot show.
 */
package mdh.aiee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of Adventure that moving, turns and variables rest on.
 */
public class EngineRulesTest {
	private static Adventure adv() {
		return Adventure.getAdv();
	}

	@org.junit.Test
	public void guardsAndExitHandlersDecideAMove() throws Exception {
		// The dog's guard blocks north, the east exit only prints and aborts, and the west exit
		// sets a variable and then moves.
		ScriptedAiee env = ScriptedAiee.play("<adventure start='a'>"
				+ "<room id='a' name='Yard'><exit dir='n' room='b'/>"
				+ "<exit dir='e'><text>A wall.</text><abort/></exit>"
				+ "<exit dir='w' room='b'><set var='went'>west</set></exit></room>"
				+ "<room id='b' name='Barn'><exit dir='s' room='a'/></room>"
				+ "<actor id='dog' name='dog' loc='a'><guard dir='north'><text>Woof!</text><abort/></guard></actor>"
				+ "</adventure>");
		assertTrue(env.output().contains("[Yard]"));
		assertEquals("Woof!\n", env.cmd("n"));
		assertEquals("A wall.\n", env.cmd("e"));
		// sw is a direction with no exit in this room; "go nowhere" is not a direction at all.
		assertEquals("You can't go that way.\n", env.cmd("sw"));
		assertEquals("Go where?\n", env.cmd("go nowhere"));
		// Failed moves leave _here unchanged.
		assertEquals("a", adv().getVarString("_here"));
		assertEquals("[Barn]\n", env.cmd("w"));
		assertEquals("west", adv().getVarString("went"));
		// Room a lists the dog on return; with no article given, the name appears bare.
		assertEquals("[Yard]\nYou see dog.\n", env.cmd("go south"));
	}

	@org.junit.Test
	public void enterDarkAndGrue() throws Exception {
		ScriptedAiee env = ScriptedAiee.play("<adventure start='a'>"
				+ "<grue><text>Slurp.</text></grue>"
				+ "<room id='a' name='Lit'><exit dir='d' room='cave'/><exit dir='e' room='pit'/></room>"
				+ "<room id='cave' name='Cave' light='false'><enter><text>In you go.</text></enter>"
				+ "<dark><text>Too dark.</text></dark><look><text>A cave.</text></look>"
				+ "<exit dir='u' room='a'/></room>"
				+ "<room id='pit' name='Pit' light='false' grue='100'><points value='7'/></room>"
				+ "<item id='torch' name='torch' loc='a' light='true'/>"
				+ "</adventure>");
		env.output();
		// The enter handler's text comes before the title because plMove runs it before looking;
		// with no light the dark handler replaces the room's look.
		assertEquals("In you go.\n[Cave]\nToo dark.\n", env.cmd("d"));
		env.cmd("u", "take torch");
		assertEquals("In you go.\n[Cave]\nA cave.\n", env.cmd("d"));
		env.cmd("u", "drop torch");
		// A grue value of 100 makes the roll certain. The pit's 7 points were counted on entry,
		// before the grue ends the game.
		assertEquals("[Pit]\nIt is pitch dark.\nSlurp.\nYou have been eaten by a grue!\n"
				+ "You have died.\nYour final score is 7 of 100.\n", env.cmd("e"));
		assertTrue(env.hasQuit());
	}

	@org.junit.Test
	public void handlersTurnsAndDaemons() throws Exception {
		ScriptedAiee env = ScriptedAiee.play("<adventure start='a'>"
				+ "<intro><set var='ticks'>0</set></intro>"
				+ "<player><command><if><test var='_verb'>jump</test>"
				+ "<then><text>Wheee, $(_obj).</text><abort/></then></if>"
				+ "<if><test var='_verb'>twice</test><then><do>jump</do><do silent='true'>jump</do><do silent='true'>l</do><abort/></then></if>"
				+ "</command></player>"
				+ "<room id='a' name='A'><command><if><test var='_verb'>look</test>"
				+ "<then><text>No looking.</text><abort/></then></if></command></room>"
				+ "<item id='clock' name='clock' loc='a'><turn><set var='ticks' op='+'>1</set>"
				+ "<output>tick</output><text>$(_who)</text></turn></item>"
				+ "</adventure>");
		env.output();
		// The player's handler catches "jump", prints it and aborts, so no built-in verb runs; the
		// clock's turn handler then prints $(_who).
		assertEquals("Wheee, up high.\nclock\n", env.cmd("Jump  up high"));
		// The room's handler catches "look" after the player's handler has let it through.
		assertEquals("No looking.\nclock\n", env.cmd("look"));
		// "twice" issues three nested commands, two of them silent, yet only one turn runs, so
		// "clock" prints once.
		assertEquals("Wheee, .\nclock\n", env.cmd("twice"));
		// Three typed lines made three turns, each adding 1 to ticks.
		assertEquals("3", adv().getVarString("ticks"));
		assertEquals("player", adv().getVarString("_who"));
	}

	@org.junit.Test
	public void referencesNestAndValuesStayAsTheyAre() throws Exception {
		ScriptedAiee env = ScriptedAiee.play("<adventure start='a'>"
				+ "<intro><set var='n'>2</set><set var='room2'>hall</set>"
				+ "<set var='x'>$(room$(n))</set><set var='lit'>$</set><set var='lit' op='app'>(n)</set>"
				+ "<text>At $(room$(n)), $(lit), $(unset)!</text></intro>"
				+ "<room id='a' name='A'/></adventure>");
		// "$(room$(n))" expands to hall; lit holds "$(n)" built in two steps and prints literally;
		// an unset variable prints as nothing.
		assertTrue(env.output().startsWith("At hall, $(n), !\n"));
		assertEquals("hall", adv().getVarString("x"));
		// Without nesting, the name looked up is "n$(n", which is unset, and the final ")" stays
		// as text.
		assertEquals(")", adv().replaceVars("$(n$(n))"));
	}
}

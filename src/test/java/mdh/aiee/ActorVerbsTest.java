/*
 * JUnit tests that drive whole games through ScriptedAiee and compare printed output with expected
 * text, checking engine state directly where output cannot show it. The first test loads the
 * example adventure file; the others build a game from the inline ARENA adventure with
 * ScriptedAiee.play. ARENA has two rooms, hints in the first, two head items, an arm shield,
 * damaging items, a goblin with ask and give handlers, and an owl with neither.
 */
package mdh.aiee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

/**
 * Actors, equipment and the game's own commands: ready, remove, use, give, ask, damage, score,
 * hint, save, restore and quit.
 */
public class ActorVerbsTest {
	/**
	 * The goblin's give handler accepts only the coin. For anything else it prints a refusal
	 * naming $(_item) and aborts, so the item stays with the player.
	 */
	private static final String ARENA = "<adventure start='a' maxscore='20'><room id='a' name='Arena'>"
			+ "<hint><text>First hint.</text></hint><hint><text>Last hint.</text></hint>"
			+ "<exit dir='n' room='b'/></room><room id='b' name='Bare'><exit dir='s' room='a'/></room>"
			+ "<item id='helm' name='helm' loc='player'><ready type='head'/></item>"
			+ "<item id='hat' name='hat' loc='player'><ready type='head' armor='2'/></item>"
			+ "<item id='shield' name='shield' loc='player'><ready type='arm' elements='f' armor='8'/></item>"
			+ "<item id='fire' name='fire' loc='a'><use><damage value='8' element='f'/></use></item>"
			+ "<item id='club' name='club' loc='a'><use><damage value='8'/></use></item>"
			+ "<item id='bomb' name='bomb' loc='a'><use><damage target='goblin' value='20'/></use></item>"
			+ "<item id='coin' name='coin' article='a' loc='a'><points value='5'/></item>"
			+ "<item id='rock' name='rock' article='a' loc='player'/>"
			+ "<actor id='goblin' name='goblin' article='a' loc='a'>"
			+ "<ask subject='gold'><text>Mine!</text></ask><ask><text>Go away.</text></ask>"
			+ "<give><if><test var='_item'>coin</test><else><text>No, $(_item).</text><abort/></else></if></give></actor>"
			+ "<item id='ring' name='ring' article='a' loc='goblin'/>"
			+ "<actor id='owl' name='owl' article='an' loc='a'/></adventure>";

	private static Stuff stuff(String id) {
		return Adventure.getAdv().getStuff(id);
	}

	@org.junit.Test
	public void aPlayerMeetsTheExamplesActors() throws Exception {
		File save = ScriptedAiee.tempFile(".sav");
		// A fresh shared Adventure, so state left by an earlier test cannot leak into this game.
		Adventure.setAdv(new Adventure());
		// Each string is one scripted input line; the final "y" answers the quit question.
		ScriptedAiee env = new ScriptedAiee("n", "e", "take sword", "take fish", "hint", "w",
				"ask troll about the cellar", "ask troll about trees", "give fish to troll",
				"save " + save.getPath(), "take lamp", "use lamp", "d", "take helmet", "ready helmet",
				"score", "remove helmet", "use sword", "restore " + save.getPath(), "i", "quit", "y");
		env.init(new String[] { "adventures/demo.xml" });
		String out = env.output();
		assertTrue(out, out.contains("> There are no hints here.\n"));
		assertTrue(out, out.contains("> \"Dark down there. Take a light,\" the troll grunts.\n"));
		assertTrue(out, out.contains("> The troll just scratches his head.\n"));
		assertTrue(out, out.contains("> The troll gobbles up the fish and moves away from the stairs.\nGiven.\n"));
		assertTrue(out, out.contains("> The lamp is now lit.\n"));
		assertTrue(out, out.contains("The rat bites your ankle!\nYou take 2 hits of damage!\n"));
		// With the helmet readied, the same bite that cost 2 hits before now does no damage.
		assertTrue(out, out.contains("> You put the helmet on.\nReady.\nThe rat bites your ankle!\nYou take no damage.\n"));
		assertTrue(out, out.contains("> Your score is 15 of 50. You have 6 of 10 hits.\n"));
		assertTrue(out, out.contains("> You take the helmet off.\nRemoved.\n"));
		assertTrue(out, out.contains("You swing the sword at the rat.\nThe rat takes "));
		assertTrue(out, out.contains("[Hall]\n"));
		assertTrue(out, out.contains("> You are carrying a sword.\n"));
		assertTrue(out, out.contains("Do you really want to quit? (y/n) Your final score is 15 of 50.\n"));
		assertTrue(env.hasQuit());
	}

	@org.junit.Test
	public void equipmentAndArmor() throws Exception {
		ScriptedAiee env = ScriptedAiee.play(ARENA);
		env.output();
		// helm and hat share the type head, so the hat is refused while the helm is readied, and
		// readying the helm twice reports it.
		assertEquals("Ready.\nYou can't ready that.\nIt's already ready.\n", env.cmd("ready helm", "ready hat", "ready helm"));
		// Once the helm is removed the hat fits, and removing the helm again reports it isn't
		// ready.
		assertEquals("Removed.\nReady.\nIt isn't ready.\n", env.cmd("remove helm", "ready hat", "remove helm"));
		assertEquals("You don't have that.\n", env.cmd("ready club"));
		env.cmd("ready shield");
		// The shield resists element f, so the fire does nothing; the plain club still hurts.
		assertEquals("You take no damage.\n", env.cmd("use fire"));
		assertEquals("You take 4 hits of damage!\n", env.cmd("use club"));
		// The score tests show 10 hits at the start, so the club's 4 hits leave 6.
		assertEquals(6, Adventure.getAdv().getPlayer().getHits());
		assertEquals("You can't use that.\n", env.cmd("use rock"));
	}

	@org.junit.Test
	public void actorsAskGiveAndDie() throws Exception {
		ScriptedAiee env = ScriptedAiee.play(ARENA);
		env.output();
		assertEquals(Actor.NEUTER, ((Actor)stuff("goblin")).getGender());
		// "GOLD" matches the gold subject regardless of case, an unknown subject falls to the
		// goblin's ask without a subject, the owl has none, the rock is no actor, and a line
		// without "about" cannot be split.
		assertEquals("Mine!\nGo away.\nThe owl doesn't answer.\nYou can't ask that.\nAsk whom about what?\n",
				env.cmd("ask goblin about GOLD", "ask goblin about tea", "ask owl about gold", "ask rock about it", "ask goblin"));
		assertEquals("No, rock.\nThe owl doesn't want it.\nYou can't give things to that.\n",
				env.cmd("give rock to goblin", "give rock to owl", "give rock to club"));
		assertNotNull(Adventure.getAdv().getPlayer().containsThing("rock"));
		assertEquals("Taken.\nGiven.\n", env.cmd("take coin", "give coin to goblin"));
		// The goblin dies and drops its ring and the coin it was given; 800 and 801 check that it
		// left the world and that the ring lies in room a.
		assertEquals("The goblin takes 20 hits of damage!\nThe goblin dies!\nthe goblin drops a ring, a coin.\n",
				env.cmd("use bomb"));
		assertNull(((Thing)stuff("goblin")).loc());
		assertEquals("a", ((Thing)stuff("ring")).loc());
	}

	@org.junit.Test
	public void hintsComeInOrderAndTheLastRepeats() throws Exception {
		ScriptedAiee env = ScriptedAiee.play(ARENA);
		env.output();
		assertEquals("First hint.\nLast hint.\nLast hint.\n", env.cmd("hint", "hint", "hint"));
		env.cmd("n");
		assertEquals("There are no hints here.\n", env.cmd("hint"));
	}

	@org.junit.Test
	public void restoreBringsBackWhatWasSaved() throws Exception {
		File save = ScriptedAiee.tempFile(".sav");
		ScriptedAiee env = ScriptedAiee.play(ARENA);
		// Everything after the save (moving back, dropping the coin, readying the hat) must be
		// undone by the restore.
		env.cmd("take coin", "n", "save " + save.getPath(), "s", "drop coin", "ready hat");
		assertEquals("Restored from " + save.getPath() + ".\n[Bare]\n", env.cmd("restore " + save.getPath()));
		Adventure adv = Adventure.getAdv();
		assertEquals("b", adv.getPlayerRoom().id());
		assertEquals("b", adv.getVarString("_here"));
		assertNotNull(adv.getPlayer().containsThing("coin"));
		assertFalse(((Item)adv.getStuff("hat")).getIsReady());
		// The coin's 5 points were earned before the save and survive the restore.
		assertEquals("Your score is 5 of 20. You have 10 of 10 hits.\n", env.cmd("score"));
		assertEquals("Save to which file?\n", env.cmd("save"));
	}

	@org.junit.Test
	public void quitAsksFirst() throws Exception {
		// The script answers "n" to the first quit and "y" to the second.
		ScriptedAiee env = ScriptedAiee.play(ARENA, "n", "y");
		env.output();
		assertEquals("Do you really want to quit? (y/n) ", env.cmd("quit"));
		assertFalse(env.hasQuit());
		assertEquals("Do you really want to quit? (y/n) Your final score is 0 of 20.\n", env.cmd("quit"));
		assertTrue(env.hasQuit());
	}
}

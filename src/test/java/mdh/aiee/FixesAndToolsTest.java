/*
 * Plays small scripted adventures to check how scripts expand images and variables and lay out
 * text. Also exercises the LeastParser error for a mismatched close tag and plays the generated
 * grid adventure by loading MakeGridAdv's output through Parser.
 */
package mdh.aiee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.PrintStream;

import mdh.aiee.test.MakeGridAdv;
import mdh.leastxml.LeastParser;
import mdh.leastxml.XMLException;

/**
 * Scripts' images, variables and text, and the two tools.
 */
public class FixesAndToolsTest {
	@org.junit.Test
	public void scriptsExpandImagesAppendAndKeepBlankLines() throws Exception {
		// Appending to an unset variable gives "abc", and the img source is expanded before
		// printing.
		ScriptedAiee env = ScriptedAiee.play("<adventure start='a'><intro>"
				+ "<set var='s' op='app'>abc</set><set var='pic'>images/$(s).png</set><img src='$(pic)'/>"
				+ "<text>one\n\ntwo\nthree &amp;lt;</text></intro><room id='a' name='A'/></adventure>");
		assertEquals("abc", Adventure.getAdv().getVarString("s"));
		// Single line breaks become spaces, the blank line stays a break, and "&amp;lt;" is
		// decoded only once, to "&lt;".
		assertTrue(env.output().startsWith("[Image: images/abc.png]\none \ntwo three &lt;\n"));
	}

	@org.junit.Test
	public void leastParserRejectsAMismatchedCloseTag() {
		try {
			new LeastParser().parse("<a><b></a></b>");
			fail("parsed");
		} catch (XMLException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Mismatched close tag </a>"));
		}
	}

	@org.junit.Test
	public void theGridAdventureLoadsAndLeadsNorth() throws Exception {
		File grid = ScriptedAiee.tempFile(".xml");
		PrintStream out = System.out;
		// MakeGridAdv writes to System.out, so its output is sent to the temp file, and the
		// finally block puts the real stream back.
		try (PrintStream to = new PrintStream(grid)) {
			System.setOut(to);
			MakeGridAdv.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		Adventure.setAdv(new Adventure());
		ScriptedAiee env = new ScriptedAiee();
		// Parser loads the file into the shared Adventure created just above.
		new Parser(grid.getPath());
		// Playing must be on, or doCommand would end no turn.
		env.setPlaying(true);
		Adventure.getAdv().intro();
		assertEquals("[Room 50,50]\n", env.output());
		assertEquals("[Room 50,49]\n", env.cmd("n"));
		assertEquals("room50,49", Adventure.getAdv().getVarString("_here"));
	}
}

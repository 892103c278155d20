/*
 * Starts the console player as a separate JVM from target/classes, with adventures as its working
 * directory, and pipes a short command script into its standard input. It then checks the
 * transcript on standard output, the database that -dump writes to standard error, and the log
 * file named by -log.
 */
package mdh.aiee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * The console player as a user starts it: mdh.aiee.Main -text in its own JVM, on the example
 * adventure, with commands piped in.
 */
public class ConsoleTest {
	@org.junit.Test
	public void playsTheExampleFromItsStart() throws Exception {
		File log = ScriptedAiee.tempFile(".log");
		File err = ScriptedAiee.tempFile(".err");
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", new File("target/classes").getAbsolutePath(), "mdh.aiee.Main",
				"-text", "-dump", "-log", log.getPath(), "demo.xml");
		pb.directory(new File("adventures"));
		pb.redirectError(err);
		Process p = pb.start();
		OutputStream in = p.getOutputStream();
		// Closing the input sends end of input, so the child cannot wait forever for more
		// commands.
		in.write("e\nfrobnicate\nn\ns\nquit\ny\n".getBytes());
		in.close();
		String out = new String(p.getInputStream().readAllBytes());
		// The exit code must be 0; the transcript is the failure message.
		assertEquals(out, 0, p.waitFor());

		assertTrue(out, out.contains("THE OLD COTTAGE, an example adventure."));
		assertTrue(out, out.contains("Garden\nYou stand in an overgrown garden."));
		assertTrue(out, out.contains("> You can't go that way."));
		assertTrue(out, out.contains("> I don't understand that."));
		assertTrue(out, out.contains("> Hall\nA dusty hall."));
		assertTrue(out, out.contains("> Garden\n"));
		assertTrue(out, out.contains("Your final score is 0 of 50."));

		// With -dump, the database text goes to standard error, which is redirected into this
		// file.
		String dump = new String(Files.readAllBytes(err.toPath()));
		assertTrue(dump, dump.contains("<adventure start=\"garden\" maxscore=\"50\">"));
		assertTrue(dump, dump.contains("[Actor id=troll name=\"troll\""));
		assertTrue(dump, dump.contains("<weight value=\"2000\"/>\n<container capacity=\"300\" closed=\"true\" locked=\"key\"/>"));
		String logged = new String(Files.readAllBytes(log.toPath()));
		assertTrue(logged, logged.contains("> frobnicate\nI don't understand that."));
		// The log must end with its closing marker, which gameover produces by stopping the logger
		// before quitting.
		assertTrue(logged, logged.contains(">>>LOG ended"));
	}
}

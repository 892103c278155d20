/*
 * Starts the real program through Main.main on a background thread and drives its window from the
 * test thread. The test polls until a showing frame appears, finds its text area, input field and
 * label, and then types commands into the field. After each step it waits for the expected text in
 * the transcript area and checks the window title, which names the current room and finally shows
 * game over.
 */
package mdh.aiee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The Swing window as mdh.aiee.Main starts it without -text; needs a display (xvfb-run).
 */
public class SwingTest {
	@org.junit.Test
	public void theWindowPlaysTheExample() throws Exception {
		Adventure.setAdv(new Adventure());
		Thread game = new Thread(() -> Main.main(new String[] { "adventures/demo.xml" }));
		// As a daemon, a game thread that never ends can't keep the JVM alive after the test.
		game.setDaemon(true);
		game.start();
		JFrame frame = null;
		// Polls up to 100 times, 100 ms apart, about ten seconds, for a JFrame that is showing.
		for (int i = 0; i < 100 && frame == null; i++) {
			Thread.sleep(100);
			for (Frame f : Frame.getFrames()) {
				if (f instanceof JFrame && f.isShowing()) frame = (JFrame)f;
			}
		}
		assertNotNull("no window: run the tests under xvfb-run", frame);
		JTextArea text = find(frame, JTextArea.class);
		JTextField field = find(frame, JTextField.class);
		assertNotNull(find(frame, JLabel.class));

		waitFor(text, "You see a brass key.");
		assertEquals("Aiee!: Garden", frame.getTitle());
		type(field, "n");
		waitFor(text, "A dusty hall.");
		assertEquals("Aiee!: Hall", frame.getTitle());
		type(field, "xyzzy", "w");
		String s = waitFor(text, "solid stone.");
		// The reply to "xyzzy" must appear before the reply to "w".
		assertTrue(s, s.indexOf("\"Fool.\"") < s.indexOf("solid stone."));
		type(field, "quit", "y");
		// "quit" followed by "y" ends the game; join waits up to ten seconds for Main.main to
		// return.
		game.join(10000);
		assertTrue(text.getText().contains("Your final score is 0 of 50."));
		assertEquals("Aiee!: GAME OVER", frame.getTitle());
		frame.dispose();
	}

	private static void type(JTextField field, String... lines) throws Exception {
		// Swing components are changed on the event dispatch thread, and postActionEvent fires the
		// field's action listeners as pressing Enter would.
		SwingUtilities.invokeAndWait(() -> {
			for (String line : lines) {
				field.setText(line);
				field.postActionEvent();
			}
		});
	}

	private static String waitFor(JTextArea text, String s) throws Exception {
		// Waits up to about ten seconds, then fails with the whole transcript as the message if
		// the text never appeared.
		for (int i = 0; i < 100 && !text.getText().contains(s); i++) {
			Thread.sleep(100);
		}
		assertTrue(text.getText(), text.getText().contains(s));
		return text.getText();
	}

	/**
	 * Searches the component tree depth first and returns the first component of the requested
	 * type, or null if there is none.
	 */
	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container)child, type);
				if (found != null) return found;
			}
		}
		return null;
	}
}

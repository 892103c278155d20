package mdh.aiee;

import java.applet.AudioClip;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

import javax.swing.Icon;

/**
 * The tests' environment: records what the engine prints and answers its input from a list;
 * input past the end of the list is null, which ends Aiee.run.
 */
public class ScriptedAiee extends Aiee {
	private final StringBuffer out_ = new StringBuffer();
	private final LinkedList answers_ = new LinkedList();
	private boolean quit_;

	public ScriptedAiee(String... answers) {
		answers_.addAll(Arrays.asList(answers));
		setColumns(500);
		setRows(500);
	}

	/**
	 * Loads an adventure from text into a fresh Adventure and runs its intro.
	 */
	public static ScriptedAiee play(String xml, String... answers) throws Exception {
		Adventure.setAdv(new Adventure());
		ScriptedAiee env = new ScriptedAiee(answers);
		File file = tempFile(".xml");
		FileWriter w = new FileWriter(file);
		w.write(xml);
		w.close();
		env.parseArgs(new String[] { file.getPath() });
		new Parser(file.getPath());
		env.setPlaying(true);
		Adventure.getAdv().intro();
		return env;
	}

	public static File tempFile(String suffix) throws IOException {
		File file = File.createTempFile("aiee", suffix);
		file.deleteOnExit();
		return file;
	}

	/**
	 * Runs each line as if typed at the prompt and returns what was printed since the last call.
	 */
	public String cmd(String... lines) {
		for (String line : lines) {
			Adventure.getAdv().doCommand(line);
		}
		return output();
	}

	public String output() {
		String s = out_.toString();
		out_.setLength(0);
		return s;
	}

	public boolean hasQuit() {
		return quit_;
	}

	public String input(String prompt) {
		out_.append(prompt);
		return answers_.isEmpty() ? null : (String)answers_.removeFirst();
	}

	public Icon loadImage(String src) {
		return null;
	}

	public AudioClip loadSound(String src) {
		return null;
	}

	public void print(String s) {
		out_.append(s);
	}

	public void quit() {
		quit_ = true;
		setPlaying(false);
	}

	public void showImage(String src) {
		out_.append("[Image: ").append(src).append("]\n");
	}

	public void playSound(String src, int control) {
	}

	public void title(String s) {
		out_.append('[').append(s).append("]\n");
	}
}

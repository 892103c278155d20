/*
 * Picks the text interface when the first argument is "-text" and the Swing one otherwise, then
 * passes every argument to init.
 */
package mdh.aiee;

public class Main
{
	public static void main(String[] args) {
		Aiee aiee;

		if (args.length > 0 && args[0].equals("-text")) {
			aiee = new AieeText();
		} else {
			aiee = new AieeSwing();
		}
		aiee.init(args);
	}
}

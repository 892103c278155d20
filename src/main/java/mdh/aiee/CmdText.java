/*
 * Command printing its text unconditionally, unlike output which checks _who, then falling
 * through.
 */
package mdh.aiee;

/**
 * Display text.
 */
public class CmdText extends Command {
	private String text_;

	public CmdText(String text) {
		super("text");
		text_ = text;
	}
	protected int eval(Adventure adv) {
		adv.println(text_);
		return FALLTHRU;
	}
	protected void toString2(StringBuffer sb) {
		sb.append('>').append(text_);
	}
}

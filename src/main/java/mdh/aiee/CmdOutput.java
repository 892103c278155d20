package mdh.aiee;

/**
 * Display text as-is, only when the current _who is the player.
 */
public class CmdOutput extends Command {
	private String text_;

	public CmdOutput(String text) {
		super("output");
		text_ = text;
	}
	protected int eval(Adventure adv) {
		// Prints only when _who is "player", unlike CmdText, which always prints.
		if (adv.getVarString("_who").equals("player"))
			adv.println(text_);
		return FALLTHRU;
	}
	
	protected void toString2(StringBuffer sb) {
		sb.append('>').append(text_);
	}
}

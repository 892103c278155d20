package mdh.aiee;

/**
 * Turn debugging output on or off.
 */
public class CmdDebug extends Command {
	private boolean on_;
	public CmdDebug(boolean on) {
		super("debug");
		on_ = on;
	}
	/**
	 * Sets the flag and returns FALLTHRU; it runs no nested commands.
	 */
	protected int eval(Adventure adv) {
		adv.setDebug(on_);
		return FALLTHRU;
	}
	protected void toString2(StringBuffer sb) {
		sb.append(" on=\"").append(on_).append('"');
		sb.append('>');
	}
}

package mdh.aiee;

/**
 * Execute text as if it were a player command, optionally without output.
 */
public class CmdDo extends Command {
	private boolean silent_;
	private String text_;

	public CmdDo(boolean silent, String text) {
		super("do");
		silent_ = silent;
		text_ = text;
	}
	protected int eval(Adventure adv) {
		// Silence covers only this one nested command. Afterwards it is set to false rather than
		// back to its earlier value.
		if (silent_) adv.setSilent(true);
		adv.doCommand(text_);
		if (silent_) adv.setSilent(false);
		return FALLTHRU;
	}
	protected void toString2(StringBuffer sb) {
		// The silent attribute is written only when true.
		if (silent_)
			sb.append(" silent=\"true\"");
		sb.append('>').append(text_);
	}
}

package mdh.aiee;

/**
 * Play, loop or stop a sound.
 */
public class CmdSound extends Command {
	/**
	 * control_ indexes CONTROL_NAMES, so toString2 needs it to be 0, 1 or 2.
	 */
	public static final int PLAY = 0, LOOP = 1, STOP = 2;
	public static final String[] CONTROL_NAMES = { "play", "loop", "stop" };
	private String src_;
	private int control_;

	public CmdSound(String src, int control) {
		super("sound");
		src_ = src;
		control_ = control;
		// Sources containing "$(" are not preloaded: only a variable gives their name, and eval
		// expands them before passing them to playSound.
		if (src.indexOf("$(") < 0) {
			Adventure.getAdv().getEnv().loadSound(src);
		}
	}


	protected int eval(Adventure adv) {
		adv.getEnv().playSound(adv.replaceVars(src_), control_);
		return FALLTHRU;
	}
	public int getControl() { return control_; }
    public String getSrc() { return src_; }
	protected void toString2(StringBuffer sb) {
		sb.append(" src=\"").append(src_).append('"');
		sb.append(" control=\"").append(CONTROL_NAMES[control_]);
		sb.append('"');
		sb.append('>');
	}
}

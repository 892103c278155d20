package mdh.aiee;

/**
 * Display image.
 */
public class CmdImg extends Command {
	private String src_;

	public CmdImg(String src) {
		super("img");
		src_ = src;
		// Sources containing "$(" are not preloaded: only a variable gives their name, and eval
		// expands them before passing them to showImage.
		if (src.indexOf("$(") < 0) {
			// Needs a current adventure already at construction time.
			Adventure.getAdv().getEnv().loadImage(src);
		}
	}
	protected int eval(Adventure adv) {
		adv.getEnv().showImage(adv.replaceVars(src_));
		return FALLTHRU;
	}
    public String getSrc() { return src_; }
	protected void toString2(StringBuffer sb) {
		sb.append(" src=\"").append(src_).append('"');
		sb.append('>');
	}
}

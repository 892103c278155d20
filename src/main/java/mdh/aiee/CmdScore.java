/*
 * Command adding a fixed integer, set at construction, to the player's score each time it runs,
 * then falling through.
 */
package mdh.aiee;

/**
 * Add to player's score.
 */
public class CmdScore extends Command {
	private int score_;
	
	public CmdScore(int score) {
		super("score");
		score_ = score;
	}
	protected int eval(Adventure adv) {
		adv.addScore(score_);
		return FALLTHRU;
	}
	protected void toString2(StringBuffer sb) {
		sb.append(" value=\"").append(score_).append('"');
		sb.append('>');
	}
}

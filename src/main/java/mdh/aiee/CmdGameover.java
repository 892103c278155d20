package mdh.aiee;

/**
 * Ends the current adventure, either by the player dying or by a plain
 * game over.
 */
public class CmdGameover extends Command {
	private boolean die_;
	public CmdGameover(boolean die) {
		super("gameover");
		die_ = die;
	}

	protected int eval(Adventure adv) {
		if (die_) adv.die(); else adv.gameover();
		// Returns ABORT rather than the FALLTHRU of other actions, whether the player died or not.
		return ABORT;
	}
}

/*
 * The user's own character, with the fixed id "player" and the name "me". Damage messages and
 * death go to the current adventure. It adds optional command, inventory and score scripts, which
 * are written after the inherited entity tags.
 */
package mdh.aiee;

public final class Player extends Entity
{
	private Command command_;
	private Command inv_;
	private Command score_;

	public Player() {
		super("player", "me");
		setVisible(false);	// player is not seen by others
	}

	public void announceDamage(int damage) {
		String s;
		// A negative amount is healing and is reported as a positive recovery, so -5 prints "You
		// recover 5 hits of damage!".
		if (damage > 0) {
			s = Global.join("You take ", String.valueOf(damage), " hits of damage!");
		} else if (damage == 0) {
			s = "You take no damage.";
		} else {
			s = Global.join("You recover ", String.valueOf(-damage), " hits of damage!");
		}
		Adventure.getAdv().println(s);
	}

	public void dieDefault() {
		// Player death is handed to the adventure as a whole.
		Adventure.getAdv().die();
	}

	public Command getCommand() {
		return command_;
	}

	public Command getInv() {
		return inv_;
	}

	public Command getScore() {
		return score_;
	}

	public void setCommand(Command command) {
		command_ = command;
	}

	public void setInv(Command inv) {
		inv_ = inv;
	}

	public void setScore(Command score) {
		score_ = score;
	}

	protected void toString2(StringBuffer sb) {
		super.toString2(sb);
		if (command_ != null) sb.append('\n').append(command_);
		if (inv_ != null) sb.append('\n').append(inv_);
		if (score_ != null) sb.append('\n').append(score_);
	}
}

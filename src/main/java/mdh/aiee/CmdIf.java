package mdh.aiee;

import java.util.ArrayList;

/**
 * Multiple tests and actions, like a nested case/switch statement.
 */
public class CmdIf extends Command {
	private ArrayList commands_; /* <Command> */

	public CmdIf() {
		super("if");
		commands_ = new ArrayList(3);
	}
	public void addCommand(Command cmd) {
		commands_.add(cmd);
	}
	/**
	 * Starting from first command, evaluate each &lt;test&gt;; the first
	 * following non-test command that matches the latest result
	 * (&lt;then&gt; for true, any other for false) is run and its
	 * result returned, all others are ignored.
	 */
	protected int eval(Adventure adv) {
		boolean flag = false;
		int len = commands_.size();
		for (int i = 0; i < len; ++i) {
			Command cmd = (Command)commands_.get(i);
			if (cmd instanceof Test) {
				// Tests give TRUE or FALSE; only TRUE counts as true.
				flag = cmd.eval(adv) == TRUE;
			} else if (flag == cmd.getName().equals("then")) {
				// The chosen branch's result is passed up, so an ABORT from gameover reaches the
				// caller.
				return cmd.eval(adv);
			}
		}
		// Returns FALLTHRU when the list is empty or no branch matched.
		return FALLTHRU;
	}
	protected void toString2(StringBuffer sb) {
		sb.append(">");
		int len = commands_.size();
		for (int i = 0; i < len; ++i)
			sb.append('\n').append(commands_.get(i));
	}
}

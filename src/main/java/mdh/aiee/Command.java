/*
 * Builds and runs trees of scripted commands and prints them back as nested tags. doEval stores
 * the acting object's id in the adventure variable "_this" and then calls eval. By default eval
 * runs the child commands in order and stops at the first one that returns something other than
 * FALLTHRU. Subclasses override eval for their own behaviour and toString2 to add tag attributes.
 */
package mdh.aiee;

import java.io.Serializable;
import java.util.ArrayList;

public class Command implements Serializable
{
	/**
	 * Return codes from eval: FALLTHRU lets the enclosing list move on to its next command, and
	 * any other value stops that list and is passed upward.
	 */
	public static final int FALLTHRU = 0;
	public static final int CONTINUE = 1;
	public static final int ABORT = 2;
	public static final int FALSE = 3;
	public static final int TRUE = 4;

	private String name_;
	/**
	 * Created on the first addCommand call, so a command with no children keeps null here and
	 * countCommands reports 0.
	 */
	private ArrayList cmds_;

	public Command(String name) {
		name_ = name;
	}

	public void addCommand(Command cmd) {
		if (cmds_ == null) {
			cmds_ = new ArrayList(1);
		}
		cmds_.add(cmd);
	}

	public int countCommands() {
		return (cmds_ == null) ? 0 : cmds_.size();
	}

	public final int doEval(Adventure adv, Stuff _this) {
		if (adv.getDebug()) {
			System.err.println("<" + name_ + ">");
		}
		// A null object is stored as an empty id, and evalCommands later reads this variable back
		// to look the object up.
		adv.setVarString("_this", (_this == null) ? "" : _this.id());
		return eval(adv);
	}

	protected int eval(Adventure adv) {
		return evalCommands(adv);
	}

	/**
	 * Each child's doEval rewrites "_this" with the object captured here, so siblings all see the
	 * same object even if an earlier child changed the variable.
	 */
	protected final int evalCommands(Adventure adv) {
		Stuff _this = adv.getStuff(adv.getVarString("_this"));
		int len = countCommands();
		for (int i = 0; i < len; i++) {
			Command cmd = getCommand(i);
			int rc = cmd.doEval(adv, _this);
			if (rc != FALLTHRU) return rc;
		}
		return FALLTHRU;
	}

	public Command getCommand(int i) {
		// Valid only when 0 <= i < countCommands(); with no children the list is null.
		return (Command)cmds_.get(i);
	}

	public String getName() {
		return name_;
	}

	/**
	 * Gives "<name", then the closing '>' (plus any attributes a subclass writes first) from
	 * toString2, then the children, then "</name>".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(256);

		sb.append('<').append(name_);

		toString2(sb);
		toStringCommands(sb);

		sb.append('<').append('/').append(name_).append('>');
		return sb.substring(0);
	}

	protected void toString2(StringBuffer sb) {
		sb.append('>');
	}

	public void toStringCommands(StringBuffer sb) {
		int len = countCommands();
		for (int i = 0; i < len; i++) {
			Command cmd = getCommand(i);
			// A newline goes before the first child and after every child, so each nested command
			// sits on its own line.
			if (i == 0) sb.append('\n');
			sb.append(cmd).append('\n');
		}
	}
}

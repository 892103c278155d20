/*
 * Command updating a variable from expanded text with one operator chosen at construction:
 * assignment, integer arithmetic, joining, naming stuff by id, or reading input. Each run reads
 * the old value first so the debug line can show it.
 */
package mdh.aiee;

/**
 * Perform a calculation on a variable.
 */
public class CmdSet extends Command {
	/**
	 * Op codes are indexes into OP_NAME, so constants and names must stay aligned.
	 */
	public static final byte SET = 0, ADD = 1, SUB = 2, MUL = 3, DIV = 4, MOD = 5, APP = 6, PRE = 7;
	public static final byte NAME = 8, ANAME = 9, THENAME = 10;
	public static final byte INPUT = 11;
	public static final String [] OP_NAME = { "=", "+", "-", "*", "/", "%", "app", "pre", "name", "aname", "thename", "input" };
	private String var_;
	private byte op_ = SET;
	private String text_;

	public CmdSet(String var, String op, String text) {
		super("set");
		var_ = var;
		setOp(op);
		text_ = text;
	}
	/**
	 * Expand text_ and apply &lt;op&gt; to the variable.
	 */
	protected int eval(Adventure adv) {
		String a = adv.getVarString(var_);
		String b = adv.replaceAll(text_);
		Stuff st;
		int anum, bnum;
		switch (op_) {
			case SET: adv.setVarString(var_, b); break;
			case ADD:
				// Arithmetic parses both sides with atoi, e.g. variable "7" and text "2" gives 9
				// here, 3 for DIV and 1 for MOD; Java int rules apply, so overflow wraps and a
				// zero divisor throws ArithmeticException.
				anum = atoi(a); bnum = atoi(b); adv.setVarInt(var_, anum + bnum); break;
			case SUB:
				anum = atoi(a); bnum = atoi(b); adv.setVarInt(var_, anum - bnum); break;
			case MUL:
				anum = atoi(a); bnum = atoi(b); adv.setVarInt(var_, anum * bnum); break;
			case DIV:
				anum = atoi(a); bnum = atoi(b); adv.setVarInt(var_, anum / bnum); break;
			case MOD:
				anum = atoi(a); bnum = atoi(b); adv.setVarInt(var_, anum % bnum); break;
			case APP:
				// APP puts the text after the old value, PRE before it.
				adv.setVarString(var_, Global.join(a,b)); break;
			case PRE:
				adv.setVarString(var_, Global.join(b,a)); break;
			case NAME:
				st = adv.getStuff(b); adv.setVarString(var_, st.getName()); break;
			case ANAME:
				st = adv.getStuff(b);
				// Only a Thing gets its article forms; any other stuff falls back to its plain
				// name.
				if (st instanceof Thing) adv.setVarString(var_, ((Thing)st).aName());
				else adv.setVarString(var_, st.getName());
				break;
			case THENAME:
				st = adv.getStuff(b);
				if (st instanceof Thing) adv.setVarString(var_, ((Thing)st).theName());
				else adv.setVarString(var_, st.getName());
				break;
			case INPUT:
				// The expanded text is handed to adv.input and its return value is stored.
				adv.setVarString(var_, adv.input(b));
				break;
			default: throw new IllegalStateException("Unknown operator: "+op_+" in "+this);
		}
		if (adv.getDebug())
			System.err.println("set "+var_+"='"+a+"' "+OP_NAME[op_]+" '"+b+"'");
		return FALLTHRU;
	}
	private int atoi(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			// Rewraps the parse failure so the message names this command.
			throw new IllegalArgumentException("Not a number: '"+s+"' in "+this);
		}
	}
	
	public void setOp(String text) {
		op_ = -1;
		for (int i = 0; i < OP_NAME.length; ++i)
			if (text.equals(OP_NAME[i])) { op_ = (byte)i; break; }
		if (op_ < 0) throw new IllegalArgumentException("Unknown operator: '"+text+"' in "+this);
	}
	protected void toString2(StringBuffer sb) {
		sb.append(" var=\"").append(var_).append('"');
		if (op_ != SET) sb.append(" op=\"").append(OP_NAME[op_]).append('"');
		sb.append('>').append(text_);
	}
}

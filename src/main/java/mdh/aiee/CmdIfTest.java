/*
 * Test comparing a variable's value against expanded text with one of seven operators, returning
 * TRUE or FALSE for an enclosing if; the operator name is parsed once at construction by setOp.
 */
package mdh.aiee;

/**
 * Test var op text; true -&gt; &lt;then&gt;, false -&gt;
 * &lt;else&gt;.
 */
public class CmdIfTest extends Command implements Test {
	/**
	 * Operator codes are indexes into OP_NAME, so the two must stay in the same order.
	 */
	public static final byte EQ = 0, NE = 1, LE = 2, LT = 3, GT = 4, GE = 5, IN = 6;
	public static final String [] OP_NAME = { "eq", "ne", "le", "lt", "gt", "ge", "in" };
	private String var_;
	private byte op_ = EQ;
	private String text_;

	public CmdIfTest(String var, String op, String text) {
		super("test");
		setVar(var);
		setOp(op);
		setText(text);
	}
	/**
	 * Compare the variable with the expanded text: numerically when both
	 * are integers, otherwise as strings. If op_==IN, a case-insensitive
	 * substring test is used instead.
	 */
	protected int eval(Adventure adv) {
		String a = adv.getVarString(var_);
		String b = adv.replaceAll(text_);
		if (adv.getDebug())
			System.err.println("test: '"+a+"' "+OP_NAME[op_]+" '"+b+"'");
		boolean rc;
		if (op_ == IN) {
			rc = indexOfIgnoreCase(a,b) >= 0;
		} else {
			int cmp;
			// Numeric comparison matters for ordering: "10" gt "9" is true here but would be false
			// as strings. A lone "-" or a value too large for int passes isInteger yet fails
			// parseInt, so the catch falls back to string order.
			if (isInteger(a) && isInteger(b)) {
				try {
					cmp = Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
				} catch (NumberFormatException e) {
					cmp = a.compareTo(b);
				}
			} else {
				cmp = a.compareTo(b);
			}
			switch (op_) {
				case EQ: rc = cmp == 0; break;
				case NE: rc = cmp != 0; break;
				case LE: rc = cmp <= 0; break;
				case LT: rc = cmp < 0; break;
				case GT: rc = cmp > 0; break;
				case GE: rc = cmp >= 0; break;
				default: throw new IllegalStateException("Unknown operator: "+op_+" in "+this);
			}
		}
		return rc ? TRUE : FALSE;
	}
	/**
	 * Returns the first position where b occurs in a ignoring case, e.g. 7 for a "Golden Key" and
	 * b "key"; starts past alen-blen simply fail to match.
	 */
	private int indexOfIgnoreCase(String a, String b) {
		int alen = a.length();
		int blen = b.length();
		if (blen > alen) return -1;
		for (int i = 0; i < alen; ++i)
			if (a.regionMatches(true,i,b,0,blen)) return i;
		return -1;
	}
	private boolean isInteger(String s) {
		if (s == null || s.length() == 0) return false;
		char c = s.charAt(0);
		if (c != '-' && (c < '0' || c > '9')) return false;
		int len = s.length();
		// first character (sign or digit) already checked above
		for (int i = 1; i < len; ++i) {
			c = s.charAt(i);
			if (c < '0' || c > '9') return false;
		}
		return true;
	}

	public byte getOp() { return op_; }
	public String getText() { return text_; }
	public String getVar() { return var_; }
	public void setOp(String text) {
		// Starting at -1 lets a name missing from OP_NAME be detected and rejected.
		op_ = -1;
		for (int i = 0; i < OP_NAME.length; ++i)
			if (text.equals(OP_NAME[i])) { op_ = (byte)i; break; }
		if (op_ < 0) throw new IllegalArgumentException("Unknown operator: '"+text+"' in "+this);
	}
	public void setText(String t) { text_ = t; }
	public void setVar(String v) { var_ = v; }
	protected void toString2(StringBuffer sb) {
		sb.append(" var=\"").append(var_).append('"');
		// EQ is the default, so it is left out.
		if (op_ != EQ) sb.append(" op=\"").append(OP_NAME[op_]).append('"');
		sb.append('>').append(text_);
	}
}

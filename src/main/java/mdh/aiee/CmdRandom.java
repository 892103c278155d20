/*
 * Command storing the result of adv.d(n, range) as an integer variable, printing the roll when
 * debugging.
 */
package mdh.aiee;

/**
 * Generate random numbers.
 */
public class CmdRandom extends Command {
	private String var_;
	private int n_;
	private int range_;
	public CmdRandom(String var, int n, int range) {
		super("random");
		var_ = var;
		n_ = n;
		range_ = range;
	}
	protected int eval(Adventure adv) {
		int roll = adv.d(n_, range_);
		adv.setVarInt(var_, roll);
		if (adv.getDebug())
			System.err.println("random "+var_+" = "+n_+"D"+range_+" = "+roll);
		return FALLTHRU;
	}
	protected void toString2(StringBuffer sb) {
		sb.append(" var=\"").append(var_).append('"');
		// n is written only when above 1.
		if (n_ > 1) sb.append(" n=\"").append(n_).append('"');
		sb.append(" range=\"").append(range_).append('"');
		sb.append('>');
	}
}

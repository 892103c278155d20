package mdh.aiee;

// Test if some stuff (by default _here) contains a light.
public class CmdIfHaslight extends Command implements Test {
	private String item_;
	public CmdIfHaslight(String item) {
		super("haslight");
		item_ = item;
	}
	protected int eval(Adventure adv) {
		String itemid;
		// With no item given, the current _here is checked.
		if (item_ == null) {
			itemid = adv.getVarString("_here");
		} else {
			itemid = adv.replaceVars(item_);
		}
		Stuff item = adv.getStuff(itemid);
		// An unknown id throws rather than testing false.
		if (item == null)
			throw new IllegalArgumentException("Unknown stuff '"+itemid+"' in "+this);
		boolean rc = item.containsLight();
		if (adv.getDebug())
			System.err.println(itemid+" haslight: "+rc);
		// Returns TRUE or FALSE, as CmdIf reads it.
		return rc ? TRUE : FALSE;
	}
	protected void toString2(StringBuffer sb) {
		if (item_ != null)
			sb.append(" item=\"").append(item_).append('"');
		sb.append('>');
	}
}

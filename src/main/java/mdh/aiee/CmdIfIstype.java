/*
 * Test that maps the referenced stuff to a type word and compares it with the expected type,
 * giving TRUE or FALSE for an enclosing if.
 */
package mdh.aiee;

/**
 * Test stuff type.
 */
public class CmdIfIstype extends Command implements Test {
	private String item_;
	private String type_;
	public CmdIfIstype(String item, String type) {
		super("istype");
		item_ = item;
		type_ = type;
	}
	protected int eval(Adventure adv) {
		String itemid = (item_ == null) ? null : adv.replaceVars(item_);
		Stuff item = adv.getStuff(itemid);
		if (item == null)
			throw new IllegalArgumentException("Unknown stuff '"+itemid+"' in "+this);
		String s;
		// Classes are checked in this order and the first match wins, e.g. a Room checked with
		// type_ "room" gives TRUE; any class outside the four throws.
		if (item instanceof Item) s = "item";
		else if (item instanceof Actor) s = "actor";
		else if (item instanceof Player) s = "player";
		else if (item instanceof Room) s = "room";
		else throw new IllegalStateException("Unknown stuff type '"+item.getClass().getName()+"' in "+this);
		boolean rc = type_.equals(s);
		if (adv.getDebug())
			System.err.println(itemid+" istype '"+type_+"': "+rc);
		return rc ? TRUE : FALSE;
	}
	protected void toString2(StringBuffer sb) {
		sb.append(" item=\"").append(item_).append('"');
		sb.append(" type=\"").append(type_).append('"');
		sb.append('>');
	}
}

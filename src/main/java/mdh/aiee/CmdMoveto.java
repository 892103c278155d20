/*
 * Command moving a Thing, by default the player, to a location found by expanded id; the player
 * goes through the adventure's plMove, others through their own moveto.
 */
package mdh.aiee;

/**
 * Set an item's location.
 */
public class CmdMoveto extends Command {
	private String item_;
	private String loc_;
	
	public CmdMoveto(String item, String loc) {
		super("moveto");
		item_ = item;
		loc_ = loc;
	}
	protected int eval(Adventure adv) {
		Thing item;
		if (item_ == null) {
			item = adv.getPlayer();
		} else {
			String itemid = adv.replaceVars(item_);
			// The cast requires the id to name a Thing.
			item = (Thing)adv.getStuff(itemid);
			if (item == null)
				throw new IllegalArgumentException("Unknown item id '"+itemid+"': "+this);
		}
		String locid = adv.replaceVars(loc_);
		Stuff loc = adv.getStuff(locid);
		// The literal id "null" is allowed and moves the item to a null location.
		if (loc == null && !locid.equals("null"))
			throw new IllegalArgumentException("Unknown loc id '"+locid+"': "+this);
		if (item instanceof Player) {
			adv.plMove(loc);
		} else {
			item.moveto(loc);
		}
		return FALLTHRU;
	}
	protected void toString2(StringBuffer sb) {
		if (item_ != null)
			sb.append(" item=\"").append(item_).append('"');
		sb.append(" loc=\"").append(loc_).append('"');
		sb.append('>');
	}
}

/*
 * Command that switches the light flag on one stuff, by default the player's current room, and
 * falls through.
 */
package mdh.aiee;

/**
 * Set whether an item provides light.
 */
public class CmdLight extends Command {
	private boolean light_;
	private String item_;
	
	public CmdLight(boolean light, String item) {
		super("light");
		light_ = light;
		item_ = item;
	}
	protected int eval(Adventure adv) {
		Stuff target;
		if (item_ == null) {
			target = adv.getPlayerRoom();
		} else {
			// The id is expanded first, so it may name the target through a variable; an unknown
			// id throws rather than doing nothing.
			String itemid = adv.replaceVars(item_);
			target = adv.getStuff(itemid);
			if (target == null)
				throw new IllegalArgumentException("Unknown item id '"+itemid+"': "+this);
		}
		if (adv.getDebug())
			System.err.println("light="+light_+" on "+target.id());
		target.setLight(light_);
		return FALLTHRU;
	}
	protected void toString2(StringBuffer sb) {
		sb.append(" light=\"").append(light_).append('"');
		if (item_ != null)
			sb.append(" item=\"").append(item_).append('"');
		sb.append('>');
	}
}

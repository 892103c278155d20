package mdh.aiee;

// Test if item appears in contents of some other stuff (by default
// _this). With ready set, the item must also be a ready Item.
public class CmdIfHasitem extends Command implements Test {
	private String owner_, item_;
	private boolean ready_;
	public CmdIfHasitem(String owner, String item, boolean ready) {
		super("hasitem");
		owner_ = owner;
		item_ = item;
		ready_ = ready;
	}
	protected int eval(Adventure adv) {
		String ownerid;
		// With no owner given, the current _this is searched.
		if (owner_ == null) {
			ownerid = adv.getVarString("_this");
		} else {
			ownerid = adv.replaceVars(owner_);
		}
		String itemid = adv.replaceVars(item_);
		Stuff owner = adv.getStuff(ownerid);
		if (owner == null)
			throw new IllegalArgumentException("Unknown stuff '"+ownerid+"' in "+this);
		// The item must exist as stuff even though only its id is used for the containment check.
		Stuff item = adv.getStuff(itemid);
		if (item == null)
			throw new IllegalArgumentException("Unknown stuff '"+itemid+"' in "+this);
		boolean rc = owner.containsThing(itemid) != null;
		if (adv.getDebug())
			System.err.println(ownerid+" has "+itemid+": "+rc);
		// An item that is absent tests false before ready is looked at.
		if (!rc) return FALSE;
		if (ready_) {
			// Ready only applies to an Item; any other kind of stuff throws here.
			if (!(item instanceof Item))
				throw new IllegalArgumentException("Non-item '"+itemid+"' in "+this);
			rc = ((Item)item).getIsReady();
			if (adv.getDebug())
				System.err.println(itemid+" is ready: "+rc);
		}
		// Returns TRUE or FALSE, as CmdIf reads it.
		return rc ? TRUE : FALSE;
	}
	protected void toString2(StringBuffer sb) {
		if (owner_ != null)
			sb.append(" owner=\"").append(owner_).append('"');
		if (item_ != null)
			sb.append(" item=\"").append(item_).append('"');
		if (ready_)
			sb.append(" ready=\"").append(ready_).append('"');
		sb.append('>');
	}
}

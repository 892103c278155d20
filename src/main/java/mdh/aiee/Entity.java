/*
 * Shared base for creatures and the player: it tracks hit points, works out armor from readied
 * items, and runs an optional die script before the subclass's default death. Damage flows from
 * takeDamage through computeArmor and announceDamage, then into die or hurt. doReady and
 * removeContents keep each carried item's ready flag in step with whether it is equipped and still
 * held.
 */
package mdh.aiee;

public abstract class Entity extends Thing
{
	private int hits_ = 10;
	private int maxHits_ = 10;

	private Command die_;

	public Entity(String id, String name) {
		super(id, name);
	}

	/**
	 * An item counts only when readied. It gives its full armor if its element string contains the
	 * attack element, and a quarter otherwise (integer division): armor 8 against fire on a "p"
	 * item adds 2.
	 */
	public int computeArmor(char attackElement) {
		int armor = 0;
		int len = countContents();
		for (int i = 0; i < len; i++) {
			Thing th = findContents(i);
			if (th instanceof Item) {
				Item it = (Item)th;
				if (it.getIsReady()) {
					String aelems = it.getElements();
					int arm = it.getArmor();
					if (aelems.indexOf(attackElement) >= 0) {
						armor += arm;
					} else {
						armor += arm / 4;
					}
				}
			}
		}
		return armor;
	}

	public void die() {
		if (die_ != null) {
			int rc = die_.doEval(Adventure.getAdv(), this);
			// An ABORT from the die script cancels the default death, and any other code lets it
			// go ahead.
			if (rc == Command.ABORT) return;
		}
		dieDefault();
	}

	public abstract void dieDefault();

	public Item findEquipped(String type) {
		int len = countContents();
		for (int i = 0; i < len; i++) {
			Thing th = findContents(i);
			if (th instanceof Item) {
				Item it = (Item)th;
				if (it.getIsReady() && type.equals(it.getReadyType())) {
					return it;
				}
			}
		}
		return null;
	}

	public void hurt() {
	}

	/**
	 * Returns FALSE when the item has no ready script or the slot named by its ready type is
	 * already taken. Returns ABORT if the script aborts, which leaves the item unready. Otherwise
	 * it marks the item ready and returns CONTINUE.
	 */
	public int doReady(Item what) {
		if (what.getReady() == null) return Command.FALSE;

		Item it = findEquipped(what.getReadyType());
		if (it != null) return Command.FALSE;

		int rc = what.getReady().doEval(Adventure.getAdv(), what);
		if (rc == Command.ABORT) return rc;

		what.setIsReady(true);
		return Command.CONTINUE;
	}

	public Command getDie() {
		return die_;
	}

	public int getHits() {
		return hits_;
	}

	public int getMaxHits() {
		return maxHits_;
	}

	public boolean removeContents(Thing th) {
		boolean rc = super.removeContents(th);
		if (rc) {
			if (th instanceof Item) {
				Item it = (Item)th;
				// An item that leaves this entity is no longer equipped, so it stops adding armor
				// and frees its slot.
				it.setIsReady(false);
			}
		}
		return rc;
	}

	public void setDie(Command d) {
		die_ = d;
	}

	public void setHits(int hits) {
		hits_ = hits;
	}

	public void setMaxHits(int maxHits) {
		maxHits_ = maxHits;
	}


	public abstract void announceDamage(int damage);

	// <0 is healing
	public boolean takeDamage(int d, char element) {
		// Armor reduces only real damage and never turns it into healing: 10 damage against armor
		// 3 removes 7 hits. Negative values skip armor.
		if (d > 0) {
			d -= computeArmor(element);
			if (d < 0) d = 0;
		}
		hits_ -= d;
		announceDamage(d);

		// Death is checked before the max-hits clamp, so an entity at 5 hits taking 7 damage ends
		// at -2 and the method returns true.
		if (hits_ <= 0) {
			die();
			return true;
		}

		if (hits_ > maxHits_) {
			hits_ = maxHits_;
		}

		if (d > 0) {
			hurt();
		}
		return false;
	}

	protected void toString2(StringBuffer sb) {
		// The maximum, not the current hits, is written as the "hits" attribute.
		sb.append(" hits=\"").append(maxHits_).append('"');
		super.toString2(sb);
		if (die_ != null) sb.append('\n').append(die_);
	}
}

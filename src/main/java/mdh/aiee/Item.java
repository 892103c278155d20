/*
 * An object that can be carried, contained, readied and scripted. Plain fields hold its weight,
 * container settings, ready slot and element armor, and seven optional scripts hook into actions.
 * Entity reads the ready flag, ready type, elements and armor to work out equipment and damage
 * reduction. toString2 writes all of it back as attributes and nested tags.
 */
package mdh.aiee;

public final class Item extends Usable
{
	private int weight_ = Global.DEFAULT_WEIGHT;
	private int capacity_;
	private boolean closeable_;
	private boolean closed_;
	private String locked_;
	private String pointsLoc_;
	/**
	 * Element characters this item's armor fully applies to. The default "p" is physical.
	 */
	private String elements_ = "p";
	private int armor_;
	private String readyType_;
	/**
	 * Set by Entity.doReady and cleared when an Entity removes the item from its contents.
	 */
	private boolean isReady_;

	private Command close_;
	private Command drop_;
	private Command open_;
	private Command put_;
	private Command ready_;
	private Command remove_;
	private Command take_;

	public Item(String id, String name) {
		super(id, name);
	}

	/**
	 * Own weight plus whatever weighContents reports for the items inside.
	 */
	public int weighTotal() {
		return weight_ + weighContents();
	}


	public int getArmor() {
		return armor_;
	}

	public int getCapacity() {
		return capacity_;
	}

	public Command getClose() {
		return close_;
	}

	public boolean getCloseable() {
		return closeable_;
	}

	public boolean getClosed() {
		return closed_;
	}

	public boolean isClosed() {
		return closed_;
	}

	public Command getDrop() {
		return drop_;
	}

	public String getElements() {
		return elements_;
	}

	public boolean getIsReady() {
		return isReady_;
	}

	public String getLocked() {
		return locked_;
	}

	public Command getOpen() {
		return open_;
	}

	public String getPointsLoc() {
		return pointsLoc_;
	}

	public Command getPut() {
		return put_;
	}

	public Command getReady() {
		return ready_;
	}

	public String getReadyType() {
		return readyType_;
	}

	public Command getRemove() {
		return remove_;
	}

	public Command getTake() {
		return take_;
	}

	public int getWeight() {
		return weight_;
	}

	public void setArmor(int armor) {
		armor_ = armor;
	}

	public void setCapacity(int capacity) {
		capacity_ = capacity;
	}

	public void setClose(Command close) {
		close_ = close;
	}

	public void setCloseable(boolean closeable) {
		closeable_ = closeable;
	}

	public void setClosed(boolean closed) {
		closed_ = closed;
	}

	public void setDrop(Command drop) {
		drop_ = drop;
	}

	public void setElements(String elements) {
		elements_ = elements;
	}

	public void setIsReady(boolean isReady) {
		isReady_ = isReady;
	}

	public void setLocked(String locked) {
		locked_ = locked;
	}

	public void setOpen(Command open) {
		open_ = open;
	}

	public void setPointsLoc(String pointsLoc) {
		pointsLoc_ = pointsLoc;
	}

	public void setPut(Command put) {
		put_ = put;
	}

	public void setReady(Command ready) {
		ready_ = ready;
	}

	public void setReadyType(String readyType) {
		readyType_ = readyType;
	}

	public void setRemove(Command remove) {
		remove_ = remove;
	}

	public void setTake(Command take) {
		take_ = take;
	}

	public void setWeight(int weight) {
		weight_ = weight;
	}

	protected void toString2(StringBuffer sb) {
		// Written before super.toString2 so it lands inside the opening tag, ahead of its closing
		// '>'.
		if (isReady_) sb.append(" isReady");

		super.toString2(sb);

		// Only non-default values are written, so a weight of 100 produces no tag.
		if (weight_ != Global.DEFAULT_WEIGHT) {
			sb.append("\n<weight value=\"").append(weight_).append("\"/>");
		}
		// A container tag appears only when capacity is positive. Capacity is left out when it
		// equals the carry weight of 1000, and the closed and locked state is written only for
		// closeable items.
		if (capacity_ > 0) {
			sb.append("\n<container");
			if (capacity_ != Global.CARRY_WEIGHT) {
				sb.append(" capacity=\"").append(capacity_).append('"');
			}
			if (closeable_) {
				sb.append(" closed=\"").append(closed_).append('"');
				if (locked_ != null) {
					sb.append(" locked=\"").append(locked_).append('"');
				}
			}
			sb.append("/>");
		}

		if (close_ != null) sb.append('\n').append(close_);
		if (drop_ != null) sb.append('\n').append(drop_);
		if (open_ != null) sb.append('\n').append(open_);

		if (getPoints() != 0) {
			sb.append("\n<points value=\"").append(getPoints()).append('"');
			sb.append(" loc=\"").append(pointsLoc_).append("\"/>");
		}

		if (put_ != null) sb.append('\n').append(put_);

		// The ready script is written inside a custom "ready" tag that holds the slot type,
		// elements and positive armor, with only the script's children as its body.
		if (ready_ != null) {
			sb.append("\n<ready type=\"").append(readyType_).append('"');
			sb.append(" elements=\"").append(elements_).append('"');
			if (armor_ > 0) sb.append(" armor=\"").append(armor_).append('"');
			sb.append('>');
			ready_.toStringCommands(sb);
			sb.append("</ready>");
		}

		if (remove_ != null) sb.append('\n').append(remove_);
		if (take_ != null) sb.append('\n').append(take_);
	}
}

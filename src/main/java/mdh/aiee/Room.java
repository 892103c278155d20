/*
 * A location with optional enter, dark and command scripts, one exit slot per direction, a grue
 * value, a visited flag and a list of hint commands plus a count of hint requests. Exits are
 * stored by the direction indexes in Global, and each slot may be set only once. toString2 writes
 * the scripts, the exits in direction order, the points and then the hints.
 */
package mdh.aiee;

import java.util.ArrayList;

public class Room extends Stuff
{
	private boolean visited_;
	private int grue_;
	private ArrayList hints_;
	private int hintRequests_;

	private Command command_;
	private Command dark_;
	private Command enter_;
	/**
	 * One slot per direction from North (0) to Down (9). Unset directions stay null.
	 */
	private CmdRoomExit[] exit_ = new CmdRoomExit[Global.NDIRS];

	public Room(String id, String name) {
		super(id, name);
	}

	public void addHint(Command cmd) {
		if (hints_ == null) {
			hints_ = new ArrayList(1);
		}
		hints_.add(cmd);
	}

	public int countHints() {
		return (hints_ == null) ? 0 : hints_.size();
	}

	public Command getCommand() {
		return command_;
	}
	
	public Command getDark() {
		return dark_;
	}

	public Command getEnter() {
		return enter_;
	}
	
	/**
	 * d must be a direction index from 0 to 9.
	 */
	public CmdRoomExit getExit(int d) {
		return exit_[d];
	}

	public int getGrue() {
		return grue_;
	}

	/**
	 * Valid only when 0 <= i < countHints(). With no hints the list is null.
	 */
	public Command getHint(int i) {
		return (Command)hints_.get(i);
	}

	public int getHintRequests() {
		return hintRequests_;
	}

	public boolean getVisited() {
		return visited_;
	}

	public void setCommand(Command command) {
		command_ = command;
	}

	public void setDark(Command dark) {
		dark_ = dark;
	}

	public void setEnter(Command enter) {
		enter_ = enter;
	}
	
	public void setExit(int d, CmdRoomExit exit) {
		// Setting a direction twice throws, naming the direction's abbreviation and this room.
		if (exit_[d] != null) {
			throw new IllegalStateException(new StringBuffer()
				.append("Duplicate exit ").append(Global.DIR_ABBV[d])
				.append(" for ").append(this).toString());
		}
		exit_[d] = exit;
	}

	public void setGrue(int grue) {
		grue_ = grue;
	}

	public void setHintRequests(int hintRequests) {
		hintRequests_ = hintRequests;
	}

	public void setVisited(boolean visited) {
		visited_ = visited;
	}

	protected void toString2(StringBuffer sb) {
		if (visited_) sb.append(" visited");
		if (grue_ > 0) sb.append(" grue=").append(grue_);

		if (command_ != null) sb.append('\n').append(command_);
		if (dark_ != null) sb.append('\n').append(dark_);
		if (enter_ != null) sb.append('\n').append(enter_);

		// Exits are written in direction order, North through Down, skipping empty slots.
		for (int d = 0; d < Global.NDIRS; d++) {
			CmdRoomExit e = exit_[d];
			if (e != null) sb.append('\n').append(e);
		}

		if (getPoints() != 0) {
			sb.append("\n<points value=\"").append(getPoints()).append("\"/>");
		}

		int len = countHints();
		for (int i = 0; i < len; i++) {
			sb.append(getHint(i));
		}
	}
}

package mdh.aiee;

/**
 * Exit from a room in a direction, optionally visible and leading to a
 * given room. Evaluating it runs its child commands.
 */
public class CmdRoomExit extends Command {
	/**
	 * An index into Global.DIR_ABBV, so it must lie within that array for toString2.
	 */
	private int dir_;
	private boolean visible_;
	private String room_;
	public CmdRoomExit(int dir, boolean vis, String room) {
		super("exit");
		dir_ = dir;
		visible_ = vis;
		room_ = room;
	}
	protected int eval(Adventure adv) {
		// Runs the child commands and returns their result.
		return evalCommands(adv);
	}
	public int getDir() { return dir_; }
	public String getRoom() { return room_; }
	public boolean getVisible() { return visible_; }
	protected void toString2(StringBuffer sb) {
		sb.append(" dir=\"").append(Global.DIR_ABBV[dir_]).append('"');
		if (visible_) sb.append(" visible=\"true\"");
		if (room_ != null)
			sb.append(" room=\"").append(room_).append('"');
		sb.append('>');
	}
}

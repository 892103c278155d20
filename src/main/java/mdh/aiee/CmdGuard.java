package mdh.aiee;

/**
 * Prevent a player from going a certain direction.
 */
public class CmdGuard extends Command {
	private String dir_;
	public CmdGuard(String dir) {
		super("guard");
		dir_ = dir;
	}
	/**
	 * The direction stays as the given text, unlike the numeric index in CmdRoomExit.
	 */
	public String getDir() { return dir_; }
	protected void toString2(StringBuffer sb) {
		sb.append(" dir=\"").append(dir_).append('"');
		sb.append('>');
	}
}

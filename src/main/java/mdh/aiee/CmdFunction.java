package mdh.aiee;

/**
 * Container for game functions, identified by id.  This is just a container
 * for other commands.
 */
public class CmdFunction extends Command {
	/**
	 * The id the function is found by. It is written back as the id attribute.
	 */
	private String id_;
	
	public CmdFunction(String id) {
		super("function");
		id_ = id;
	}
	public String id() { return id_; }
	protected void toString2(StringBuffer sb) {
		sb.append(" id=\"").append(id_).append('"');
		sb.append('>');
	}
}

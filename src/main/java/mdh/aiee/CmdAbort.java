/*
 * Command whose evaluation always returns the ABORT result.
 */
package mdh.aiee;

public class CmdAbort extends Command {
    public CmdAbort() {
        super("abort");
    }

    protected int eval(Adventure adv) {
        return ABORT;
    }
}

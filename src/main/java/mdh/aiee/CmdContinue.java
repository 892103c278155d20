/*
 * Command whose evaluation always returns the CONTINUE result.
 */
package mdh.aiee;

public class CmdContinue extends Command {
    public CmdContinue() {
        super("continue");
    }

    protected int eval(Adventure adv) {
        return CONTINUE;
    }
}

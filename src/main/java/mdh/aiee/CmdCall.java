/*
 * Runs a named function: the name is expanded with adventure variables and looked up, and the
 * function's result is returned as this command's own; an unknown name throws.
 */
package mdh.aiee;

public class CmdCall extends Command {
    private String function_;

    public CmdCall(String function) {
        super("call");
        function_ = function;
    }

    protected int eval(Adventure adv) {
        String funcid = adv.replaceVars(function_);
        CmdFunction func = adv.getFunction(funcid);
        if(func == null) {
            throw new IllegalArgumentException("Unknown function '" + funcid +
                    "'");
        }
        return func.eval(adv);
    }

    protected void toString2(StringBuffer sb) {
        sb.append(" function=\"").append(function_).append('"');
        sb.append('>');
    }
}

/*
 * Ask response whose subject is stored lowercase for case-insensitive matching; a null subject
 * makes it an actor's default.
 */
package mdh.aiee;

public class CmdAsk extends Command {
    private String subject_;

    public CmdAsk(String subject) {
        super("ask");
        if(subject != null) {
            subject_ = subject.toLowerCase();
        }
    }

    public String getSubject() {
        return subject_;
    }
}

package mdh.aiee;

/**
 * A Thing that has a use command.
 */
public class Usable extends Thing {
    /**
     * Command to execute when the Thing is used.
     */
    private Command use_;


    /**
     * Creates a new Usable with the specified id and name.
     */
    public Usable(String id, String name) {
        super(id, name);
    }


    /**
     * Gets the use command.
     */
    public Command getUse() {
        return use_;
    }


    /**
     * Sets the use command to {@code u}.
     */
    public void setUse(Command u) {
        use_ = u;
    }


    /**
     * {@inheritDoc}
     */
    protected void toString2(StringBuffer sb) {
        super.toString2(sb);
        // The use command comes after the Thing's attributes and aliases. Stuff.toString then
        // appends look and turn after it.
        if (use_ != null) {
            sb.append('\n').append(use_);
        }
    }
}

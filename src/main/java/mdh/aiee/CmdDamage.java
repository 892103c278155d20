/*
 * Applies damage to a target. The target id, amount and element are each expanded with adventure
 * variables when the command is evaluated, then checked and passed to the target's takeDamage.
 * Targets that exist but aren't entities are skipped without error.
 */
package mdh.aiee;

public class CmdDamage extends Command {
    private String target_;
    private String damage_;
    private String element_;

    public CmdDamage(String target, String damage, String element) {
        super("damage");
        target_ = target;
        damage_ = damage;
        element_ = element;
    }

    protected int eval(Adventure adv) {
        String id = adv.replaceVars(target_);
        Stuff st = adv.getStuff(id);
        if(st == null) {
            throw new IllegalArgumentException("Unknown target id '" + id +
                    "': " + this);
        }
        if(!(st instanceof Entity)) {
            // A target that isn't an Entity is not an error; the command just returns FALLTHRU.
            return FALLTHRU;
        }
        Entity target = (Entity) st;

        String s = adv.replaceVars(damage_);
        int damage;
        try {
            // Any integer is accepted, including zero and negative amounts.
            damage = Integer.parseInt(s);
        } catch(NumberFormatException e) { 
            throw new IllegalArgumentException("Invalid damage value '" + s +
                    "': " + this);
        }

        s = adv.replaceVars(element_);
        // The element must be exactly one character, and that character must appear in
        // Global.ELEM_CHARS.
        if(s.length() != 1) {
            throw new IllegalArgumentException("Damage only applies to one " +
                    "element, not '" + s + "'");
        }
        char element = s.charAt(0);
        if(Global.ELEM_CHARS.indexOf(element) < 0) {
            throw new IllegalArgumentException("Unknown element '" + s + "': " +
                    this);
        }

        if(adv.getDebug()) {
            System.err.println("    target=" + target.id() +
                    ", damage=" + damage + ", element=" + element);
        }
        target.takeDamage(damage, element);
        // Returns FALLTHRU whether or not damage was applied.
        return FALLTHRU;
    }

    protected void toString2(StringBuffer sb) {
        sb.append(" target=\"").append(target_).append('"');
        sb.append(" damage=\"").append(damage_).append('"');
        sb.append(" element=\"").append(element_).append('"');
        sb.append('>');
    }
}

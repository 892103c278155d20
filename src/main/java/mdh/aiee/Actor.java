/*
 * Models a game character on top of Entity. It holds ask responses keyed by lowercase subject plus
 * one default, a gender code, optional give, hurt and observe commands, and guard commands keyed
 * by direction. findAsk matches player text against the subjects in the order they were added
 * before falling back to the default. dieDefault takes the actor out of play and moves everything
 * it carried to its old location, sending a single message that lists the dropped items.
 */
package mdh.aiee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class Actor extends Entity {
    /**
     * The gender codes double as indexes into GENDER_NAME, so their values must stay in step with
     * that array's order.
     */
    public static final int NEUTER    = 0;
    public static final int MALE      = 1;
    public static final int FEMALE    = 2;

    public static final String[] GENDER_NAME = { "neuter", "male", "female" };

    // Initial description
    private ArrayList asks_ = new ArrayList(1);
    private CmdAsk askDefault_;

    // Runtime description
    private int gender_;
    private Command give_;
    /**
     * Created on the first setGuard call, so it stays null for actors with no guards; getGuard and
     * toString2 both check for that.
     */
    private HashMap guard_;
    private Command hurt_;
    private Command observe_;

    public Actor(String id, String name) {
        super(id, name);
    }

    /**
     * A subject-less ask becomes the single default and a second one throws. Subjects may repeat,
     * and findAsk then always picks the earlier one.
     */
    public void addAsk(CmdAsk c) {
        if(c.getSubject() != null) {
            asks_.add(c);
        } else {
            if(askDefault_ != null) {
                throw new IllegalArgumentException("Duplicate default ask in " +
                        "actor " + id() + "!");
            }
            askDefault_ = c;
        }
    }

    /**
     * Negative damage is reported as recovery, e.g. -3 gives "recovers 3 hits of damage!".
     */
    public void announceDamage(int d) {
        String s;
        if(d > 0) {
            s = Global.join(theName() + " takes ", String.valueOf(d),
                    " hits of damage!");
        } else if(d == 0) {
            s = theName() + " takes no hits of damage.";
        } else {
            s = Global.join(theName() + " recovers ", String.valueOf(-d),
                    " hits of damage!");
        }
        findLoc().broadcast(s);
    }

    public void dieDefault() {
        // The location is taken before moveto(null) so the death and drop messages still reach the
        // room the actor was in.
        Stuff loc = findLoc();
        loc.broadcast(Global.join(theName(), " dies!"));
        moveto(null);
        StringBuffer sb = null;
        // Walks contents from the last index down, so the message lists items in that reverse
        // order; for example, contents [key, lamp] are announced lamp first, then key.
        for(int i = countContents() - 1; i >= 0; i--) {
            Thing it = findContents(i);
            it.moveto(loc);
            if(sb == null) {
                sb = new StringBuffer(80);
                sb.append(theName()).append(" drops ");
            } else {
                sb.append(',').append(' ');
            }
            sb.append(it.aName());
        }
        // sb stays null when nothing was carried, so no drop message is sent.
        if(sb != null) {
            sb.append('.');
            loc.broadcast(sb.toString());
        }
    }

    public CmdAsk findAsk(String text) {
        // CmdAsk stores subjects lowercase, so lowercasing the text makes this substring match
        // case-insensitive.
        text = text.toLowerCase();
        int len = asks_.size();
        for(int i = 0; i < len; i++) {
            CmdAsk ask = (CmdAsk) asks_.get(i);
            if(text.indexOf(ask.getSubject()) >= 0) {
                return ask;
            }
        }
        return askDefault_;
    }

    public void hurt() {
        if(hurt_ != null) {
            hurt_.doEval(Adventure.getAdv(), this);
        }
    }

    // ACCESSORS ///

    public int getGender() {
        return gender_;
    }

    public Command getGive() {
        return give_;
    }

    /**
     * Returns null both when the actor has no guards at all and when none is set for dir.
     */
    public CmdGuard getGuard(String dir) {
        if(guard_ == null) {
            return null;
        }
        return (CmdGuard) guard_.get(dir);
    }

    public Command getHurt() {
        return hurt_;
    }

    public Command getObserve() {
        return observe_;
    }

    // MUTATORS ///

    public void setGender(String g) {
        // Only the single letters f, m or n are accepted; null, longer strings or capitals such as
        // "F" reach the throw.
        if(g != null && g.length() == 1) {
            switch(g.charAt(0)) {
                case 'f':
                    gender_ = FEMALE;
                    return;
                case 'm':
                    gender_ = MALE;
                    return;
                case 'n':
                    gender_ = NEUTER;
                    return;
            }
        }
        throw new IllegalArgumentException("Unknown gender '" + g + "'");
    }

    public void setGive(Command cmd) {
        give_ = cmd;
    }

    public void setGuard(String dir, CmdGuard cmd) {
        if(guard_ == null) {
            guard_ = new HashMap(3);
        }
        guard_.put(dir, cmd);
    }

    public void setHurt(Command h) {
        hurt_ = h;
    }

    public void setObserve(Command observe) {
        observe_ = observe;
    }

    // MISC ///

    protected void toString2(StringBuffer sb) {
        // Writes only the first letter of the gender name, which is the same letter setGender
        // accepts.
        sb.append(" gender=\"").append(GENDER_NAME[gender_].charAt(0)).
                append('"');

        super.toString2(sb);

        if(guard_ != null) {
            Iterator it = guard_.values().iterator();
            while(it.hasNext()) {
                sb.append('\n').append(it.next());
            }
        }

        if(give_ != null) {
            sb.append(give_);
        }
        if(hurt_ != null) {
            sb.append(hurt_);
        }
    }
}

package mdh.aiee;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Anything that might appear in an Adventure, such as Items and Players.
 */
public abstract class Stuff implements Serializable {
    /**
     * The unqualified class name of each Stuff subclass.
     */
    private static HashMap CLASSNAMES_ = new HashMap();


    /**
     * The unique id of this Stuff.
     */
    private String id_;


    /**
     * The printable name for this Stuff.
     */
    private String name_;


    /**
     * Contents of this Stuff.  Each element refers to an id for a Thing
     * in the Adventure.
     */
    private ArrayList contents_;


    /**
     * Score points for this Stuff.
     */
    private int points_;


    /**
     * true if this Stuff is lit.
     */
    private boolean light_;


    /**
     * Look commands.
     */
    private Command look_;


    /**
     * Turn commands--note that this Stuff is added to the Adventure's
     * daemons when the turn commands are set.
     */
    private Command turn_;


    /**
     * Creates a new Stuff with the specified id and name.
     */
    public Stuff(String id, String name) {
        // The id is the key other Stuff uses to find this one through Adventure.getStuff, so it
        // has to be unique and must not change once contents refer to it.
        id_   = id;
        name_ = name;
    }


    /**
     * Adds the specified Thing to the contents of this Stuff, keeping
     * the contents sorted by name.
     */
    public void addContents(Thing th) {
        // The list is created on the first add. countContents reports 0 while it is still null.
        if (contents_ == null) {
            contents_ = new ArrayList(1);
        }
        String name = th.getName();
        // This is an insertion sort by name. The new id goes before the first entry whose name
        // sorts after it, and after any equal names. For example, adding "key" to ["apple",
        // "lamp"] puts it at index 1. String.compareTo is case-sensitive, so "Zebra" sorts before
        // "apple".
        int i = 0;
        for (int len = contents_.size(); i < len; ++i) {
            Thing it = findContents(i);
            if (name.compareTo(it.getName()) < 0) {
                break;
            }
        }
        // Only the id is stored. findContents resolves it through the Adventure each time.
        contents_.add(i, th.id());
        // This sets the new location but does not remove the Thing from its old one. Thing.moveto
        // does both.
        th.setLoc(id_);
    }


    /**
     * Broadcast a message to anyone in the room.
     */
    public void broadcast(String s) {
        // The message is printed once for each Player found in the contents, and not at all if
        // there is none.
        for (int i = 0, len = countContents(); i < len; ++i) {
            Thing it = findContents(i);
            if (it instanceof Player) {
                Adventure.getAdv().println(s);
            }
        }
    }


    /**
     * Determines if the specified Thing is in the contents list or in the
     * contents list of some child that's in the contents list.
     * If anything is found this returns that Thing, otherwise it returns null.
     */
    public Thing containsThing(String findid) {
        // The search is depth-first in name order, and the first match wins.
        for (int i = 0, len = countContents(); i < len; ++i) {
            Thing th = findContents(i);
            if (th.id().equals(findid)) {
                return th;
            }
            // When this Stuff is closed, its direct contents are still matched by id but their own
            // contents are not searched.
            if (!isClosed()) {
                th = th.containsThing(findid);
                if (th != null) return th;
            }
        }
        return null;
    }


    /**
     * Returns true if we are lit or if anything in our contents is lit; we are
     * lit if {@link #light_ our light} is set, and anything in our contents
     * is lit if it is lit itself or <em>its</em> children
     * contain a lit Thing.  Contents are not checked if we are closed.
     */
    public boolean containsLight() {
        if (Adventure.getAdv().getDebug()) {
            System.err.println(id() + "[light=" + light_ + "].containsLight():");
        }

        // Our own light short-circuits the search, so contents are not visited.
        if (light_) {
            if (Adventure.getAdv().getDebug()) {
                System.err.println("    true");
            }
            return true;
        }

        // Contents of a closed Stuff never light it, however deep the lit Thing is.
        if (!isClosed()) {
            for (int i = 0, len = countContents(); i < len; ++i) {
                Thing th = findContents(i);
                if (th.containsLight()) {
                    if (Adventure.getAdv().getDebug()) {
                        System.err.println("    true: " + th);
                    }
                    return true;
                }
            }
        }

        if (Adventure.getAdv().getDebug()) {
            System.err.println("    false");
        }
        return false;
    }


    /**
     * Returns the number of Thing references in the contents list.
     */
    public int countContents() {
        return contents_ == null ? 0 : contents_.size();
    }


    /**
     * Returns true if the specified name matches name, ignoring case;
     * otherwise it returns false.
     * @param s Name to compare to this Stuff's name.  If null, this
     * always returns false.
     */
    public boolean equalsName(String s) {
        if (s == null) return false;
        return name_.equalsIgnoreCase(s);
    }


    /**
     * @param i The index of the contents item to retrieve, starting
     * from zero.
     */
    public Thing findContents(int i) {
        // The index must lie in 0..countContents()-1.
        String thid = getContents(i);
        return (Thing)Adventure.getAdv().getStuff(thid);
    }


    /**
     * @param i The index of the contents item to retrieve, starting
     * from zero.
     */
    public String getContents(int i) {
        return (String)contents_.get(i);
    }


    /**
     * @see #light_
     */
    public boolean getLight() {
        return light_;
    }


    /**
     * @see #look_
     */
    public Command getLook() {
        return look_;
    }


    /**
     * @see #name_
     */
    public String getName() {
        return name_;
    }


    /**
     * @see #points_
     */
    public int getPoints() {
        return points_;
    }


    /**
     * @see #turn_
     */
    public Command getTurn() {
        return turn_;
    }


    /**
     * @see #id_
     */
    public String id() {
        return id_;
    }


    /**
     * Returns true if this container is closed, false otherwise.
     * Always false here.
     */
    public boolean isClosed() {
        // Subclasses that can be closed override this. containsThing and containsLight depend on
        // it.
        return false;
    }


    /**
     * Lists the visible Things in the contents list, beginning with the
     * prefix {@code prefix}.  The equivalent of invoking
     * {@code listContents(prefix, false)}.
     *
     * @see #listContents(String prefix, boolean showInvisible)
     */
    public String listContents(String prefix) {
        return listContents(prefix, false);
    }


    /**
     * Lists the Things in the contents list, beginning with the
     * prefix {@code prefix}.
     *
     * @param showInvisible True to also list invisible Things.
     *
     * @return Text describing the listed Things, or null if
     * nothing is listed.
     *
     * @see #listContents(String prefix)
     */
    public String listContents(String prefix, boolean showInvisible) {
        // This stays null until the first Thing is listed, so a null result means nothing was
        // listed.
        StringBuffer sb = null;
        int len = countContents();
        // Things are filtered first so that count is the number actually listed, which the
        // separator choice below relies on.
        ArrayList contents = new ArrayList(len);
        for (int i = 0; i < len; ++i) {
            Thing th = findContents(i);
            if (showInvisible) {
                contents.add(th);
            } else if (th.getVisible()) {
                contents.add(th);
            }
        }
        int count = contents.size();
        int n = 0;
        for (int i = 0; i < count; ++i) {
            Thing th = (Thing)contents.get(i);
            if (th == null) continue;

            // For one Thing the result is "prefix a.", for two "prefix a and b.", and for three
            // "prefix a, b, and c.".
            if (++n == 1) {
                sb = new StringBuffer(80);
                sb.append(prefix);
            } else if (count == 2) {
                sb.append(" and ");
            } else if (n < count) {
                sb.append(", ");
            } else {
                sb.append(", and ");
            }

            sb.append(th.aName());
            if (th.getLight()) {
                sb.append(" (lit)");
            }

            // Check for special item states worth noting
            if (th instanceof Item) {
                Item it = (Item)th;

                if (it.getIsReady()) {
                    sb.append(" (ready)");
                }

                // Can this object be opened/closed?
                if (it.getCloseable()) {
                    // It's closeable, note its current state
                    if (it.getClosed()) {
                        sb.append(" (closed)");
                    } else {
                        sb.append(" (open)");
                    }
                }

                // Add on the items it contains
                if (it.countContents() > 0) {
                    // Only list contents if it isn't closeable or is open
                    if (!it.getCloseable() || !it.getClosed()) {
                        // The nested listing recurses with the same visibility flag and ends with
                        // its own '.', giving " (containing: a key.)".
                        String s = it.listContents(" (containing: ", showInvisible);
                        if (s != null) sb.append(s).append(')');
                    }
                }
            }
        }
        // Callers must handle null when nothing was listed.
        if (n > 0) {
            sb.append('.');
            return sb.substring(0);
        } else {
            return null;
        }
    }


    /**
     * Returns true if {@code s} is non-empty and is a prefix of the
     * name, ignoring case.
     * @param s String to compare against {@link #name_}.
     */
    public boolean matchesName(String s) {
        if (s == null) return false;

        int slen = s.length();
        if (slen == 0) return false;

        // This is a case-insensitive prefix match, so "la" matches "Lamp". An s longer than the
        // name never matches.
        if (name_.regionMatches(true, 0, s, 0, slen)) {
            return true;
        }

        return false;
    }


    /**
     * Removes the specified Thing from the contents of this Stuff.
     * @param th The Thing to remove.
     * @return True if the Thing was removed successfully, false otherwise.
     */
    public boolean removeContents(Thing th) {
        if (contents_ == null) return false;

        // This removes the first entry equal to the id. The location is cleared only if an entry
        // was found.
        boolean rc = contents_.remove(th.id());
        if (rc) th.setLoc(null);
        return rc;
    }


    /**
     * @see #light_
     */
    public void setLight(boolean li) {
        light_ = li;
    }


    /**
     * @see #look_
     */
    public void setLook(Command look) {
        look_ = look;
    }


    /**
     * @see #points_
     */
    public void setPoints(int p) {
        points_ = p;
    }


    /**
     * Sets the turn commands and adds this Stuff as a daemon of the
     * Adventure.
     */
    public void setTurn(Command t) {
        turn_ = t;
        // addDaemon is called on every set, including when t is null.
        Adventure.getAdv().addDaemon(this);
    }


    /**
     * Gets the total weight represented by the contents of this Stuff.
     * Does not include the weight of this Stuff itself.
     */
    public int weighContents() {
        int weight = 0;
        for (int i = 0, len = countContents(); i < len; ++i) {
            Thing th = findContents(i);
            // weighTotal recurses, so nested containers add up their whole subtree.
            weight += th.weighTotal();
        }
        return weight;
    }


    /**
     * Weighs this Stuff and its contents.  This is the same as the
     * value returned by {@link #weighContents}, since the weight
     * of {@code this} does not contribute to the value.
     */
    public int weighTotal() {
        // Subclasses whose own weight counts override this.
        return weighContents();
    }


    /**
     * Returns a description of this Stuff.
     */
    public final String toString() {
        // Compute the class name sans package
        Class cl = getClass();
        // The cache is shared by all instances and keyed by class. For example, "mdh.aiee.Thing"
        // is stored as "Thing".
        String classname = (String)CLASSNAMES_.get(cl);
        if (classname == null) {
            classname = cl.getName();
            int lastdot = classname.lastIndexOf('.');
            // lastIndexOf returns -1 for a class in the default package, and then the name is kept
            // whole.
            if (lastdot >= 0) {
                classname = classname.substring(lastdot+1);
            }
            CLASSNAMES_.put(cl, classname);
        }

        StringBuffer sb = new StringBuffer(256);
        sb.append('[').append(classname);
        sb.append(" id=").append(id_);
        sb.append(" name=\"").append(name_).append('"');
        if (!light_) sb.append(" dark");
        if (contents_ != null) {
            sb.append("\n contents=").append(contents_);
        }
        // Subclass fields are placed between the contents and the look and turn commands.
        toString2(sb);
        if (look_ != null) {
            sb.append('\n').append(look_);
        }
        if (turn_ != null) {
            sb.append('\n').append(turn_);
        }
        sb.append(']');
        return sb.substring(0);
    }


    /**
     * Subclasses provide this.
     */
    protected abstract void toString2(StringBuffer sb);
}

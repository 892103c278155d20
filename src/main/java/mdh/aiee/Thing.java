package mdh.aiee;

import java.util.ArrayList;

/**
 * A Thing has a location, an article and optional aliases.
 */
public abstract class Thing extends Stuff {
    /**
     * The definite article.
     */
    private static final String DEFINITE = "the ";


    /**
     * The unique ID which specifies the Stuff that contains this Thing.
     */
    private String loc_;


    /**
     * The article to list with the name, e.g. "a" or "an".
     */
    private String article_ = "";


    /**
     * true if it's possible to see this Thing, e.g. from a room or
     * a container listing.
     */
    private boolean visible_ = true;


    /**
     * Additional names that can be used to refer to this Thing.
     */
    private ArrayList alias_;


    /**
     * Creates a new mobile Thing with the specified id and name.
     */
    public Thing(String id, String name) {
        super(id, name);
    }


    /**
     * Gets the name with its article.  Returns a string like "a cross".
     */
    public String aName() {
        // setArticle stores the article with a trailing space, so no separator is added here. For
        // example, "a " + "cross" gives "a cross".
        if (article_.length() == 0) {
            return getName();
        } else {
            return new StringBuffer().append(article_)
                .append(getName())
                .toString();
        }
    }


    /**
     * Gets the definite name.  Returns a string like "the cross", or
     * just the name if there is no article.
     */
    public String theName() {
        // Any non-empty article gives "the ". An empty article gives the bare name.
        if (article_.length() == 0) {
            return getName();
        } else {
            return new StringBuffer().append(DEFINITE)
                .append(getName())
                .toString();
        }
    }


    /**
     * Adds this name as an alias.  Aliases help us refer to
     * the same object in different ways.
     */
    public void addAlias(String name) {
        if (alias_ == null) {
            alias_ = new ArrayList(1);
        }
        alias_.add(name);
    }


    /**
     * Returns true if the specified name matches name or alias.
     * @param s Name to compare to this Thing's name or one of its aliases.
     * If null, this always returns false.
     */
    public boolean equalsName(String s) {
        if (super.equalsName(s))
            return true;

        // The superclass already rejects null. This check guards the alias loop.
        if (s == null || alias_ == null)
            return false;

        for (int i = 0, len = alias_.size(); i < len; ++i) {
            String name = (String)alias_.get(i);
            if (name.equalsIgnoreCase(s)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Returns true if {@code s} is non-empty and is a prefix of the
     * name or of an alias, ignoring case.
     */
    public boolean matchesName(String s) {
        if (super.matchesName(s))
            return true;

        if (s == null || alias_ == null)
            return false;

        // An empty s is rejected before any alias is compared.
        for (int slen, len = alias_.size(), i = 0; i < len; ++i) {
            String name = (String)alias_.get(i);
            slen = s.length();
            if (slen == 0) return false;

            // This is a case-insensitive prefix match against each alias in insertion order.
            if (name.regionMatches(true, 0, s, 0, slen)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Finds the Stuff whose id is {@link #loc_}.
     */
    public Stuff findLoc() {
        return Adventure.getAdv().getStuff(loc_);
    }


    /**
     * @see #article_
     */
    public String getArticle() {
        return article_;
    }


    /**
     * Gets the prefix that's required to make this a definite name:
     * "the " if there is an article, otherwise an empty string.
     */
    public String getDefinite() {
        return article_.length() == 0 ? "" : DEFINITE;
    }


    /**
     * Determines whether this Thing should be listed with its container.
     * @return True if it should be listed, otherwise false.
     */
    public boolean getVisible() {
        return visible_;
    }


    /**
     * @see #loc_
     */
    public String loc() {
        return loc_;
    }


    /**
     * Sets the location of this Thing.  Removes it from its old location,
     * if any, and adds it to the new location.  If the {@code dest}
     * {@link Stuff} is null, the Thing is removed from its old location.
     */
    public void moveto(Stuff dest) {
        // The Thing is removed from the old location first so it is never listed in two places.
        // Removal also clears loc_, so with a null dest the Thing ends with no location.
        if (loc_ != null)
            findLoc().removeContents(this);
        if (dest != null)
            dest.addContents(this);
    }


    /**
     * @see #article_
     */
    public void setArticle(String s) {
        if (s == null) {
            this.article_ = "";
        } else {
            // The trailing space lets aName join article and name directly. A null argument clears
            // the article.
            this.article_ = new StringBuffer().append(s).append(' ').toString();
        }
    }


    /*
     * @see #loc_
     */
    public void setLoc(String l) {
        loc_ = l;
    }


    /**
     * Sets whether this Thing is visible.  If false, this Thing will not
     * be listed in the contents list of a Room or container.
     */
    public void setVisible(boolean v) {
        visible_ = v;
    }


    protected void toString2(StringBuffer sb) {
        // A Thing with no location prints loc="null".
        sb.append(" loc=\"").append(loc_).append('"');
        if (article_.length() > 0) {
            sb.append(" article=\"").append(article_).append('"');
        }
        // This closes the attribute part. Aliases and the invisible flag follow on their own
        // lines.
        sb.append('>');
        if (alias_ != null) {
            for (int i = 0, len = alias_.size(); i < len; ++i) {
                sb.append("\n<alias name=\"").append(alias_.get(i)).append("\"/>");
            }
        }
        if (!visible_) {
            sb.append("\n<invisible/>");
        }
    }
}

/**
 * Holds an integer position plus moving and visible flags; both flags start false and the
 * coordinates start at zero.
 */
public final class Cursor {

    //~ Instance fields --------------------------------------------------------

    public int     x;
    public int     y;
    public boolean moving;
    public boolean visible;

    //~ Constructors -----------------------------------------------------------

    public Cursor()
    {
        moving = false;
        visible = false;
    }
}

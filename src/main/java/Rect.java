/**
 * Edge coordinates of a rectangle as four public ints.
 */
public final class Rect {

    //~ Instance fields --------------------------------------------------------

    public int left;
    public int top;
    public int right;
    public int bottom;
}

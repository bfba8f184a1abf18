/**
 * Plain width and height pair with public mutable fields.
 */
public final class Dimension {

    //~ Instance fields --------------------------------------------------------

    public int width;
    public int height;
}

/**
 * Holds row, column and layer indices plus solid and active flags.
 */
public final class Tile {

    //~ Instance fields --------------------------------------------------------

    public int row;
    public int col;
    public int layer;
    public boolean solid;
    public boolean active;
}

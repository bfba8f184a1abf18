/**
 * One unit: its position, hit points starting at 100, facing side (3 right, 4 left), weapon
 * choices, fuse, strength and per-turn walk state.
 */
public final class Unit {

    //~ Instance fields --------------------------------------------------------

    public int     x;
    public int     y;
    public int     hp = 100;
    public int     side;
    public int     weapon;
    public int     power = 3;
    public int     strength = 30;
    public int     option = -1;
    public int     moveCount;
    public boolean pending;
}

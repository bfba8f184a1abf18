/**
 * Holds a shot's weapon, launch angle, ticks flown, exact position and velocity, and the pixel
 * position truncated from them.
 */
public final class Shot {

    //~ Instance fields --------------------------------------------------------

    public int    weapon;
    public int    angle;
    public int    range;
    public int    posX;
    public int    posY;
    public double x;
    public double y;
    public double velX;
    public double velY;
}

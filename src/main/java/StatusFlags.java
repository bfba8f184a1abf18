/**
 * Public status record: five int counters and four boolean flags, all zero or false on
 * construction.
 */
public final class StatusFlags {

    //~ Instance fields --------------------------------------------------------

    public int mode;
    public int level;
    public int lives;
    public int score;
    public int timer;
    public boolean paused;
    public boolean muted;
    public boolean dirty;
    public boolean finished;
}

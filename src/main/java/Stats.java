/**
 * Counters and an enabled flag, public and zero or false by default.
 */
public final class Stats {

    //~ Instance fields --------------------------------------------------------

    public int count;
    public int active;
    public int total;
    public boolean enabled;
}

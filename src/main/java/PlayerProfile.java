/**
 * Mutable player record: an empty name, three score slots and integer counters, all public and
 * starting at zero.
 */
public final class PlayerProfile {

    //~ Instance fields --------------------------------------------------------

    public String name = new String();
    public int[] scores = new int[3];
    public int level;
    public int lives;
    public int coins;
    public int stage;
    public int timer;
    public int bonus;
    public int highScore;
}

/**
 * Holds storage for a table-driven random source: a 55-entry seed table, a 55-entry buffer and an
 * index, all zero on construction; no numbers are produced here.
 */
public final class RandomGenerator {

    //~ Instance fields --------------------------------------------------------

    public int[]         seedTable;
    public int           index;
    public int[]         buffer;
    private final static int SEED_SIZE = 55;
    private final static int BUFFER_SIZE = 55;

    //~ Constructors -----------------------------------------------------------

    public RandomGenerator()
    {
        seedTable = new int[SEED_SIZE];
        buffer = new int[BUFFER_SIZE];
    }
}

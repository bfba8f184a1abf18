/**
 * Wraps a fixed twenty-int array, zero-filled on construction, which callers use directly through
 * values.
 */
public final class IntBuffer {

    //~ Instance fields --------------------------------------------------------

    public int[] values; // buffer
    private final static int SIZE = 20;

    //~ Constructors -----------------------------------------------------------

    public IntBuffer()
    {
        values = new int[SIZE];
    }
}

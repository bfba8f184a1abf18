/**
 * Runs one unit move off the calling thread: moveUnit for the current unit with argument 0, then
 * clears unitMoving and counts the move. currentUnit is read again after moveUnit returns, so the
 * count goes to whichever unit is current at that point.
 */
public final class UpdateThread extends Thread {

    //~ Instance fields --------------------------------------------------------

    public GameCanvas game;

    //~ Constructors -----------------------------------------------------------

    public UpdateThread(final GameCanvas game)
    {
        this.game = game;
    }

    //~ Methods ----------------------------------------------------------------

    public final void run()
    {
        game.moveUnit(GameCanvas.currentUnit, 0);
        GameCanvas.unitMoving = false;
        GameCanvas.units[GameCanvas.currentUnit].moveCount++;
    }
}

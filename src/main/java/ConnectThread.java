/*
 * Opens a socket stream connection on its own thread and stores it in the shared
 * GameCanvas.connection. A session starts only when openStreams reports success, and any exception
 * from opening or starting calls connectionFailed.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class ConnectThread extends Thread {

    //~ Instance fields --------------------------------------------------------

    public GameCanvas game;
    public String url = "socket://203.0.113.10:5600";

    //~ Constructors -----------------------------------------------------------

    public ConnectThread(final GameCanvas game)
    {
        this.game = game;
    }

    //~ Methods ----------------------------------------------------------------

    public final void run()
    {
        try
        {
            GameCanvas.connection = (StreamConnection) Connector.open(url);
            if (game.openStreams())
            {
                game.startSession();
            }
        }
        catch (final Exception e)
        {
            GameCanvas.connectionFailed();
        }
    }
}

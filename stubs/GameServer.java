/*
 * Stand-in for the game's server, for local network matches only: it listens on 127.0.0.1 (port
 * from the first argument, 5600 by default), pairs two clients, sends each its team (0, 1) and one
 * random seed as ints, then relays each one's bytes to the other. Run it with
 * `java stubs/GameServer.java [port]`.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;

public class GameServer {

    public static void main(final String[] args) throws IOException
    {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 5600;
        final ServerSocket server = new ServerSocket(port, 2, InetAddress.getByName("127.0.0.1"));
        System.out.println("Game server stand-in on 127.0.0.1:" + port);
        while (true)
        {
            final Socket[] pair = { server.accept(), server.accept() };
            final int seed = new Random().nextInt();
            for (int team = 0; team < 2; team++)
            {
                final DataOutputStream out = new DataOutputStream(pair[team].getOutputStream());
                out.writeInt(team);
                out.writeInt(seed);
                out.flush();
            }
            relay(pair[0], pair[1]);
            relay(pair[1], pair[0]);
        }
    }

    /**
     * Copies what one client sends to the other until either goes away, then closes both.
     */
    static void relay(final Socket from, final Socket to)
    {
        new Thread()
        {
            public void run()
            {
                try
                {
                    final byte[] buffer = new byte[256];
                    for (int n; (n = from.getInputStream().read(buffer)) > 0;)
                    {
                        to.getOutputStream().write(buffer, 0, n);
                    }
                }
                catch (final IOException e)
                {
                }
                try
                {
                    from.close();
                    to.close();
                }
                catch (final IOException e)
                {
                }
            }
        }.start();
    }
}

/*
 * Runs a turn-based artillery battle on one MIDP canvas: four units on generated ground, split
 * into teams by index parity, and each living unit shoots in turn. A loop thread calls tick and
 * repaints about every 100 ms. tick flies the shot, times out turns and starts the computer's
 * thinking, while keys drive the local unit through walk, fire and skipTurn. In a network match
 * those methods also send the local team's actions, and startSession replays the peer's actions
 * through the same methods. Most state is static and shared by the loop, walk, AI and network
 * threads, and gameState selects which input and drawing apply.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;

import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The whole game on one canvas. gameState: 0 title, 1 a unit's turn, 66 shot in flight, 2 battle
 * over, 3 connecting, 4 connection failed.
 */
public final class GameCanvas extends Canvas implements Runnable {

    //~ Static fields/initializers ---------------------------------------------

    /**
     * Blast radius and damage per weapon: 0 shell, 1 timed shell, 4..7 items (2 and 3 unused).
     */
    public final static int[] BLAST = { 12, 12, 0, 0, 12, 14, 24, 28 };
    /**
     * Indexed like BLAST; explode takes at most the unit's remaining hp, so a shell on a unit with
     * 20 hp takes 20, not 30.
     */
    public final static int[] DAMAGE = { 30, 30, 0, 0, 50, 60, 35, 40 };
    /**
     * Hit radius of a unit and the margin onField keeps from each screen edge, though units are
     * drawn as 8-pixel squares.
     */
    public final static int UNIT_SIZE = 5;
    /**
     * Ticks per turn; the status line shows them divided by 10, so a turn starts at 30.
     */
    public final static int TURN_TIME = 300;
    /**
     * Turns strength into pixels per tick: the default strength 30 launches at 5.1 pixels per
     * tick.
     */
    public final static double SPEED = 0.17;
    /**
     * Added to velY each tick; y grows downward, so it bends the shot back toward the ground.
     */
    public final static double GRAVITY = 0.4;

    public static int screenWidth;
    public static int screenHeight;
    /**
     * Ground row per screen column, rebuilt by newBattle; units stand 4 pixels above it, and a
     * shot in mode 0 stops on reaching it.
     */
    public static int[] ground;
    /**
     * Units 0 and 2 form team 0, units 1 and 3 form team 1; index mod 2 is a unit's team
     * everywhere here.
     */
    public static Unit[] units = new Unit[4];
    public static Shot shot = new Shot();
    /**
     * Item stock per team, indexed by weapon number; only 4 to 7 are counted, and shells 0 and 1
     * are not.
     */
    public static IntBuffer[] inventories = new IntBuffer[2];
    /**
     * Index of the unit whose turn it is; shot physics, hit tests and send all read it.
     */
    public static int currentUnit;
    public static int gameState;
    /**
     * Counts down once per tick while a turn is on; at zero the local side's turn is passed.
     */
    public static int timeCounter;
    /**
     * Set by walk before its thread starts; while it is true, keys, the computer's start and
     * replayed network messages all wait.
     */
    public static boolean unitMoving;
    public static RandomGenerator random = new RandomGenerator();
    public static StatusFlags status = new StatusFlags();
    public static PlayerProfile profile = new PlayerProfile();
    /**
     * Team the local player controls: 0 against the computer, the server's choice in a network
     * match.
     */
    public static int myTeam;
    public static StreamConnection connection;

    public static int aiStartTime;
    public static int aiTimeLimit = 50;
    public static int aiPhase;
    public static int aiMode = 1;
    public static int leftSideOpen;
    /**
     * Counts of living enemies left and right of the current unit, set by prepareAi; an enemy in
     * the same column counts as right.
     */
    public static int rightSideOpen;
    /**
     * Set together with the angle and option by simulateShot only while this is 0, so 0 means no
     * fallback shot has been recorded yet.
     */
    public static int fallbackStrength;
    public static int fallbackAngle;
    public static int fallbackOption;

    //~ Instance fields --------------------------------------------------------

    public MIDlet midlet;
    /**
     * run keeps going only while this refers to its own thread, so setting it to null or to a new
     * thread ends the old loop.
     */
    public Thread loop;
    public Timer timer = new Timer();
    public SoundPlayer sound = SoundPlayer.create();
    public RecordStoreHelper store = new RecordStoreHelper("profile", 1);
    /**
     * Streams over connection, opened by openStreams; startSession reads in and send writes out.
     */
    public DataInputStream in;
    public DataOutputStream out;

    //~ Constructors -----------------------------------------------------------

    public GameCanvas(final MIDlet midlet)
    {
        this.midlet = midlet;
        screenWidth = getWidth();
        screenHeight = getHeight();
        loadProfile();
        showTitle();
    }

    //~ Methods ----------------------------------------------------------------

    public void showNotify()
    {
        // One loop at most: a new one starts only after hideNotify let the old one go.
        if (loop == null)
        {
            loop = new Thread(this);
            loop.start();
        }
        timer.schedule(new RefreshTask(this), 100);
    }

    public void hideNotify()
    {
        // run ends after its current tick and sleep; the next showNotify then starts a fresh
        // thread.
        loop = null;
    }

    public void run()
    {
        final Thread me = Thread.currentThread();
        // Comparing with the current thread ends an old loop even if a newer one started before it
        // woke.
        while (loop == me)
        {
            tick();
            repaint();
            try
            {
                Thread.sleep(100);
            }
            catch (final InterruptedException e)
            {
            }
        }
    }

    /**
     * One tick of the game loop: moves the shot in flight, counts the turn's time down and starts
     * the computer's thinking on its units' turns.
     */
    public synchronized void tick()
    {
        // While a shot flies nothing else happens: it moves one step per tick and explodes on the
        // tick stepShot stops it.
        if (gameState == 66)
        {
            if (!stepShot(0)) explode();
        }
        else if (gameState == 1 && --timeCounter <= 0 && (status.mode == 0 || currentUnit % 2 == myTeam))
        {
            // Only the local side times out: every turn against the computer, but only its own
            // team's turns in a network match, where the peer's timeout arrives as message 3. The
            // timeout is sent first, then skipTurn(0) passes the turn.
            send(new int[] { 3 });
            skipTurn(0);
        }
        else if (gameState == 1 && status.mode == 0 && currentUnit % 2 != myTeam && units[currentUnit].pending
                && !unitMoving)
        {
            // Cleared first so later ticks do not start a second AiThread for the same turn;
            // tryMove sets it again.
            units[currentUnit].pending = false;
            new AiThread(this).start();
        }
    }

    public void repaintArea(final int x, final int y, final int w, final int h)
    {
        repaint(x, y, w, h);
    }

    public void showTitle()
    {
        gameState = 0;
        sound.play(0, -1);
    }

    public void newBattle(final int seed)
    {
        // The table is filled from seed alone, so two peers given the same seed build the same
        // ground and make the same later draws.
        random.index = 0;
        for (int i = 0; i < 55; i++)
        {
            random.seedTable[i] = seed * (i + 1) * 1103515245 + 12345 * i;
        }
        ground = new int[screenWidth];
        // The first segment starts three quarters down the screen; each later one starts where the
        // last ended.
        int from = screenHeight * 3 / 4;
        for (int x = 0; x < screenWidth; x += 32)
        {
            // nextRandom returns 0 to height / 3 - 1, so each segment ends between half the height
            // and five sixths of it.
            final int to = screenHeight / 2 + nextRandom(screenHeight / 3);
            for (int i = 0; i < 32 && x + i < screenWidth; i++)
            {
                // Half a cosine wave eases from from to to: i 0 gives from and i 16 the midpoint,
                // so segments join without a step.
                ground[x + i] = from + (int) ((to - from) * (1 - Math.cos(Math.PI * i / 32)) / 2);
            }
            from = to;
        }
        for (int i = 0; i < 4; i++)
        {
            final Unit u = units[i] = new Unit();
            // Team 0 stands at 1 and 3 tenths of the width, team 1 at 9 and 7 tenths, with each
            // side's outer unit first.
            u.x = screenWidth * (i % 2 == 0 ? 1 + i : 10 - i) / 10;
            // Rests the 8-pixel square's bottom edge on the ground.
            u.y = ground[u.x] - 4;
            // Side 3 faces right for team 0, and side 4 faces left for team 1.
            u.side = 3 + i % 2;
        }
        for (int t = 0; t < 2; t++)
        {
            inventories[t] = new IntBuffer();
            for (int w = 4; w < 8; w++) inventories[t].values[w] = 1;
        }
        status.score = 0;
        // nextTurn steps forward before checking, so starting at 3 gives the first turn to unit 0.
        currentUnit = 3;
        nextTurn();
        sound.play(1, -1);
    }

    /**
     * A lagged Fibonacci generator over the 55 entries of the seed table.
     */
    public static synchronized int nextRandom(final int n)
    {
        final int i = random.index;
        // Each draw adds the entry 31 places ahead into the current one and then moves on,
        // wrapping at 55.
        random.seedTable[i] += random.seedTable[(i + 31) % 55];
        random.index = (i + 1) % 55;
        // The unsigned shift drops the sign, so for positive n the result lies in 0 to n - 1; n of
        // 0 makes % throw ArithmeticException.
        return (random.seedTable[i] >>> 1) % n;
    }

    public static int living(final int team)
    {
        int n = 0;
        for (int i = team; i < 4; i += 2)
        {
            if (units[i].hp > 0) n++;
        }
        return n;
    }

    public static boolean near(final Unit u, final int x, final int y, final int r)
    {
        // Compares squared distances to avoid a square root; dead units are never near anything,
        // so they take no damage and stop no shot.
        return u.hp > 0 && (u.x - x) * (u.x - x) + (u.y - y) * (u.y - y) <= r * r;
    }

    /**
     * Ends the battle when a team has no living unit, else gives the turn to the next living unit.
     */
    public synchronized void nextTurn()
    {
        // Checked before choosing a unit, so the battle ends at the turn change after the last
        // unit of a team falls.
        if (living(0) == 0 || living(1) == 0)
        {
            gameState = 2;
            if (status.mode == 0)
            {
                // The score is the damage team 0 dealt to team 1, plus 100 if team 0 still lives:
                // 10 damage and a win give 110.
                final int score = status.score + (living(0) > 0 ? 100 : 0);
                // The last three scores shift down, newest first, and the oldest is dropped.
                profile.scores[2] = profile.scores[1];
                profile.scores[1] = profile.scores[0];
                profile.scores[0] = score;
                if (score > profile.highScore) profile.highScore = score;
                saveProfile();
            }
            return;
        }
        do
        {
            // Skips dead units; each team has a living unit here, so the loop ends.
            currentUnit = (currentUnit + 1) % 4;
        }
        while (units[currentUnit].hp <= 0);

        final Unit u = units[currentUnit];
        // An item the team has run out of reverts to shell 0.
        if (u.weapon >= 4 && inventories[currentUnit % 2].values[u.weapon] <= 0) u.weapon = 0;
        u.moveCount = 0;
        u.pending = true;
        shot.weapon = u.weapon;
        // Each turn starts at 45 degrees facing right or 135 facing left, whatever angle was used
        // before.
        shot.angle = u.side == 3 ? 45 : 135;
        timeCounter = TURN_TIME;
        gameState = 1;
    }

    /**
     * Ends the turn when the current unit has walked n or more times in it.
     */
    public boolean skipTurn(final int n)
    {
        // moveCount counts this turn's walks and is reset by nextTurn; with n 0 the turn passes
        // whenever moveCount is not negative.
        if (units[currentUnit].moveCount < n) return false;
        nextTurn();
        return true;
    }

    public void walk()
    {
        // Message 1 carries the side, so the peer turns the same way before its copy of the unit
        // walks.
        send(new int[] { 1, units[currentUnit].side });
        // Set before the thread starts, so the next tick or key press already sees the walk.
        unitMoving = true;
        new UpdateThread(this).start();
    }

    /**
     * Walks unit n ten pixels along the ground, one at a time; dir 0 is its facing side, else the
     * side itself.
     */
    public void moveUnit(final int n, final int dir)
    {
        final Unit u = units[n];
        // dir 3 steps right (+1) and any other non-zero dir steps left; dir 0 uses the unit's own
        // side.
        final int step = (dir == 0 ? u.side : dir) == 3 ? 1 : -1;
        // Stops early at the field's edge, so a walk may cover fewer than 10 pixels.
        for (int i = 0; i < 10 && onField(u.x + step); i++)
        {
            u.x += step;
            u.y = ground[u.x] - 4;
            repaint();
            try
            {
                Thread.sleep(30);
            }
            catch (final InterruptedException e)
            {
            }
        }
    }

    /**
     * Whether a unit may stand at column x: its whole body inside the field.
     */
    public static boolean onField(final int x)
    {
        // On a 176-pixel screen a unit may stand from column 5 to column 170.
        return x >= UNIT_SIZE && x < screenWidth - UNIT_SIZE;
    }

    public boolean tryMove()
    {
        final Unit u = units[currentUnit];
        // Refuses the walk only when its very first step would leave the field.
        if (!onField(u.x + (u.side == 3 ? 1 : -1))) return false;
        // pending lets tick start the computer's thinking again once the walk has ended.
        u.pending = true;
        walk();
        return true;
    }

    public void fire(final boolean useOption)
    {
        final Unit u = units[currentUnit];
        // option replaces the weapon only when it is requested and set; -1 means none.
        if (useOption && u.option >= 0) shot.weapon = u.weapon = u.option;
        // Message 2 holds angle, strength, weapon and fuse in the order startSession reads them
        // back.
        send(new int[] { 2, shot.angle, u.strength, shot.weapon, u.power });
        // Takes the item from the firing unit's team; shells are not counted.
        if (shot.weapon >= 4) inventories[currentUnit % 2].values[shot.weapon]--;
        startShot(shot.angle, u.strength);
        gameState = 66;
        sound.play(2, 1);
    }

    public static void startShot(final int angle, final int strength)
    {
        final double a = Math.toRadians(angle);
        shot.x = units[currentUnit].x;
        shot.y = units[currentUnit].y - UNIT_SIZE;
        // Angle 45 and strength 30 give a velX of about 3.61 and a velY of about -3.61; a negative
        // velY is upward.
        shot.velX = strength * SPEED * Math.cos(a);
        shot.velY = -strength * SPEED * Math.sin(a);
        shot.range = 0;
    }

    /**
     * Moves the shot one tick; false once it stopped at the field's edge, its fuse, the ground
     * (mode 0 only) or a unit other than the one that fired it.
     */
    public static boolean stepShot(final int mode)
    {
        // Counted before the checks so the fuse test sees this tick.
        shot.range++;
        shot.x += shot.velX;
        shot.y += shot.velY;
        // Velocity changes after the move, so the first step uses the launch velocity.
        shot.velY += GRAVITY;
        shot.posX = (int) shot.x;
        shot.posY = (int) shot.y;
        // There is no check above the screen, so a shot may leave the top and come back down.
        if (shot.posX < 0 || shot.posX >= screenWidth || shot.posY >= screenHeight) return false;
        // The timed shell bursts after fuse times 10 ticks, so fuse 1 bursts after 10.
        if (shot.weapon == 1 && shot.range >= units[currentUnit].power * 10) return false;
        // Mode 1 flies through the ground and stops only at the screen's sides or bottom, on its
        // fuse, or at a unit.
        if (mode == 0 && shot.posY >= ground[shot.posX]) return false;
        for (int i = 0; i < 4; i++)
        {
            // The firing unit is skipped so the shot can leave it, but a teammate still stops it.
            if (i != currentUnit && near(units[i], shot.posX, shot.posY, UNIT_SIZE)) return false;
        }
        return true;
    }

    public void explode()
    {
        final int w = shot.weapon;
        for (int i = 0; i < 4; i++)
        {
            final Unit u = units[i];
            // Every living unit in the blast is hit, the firing team's own included.
            if (near(u, shot.posX, shot.posY, BLAST[w]))
            {
                final int d = Math.min(DAMAGE[w], u.hp);
                u.hp -= d;
                // Only damage dealt on team 0's turns to team 1 units counts toward the score.
                if (currentUnit % 2 == 0 && i % 2 == 1) status.score += d;
            }
        }
        sound.play(3, 1);
        // Damage lands before nextTurn, so its check sees units just killed.
        nextTurn();
    }

    /**
     * An enemy of the current unit within the unit's size, or the weapon's blast, of the shot.
     */
    public static boolean checkHit(final boolean blast)
    {
        // Starts at the enemy team's first index, 1 - team.
        for (int i = 1 - currentUnit % 2; i < 4; i += 2)
        {
            if (near(units[i], shot.posX, shot.posY, blast ? BLAST[shot.weapon] : UNIT_SIZE)) return true;
        }
        return false;
    }

    public void prepareAi()
    {
        final Unit u = units[currentUnit];
        int nearest = Integer.MAX_VALUE;
        leftSideOpen = 0;
        rightSideOpen = 0;
        for (int i = 1 - currentUnit % 2; i < 4; i += 2)
        {
            final Unit e = units[i];
            if (e.hp <= 0) continue;
            // Also turns the unit to face its nearest living enemy; on equal distance the first
            // one found wins.
            if (e.x < u.x) leftSideOpen++;
            else rightSideOpen++;
            if (Math.abs(e.x - u.x) < nearest)
            {
                nearest = Math.abs(e.x - u.x);
                u.side = e.x < u.x ? 4 : 3;
            }
        }
        // Clears the option and selects the timed shell before any simulated shot.
        u.option = -1;
        shot.weapon = 1;
    }

    /**
     * Flies the current unit's shot without drawing; mode 1 passes through the ground. In mode 0
     * the first miss whose blast reaches an enemy is kept as the fallback.
     */
    public boolean simulateShot(final int angle, final int strength, final int mode, final int side)
    {
        // The unit's side is really changed, not only for this flight.
        units[currentUnit].side = side;
        startShot(angle, strength);
        // Flies the whole path at once, applying stepShot's stop rules in the given mode.
        while (stepShot(mode))
        {
        }
        final boolean hit = checkHit(false);
        // Only a miss in ground mode can become the fallback, and only while none has been
        // recorded.
        if (mode == 0 && !hit && fallbackStrength == 0 && checkHit(true))
        {
            fallbackStrength = strength;
            fallbackAngle = angle;
            fallbackOption = shot.weapon;
        }
        return hit;
    }

    /**
     * Living units of the current unit's own team within the biggest blast plus r of x, y.
     */
    public int countNearby(final int x, final int y, final int r)
    {
        int n = 0;
        for (int i = currentUnit % 2; i < 4; i += 2)
        {
            // BLAST[7] is the largest blast, 28; the current unit itself counts when in range.
            if (near(units[i], x, y, BLAST[7] + r)) n++;
        }
        return n;
    }

    public void keyPressed(final int keyCode)
    {
        if (gameState == 0 && keyCode == KEY_NUM1)
        {
            status.mode = 0;
            myTeam = 0;
            newBattle((int) System.currentTimeMillis());
        }
        else if (gameState == 0 && keyCode == KEY_NUM2)
        {
            status.mode = 1;
            // The connecting screen shows while ConnectThread works; the Server-URL application
            // property, when set, replaces its url.
            gameState = 3;
            final ConnectThread c = new ConnectThread(this);
            final String url = midlet.getAppProperty("Server-URL");
            if (url != null) c.url = url;
            c.start();
        }
        else if (gameState == 2 || gameState == 4)
        {
            // Any key on the result or failure screen returns to the title and closes the link; a
            // failed close, including having no connection after a game against the computer, is
            // ignored.
            showTitle();
            try
            {
                connection.close();
            }
            catch (final Exception e)
            {
            }
        }
        else if (gameState == 1 && !unitMoving && currentUnit % 2 == myTeam)
        {
            // Keys act only on the local team's turn and never during a walk.
            humanKey(keyCode, getGameAction(keyCode), units[currentUnit]);
        }
    }

    public void humanKey(final int keyCode, final int action, final Unit u)
    {
        if (keyCode == KEY_NUM1 || keyCode == KEY_NUM3)
        {
            // MIDP number key codes are consecutive, so key 1 takes 2 and key 3 adds 2, kept
            // within 2 to 56: 30 becomes 28 or 32.
            u.strength = Math.max(2, Math.min(56, u.strength + (keyCode - KEY_NUM2) * 2));
        }
        else if (keyCode == KEY_NUM7 || keyCode == KEY_NUM9)
        {
            // Key 7 lowers the fuse by 1 and key 9 raises it by 1, kept within 1 to 9.
            u.power = Math.max(1, Math.min(9, u.power + keyCode - KEY_NUM8));
        }
        else if (keyCode == KEY_NUM0)
        {
            int w = shot.weapon;
            do
            {
                // Cycles 0, 1, then 4 to 7 and back, skipping 2, 3 and empty items; 0 and 1 always
                // qualify, so the loop ends. From 0, two presses give 1 and then 4.
                w = (w + 1) % 8;
            }
            while (w == 2 || w == 3 || (w >= 4 && inventories[currentUnit % 2].values[w] <= 0));
            shot.weapon = u.weapon = w;
        }
        else if (action == LEFT || action == RIGHT)
        {
            final int side = action == LEFT ? 4 : 3;
            // Turning around mirrors the angle, 45 to 135, so the aim keeps its elevation.
            if (side != u.side) shot.angle = 180 - shot.angle;
            u.side = side;
            // A left or right key always walks as well, even when the unit only turns.
            walk();
        }
        else if (action == UP || action == DOWN)
        {
            // Up raises the barrel toward 90 degrees whichever way the unit faces: 45 becomes 50,
            // and 135 becomes 130.
            final int a = shot.angle + ((action == UP) == (u.side == 3) ? 5 : -5);
            // Each side keeps its own half: 5 to 85 facing right, 95 to 175 facing left.
            shot.angle = u.side == 3 ? Math.max(5, Math.min(85, a)) : Math.max(95, Math.min(175, a));
        }
        else if (action == FIRE)
        {
            fire(false);
        }
    }

    public void paint(final Graphics g)
    {
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        if (gameState == 0)
        {
            g.drawString("portriss2", screenWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);
            g.drawString("1: against the computer", 4, 50, Graphics.TOP | Graphics.LEFT);
            g.drawString("2: network match", 4, 70, Graphics.TOP | Graphics.LEFT);
            g.drawString("High score: " + profile.highScore, 4, 110, Graphics.TOP | Graphics.LEFT);
            g.drawString("Last: " + profile.scores[0] + " " + profile.scores[1] + " " + profile.scores[2], 4,
                    130, Graphics.TOP | Graphics.LEFT);
            return;
        }
        if (gameState == 3 || gameState == 4)
        {
            g.drawString(gameState == 3 ? "Connecting..." : "Connection failed", 4, 70,
                    Graphics.TOP | Graphics.LEFT);
            return;
        }
        g.setColor(0x228822);
        for (int x = 0; x < screenWidth; x++)
        {
            g.drawLine(x, ground[x], x, screenHeight);
        }
        for (int i = 0; i < 4; i++)
        {
            final Unit u = units[i];
            if (u.hp <= 0) continue;
            g.setColor(i % 2 == 0 ? 0x0000ff : 0xff0000);
            g.fillRect(u.x - 4, u.y - 4, 8, 8);
            g.drawString("" + u.hp, u.x, u.y - 5, Graphics.BOTTOM | Graphics.HCENTER);
        }
        final Unit u = units[currentUnit];
        g.setColor(0);
        if (gameState == 66)
        {
            g.fillRect(shot.posX - 1, shot.posY - 1, 3, 3);
        }
        else if (gameState == 1)
        {
            final double a = Math.toRadians(shot.angle);
            // The aim line grows with strength: strength 30 draws 23 pixels.
            final int length = 8 + u.strength / 2;
            g.drawLine(u.x, u.y, u.x + (int) (Math.cos(a) * length), u.y - (int) (Math.sin(a) * length));
        }
        g.drawString("Unit " + currentUnit + " angle " + shot.angle + " strength " + u.strength, 0, 0,
                Graphics.TOP | Graphics.LEFT);
        g.drawString("weapon " + shot.weapon + " fuse " + u.power + " time " + Math.max(0, timeCounter / 10), 0,
                12, Graphics.TOP | Graphics.LEFT);
        if (gameState == 2)
        {
            g.drawString(living(myTeam) > 0 ? "You win" : status.mode == 0 ? "Computer wins" : "You lose",
                    screenWidth / 2, 40, Graphics.TOP | Graphics.HCENTER);
        }
    }

    //~ Network ----------------------------------------------------------------

    public boolean openStreams()
    {
        try
        {
            in = connection.openDataInputStream();
            out = connection.openDataOutputStream();
            return true;
        }
        catch (final IOException e)
        {
            connectionFailed();
            return false;
        }
    }

    /**
     * Reads the team and seed from the server, starts the battle, then plays the peer's walks (1,
     * side), shots (2, angle, strength, weapon, fuse) and timeouts (3) on its turns.
     */
    public void startSession() throws Exception
    {
        // The server sends this side's team and then the battle seed, before any action.
        myTeam = in.readInt();
        newBattle(in.readInt());
        while (true)
        {
            final int type = in.readInt();
            // Each message is read first and then held until a turn is live and no walk runs, so a
            // shot that arrives mid-flight waits for the previous shot to land.
            while (gameState != 1 || unitMoving)
            {
                Thread.sleep(20);
            }
            if (type == 1)
            {
                // The peer's walk: its side, then the same walk a key press starts; send does
                // nothing on the peer's turn.
                units[currentUnit].side = in.readInt();
                walk();
            }
            else if (type == 2)
            {
                shot.angle = in.readInt();
                units[currentUnit].strength = in.readInt();
                shot.weapon = in.readInt();
                units[currentUnit].power = in.readInt();
                // Uses the values just read, so the shot follows the same path on both sides.
                fire(false);
            }
            else
            {
                // Any other message type counts as a timeout.
                skipTurn(0);
            }
        }
    }

    /**
     * Sends the local team's action to the peer in a network match.
     */
    public void send(final int[] message)
    {
        // On the peer's turns nothing is sent, so replayed actions are not echoed back.
        if (status.mode == 1 && currentUnit % 2 == myTeam)
        {
            try
            {
                for (int i = 0; i < message.length; i++)
                {
                    out.writeInt(message[i]);
                }
                out.flush();
            }
            catch (final IOException e)
            {
                connectionFailed();
            }
        }
    }

    public static void connectionFailed()
    {
        // The title and result screens stay as they are; any other state switches to the failure
        // screen.
        if (gameState != 0 && gameState != 2) gameState = 4;
    }

    //~ Profile ----------------------------------------------------------------

    public void loadProfile()
    {
        // The record holds the high score, then the last three scores.
        final byte[] data = store.readRecord();
        try
        {
            // Any read failure leaves the profile as it was.
            final DataInputStream is = new DataInputStream(new ByteArrayInputStream(data));
            profile.highScore = is.readInt();
            for (int i = 0; i < 3; i++)
            {
                profile.scores[i] = is.readInt();
            }
        }
        catch (final Exception e)
        {
            // No profile saved yet.
        }
    }

    public void saveProfile()
    {
        try
        {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream os = new DataOutputStream(bytes);
            os.writeInt(profile.highScore);
            for (int i = 0; i < 3; i++)
            {
                os.writeInt(profile.scores[i]);
            }
            store.writeRecord(bytes.toByteArray(), 0, bytes.size());
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
    }
}

/*
 * MIDlet entry point: the constructor creates the GameCanvas and makes it current on the display.
 * startApp and pauseApp forward to the canvas's showNotify and hideNotify, and destroyApp does
 * nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class portriss2 extends MIDlet {
  public static Display  display;

  public static GameCanvas game;

  public portriss2()
  {
    display = Display.getDisplay(this);

    game = new GameCanvas(this);
    display.setCurrent(game);
  }

  public void startApp()
  {
    game.showNotify();
  }

  public void pauseApp()
  {
    game.hideNotify();
  }

  public void destroyApp(boolean unconditional)
  {
  }
}

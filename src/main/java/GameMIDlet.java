/*
 * The screen is stored in GameContext before the session opens, so replies and the dialog can
 * repaint it. Server type 11 makes the session use Server-Address, and the tests see login request
 * 90 sent on it. destroyApp disconnects this one session.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: reads the server addresses from the JAD, shows the game screen and logs in.
 */
public class GameMIDlet extends MIDlet {

	public SocketSession session;

	protected void startApp() {
		SocketSession.serverAddress = this.getAppProperty("Server-Address");
		SocketSession.fallbackAddress = this.getAppProperty("Fallback-Address");
		SocketSession.savedAddress = "";
		GameContext.screen = new GameScreen();
		Display.getDisplay(this).setCurrent(GameContext.screen);
		this.session = new SocketSession(GameContext.screen, SocketSession.serverAddress, 11);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		this.session.disconnect();
	}
}

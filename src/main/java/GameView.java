/*
 * Keeps a table of the commands awaiting replies and repaints whenever it changes, so a subclass
 * can draw a busy mark. A request body is the params written as big-endian ints in order. With
 * params null, nothing follows the command byte; with {1, 77}, 8 bytes follow.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

/**
 * The owner of a session: a screen that keeps the commands awaiting their reply and writes the
 * params of the requests sent for it.
 */
public abstract class GameView extends Canvas implements CommandHandler {

	public Hashtable pending = new Hashtable();
	/** The int params of the request being sent, kept by GameContext.sendRequest and sendAction. */
	public int[] params;

	public void setPending(int command, boolean flag) {
		if (flag) {
			// Hashtable matches keys by equals, so a fresh Integer finds the same entry. Putting a
			// command twice leaves one entry, and removing an absent one does nothing.
			this.pending.put(new Integer(command), Boolean.TRUE);
		} else {
			this.pending.remove(new Integer(command));
		}
		this.repaint();
	}

	public void writeCommand(int command, DataOutputStream out) throws IOException {
		if (this.params != null) {
			for (int i = 0; i < this.params.length; i++) {
				out.writeInt(this.params[i]);
			}
		}
	}

	/**
	 * Pushes and replies whose body no file describes only repaint the view.
	 */
	public void onCommand(int command, DataInputStream in) {
		this.repaint();
	}
}

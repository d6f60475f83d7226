/*
 * Keeps messages as vectors of lines. addMessage starts a new message, appendMessage adds a line
 * to the newest one, and show starts a message that opens with a colour tag. Only the newest
 * message is painted, so lines that must appear together have to be appended to the same message.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Chat messages of one or more lines. In a line, a <颜色rrggbb> tag sets the colour of the text
 * after it, and other tags draw nothing.
 */
public class ChatPanel {

	/** Each message is a Vector of lines. */
	public Vector messages = new Vector();

	public void addMessage(String line) {
		Vector message = new Vector();
		message.addElement(line);
		this.messages.addElement(message);
	}

	public void appendMessage(String line) {
		// With no message yet, the line starts the first message instead of failing on
		// lastElement.
		if (this.messages.isEmpty()) {
			this.addMessage(line);
		} else {
			((Vector)this.messages.lastElement()).addElement(line);
		}
	}

	public void show(String text, int color) {
		// OR-ing in 0x1000000 and dropping the first digit pads the colour to six hex digits: 0xff
		// gives "10000ff", which becomes "0000ff".
		this.addMessage("<颜色" + Integer.toHexString(0x1000000 | color).substring(1) + ">" + text);
	}

	/**
	 * Draws the newest message line by line; a colour holds until the next colour tag.
	 */
	public void paint(Graphics g) {
		if (this.messages.isEmpty()) {
			return;
		}
		Vector message = (Vector)this.messages.lastElement();
		g.setColor(0xffffff);
		for (int i = 0; i < message.size(); i++) {
			String line = (String)message.elementAt(i);
			// x restarts at 2 on every line, and y moves down one font height per line index.
			int x = 2;
			int y = 2 + i * g.getFont().getHeight();
			int start = 0;
			int open;
			int close;
			// A '<' with no later '>' ends the loop, so it is drawn as plain text with the rest of
			// the line.
			while ((open = line.indexOf('<', start)) != -1 && (close = line.indexOf('>', open)) != -1) {
				x = drawText(g, line.substring(start, open), x, y);
				String tag = line.substring(open + 1, close);
				if (tag.startsWith("颜色")) {
					g.setColor(Integer.parseInt(tag.substring(2), 16));
				}
				start = close + 1;
			}
			drawText(g, line.substring(start), x, y);
		}
	}

	private static int drawText(Graphics g, String text, int x, int y) {
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
		return x + g.getFont().stringWidth(text);
	}
}

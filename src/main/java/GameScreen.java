/*
 * Each paint clears the screen to black and draws the newest chat message. While the owner's
 * pending table is not empty, it then draws a 4x4 yellow square near the top right. Last comes the
 * dialog, as a grey band one font line plus 4 pixels high, centred vertically.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The game screen: the chat panel, a mark while a command awaits its reply, and the dialog of
 * GameContext.showDialog on top, which a key press closes.
 */
public class GameScreen extends GameView {

	public static ChatPanel chatPanel = new ChatPanel();

	protected void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		chatPanel.paint(g);
		if (!this.pending.isEmpty()) {
			g.setColor(0xffff00);
			g.fillRect(this.getWidth() - 6, 2, 4, 4);
		}
		if (GameContext.dialogText != null) {
			int height = g.getFont().getHeight() + 4;
			int top = (this.getHeight() - height) / 2;
			g.setColor(0x404040);
			g.fillRect(0, top, this.getWidth(), height);
			g.setColor(0xffffff);
			g.drawString(GameContext.dialogText, 2, top + 2, Graphics.TOP | Graphics.LEFT);
		}
	}

	protected void keyPressed(int keyCode) {
		// Any key clears the dialog and repaints, even when no dialog is open.
		GameContext.dialogText = null;
		this.repaint();
	}
}

/*
 * Starts the program once through Phone and follows its first login: the three handshake bytes,
 * the Server-Address path, request 90 and its echoed reply. The second test paints the screen into
 * an offscreen image after a red message, counts pure red pixels in the top 20 rows, and then
 * closes a dialog with a key.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameMIDletTest {

    @Test
    public void startShowsTheGameScreenAndLogsIn() throws Exception {
        Phone.start();
        GameMIDlet midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        Phone.Peer peer = Phone.login;
        assertArrayEquals(new byte[] {1, 2, 3}, peer.handshake);
        assertEquals("/game", peer.path);
        assertEquals(90, peer.read());
        Phone.await(() -> Display.getDisplay(midlet).getCurrent() == GameContext.screen);
        // Cleared before the echo, so the wait below can only pass once the reply itself sets the
        // login session and the server type.
        GameContext.loginSession = null;
        GameContext.serverType = 0;
        peer.echo();
        Phone.await(() -> GameContext.loginSession == midlet.session);
        assertEquals(11, GameContext.serverType);
    }

    @Test
    public void screenDrawsTheNewestMessageInItsColourAndAKeyClosesTheDialog() throws Exception {
        Phone.start();
        GameScreen screen = GameContext.screen;
        GameContext.messages.show("\u2588\u2588\u2588\u2588 WWWW", 0xff0000);
        Image image = Image.createImage(screen.getWidth(), screen.getHeight());
        screen.paint(image.getGraphics());
        int[] pixels = new int[screen.getWidth() * 20];
        image.getRGB(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), 20);
        int red = 0;
        for (int pixel : pixels) {
            red += pixel == 0xffff0000 ? 1 : 0;
        }
        // More than 10 pure red pixels in the top band shows that the colour tag was applied to
        // the drawn text.
        assertTrue(red > 10);
        GameContext.showDialog(-9, 1, "dialog", -1);
        screen.keyPressed(Canvas.KEY_NUM5);
        assertNull(GameContext.dialogText);
    }
}

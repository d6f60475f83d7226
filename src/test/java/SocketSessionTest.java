/*
 * Drives SocketSession against peers on loopback. Each test gets its own listener and a recording
 * view that acts as owner. setUp resets the statics that would otherwise carry over between tests.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SocketSessionTest {

    ServerSocket server;
    Phone.View view;

    @Before
    public void setUp() throws Exception {
        Phone.start();
        server = Phone.listen();
        view = new Phone.View();
        Tribe.singleRequest = false;
        GameContext.loginSession = null;
        GameContext.serverType = 0;
        GameContext.dialogText = null;
    }

    @After
    public void tearDown() throws Exception {
        Tribe.singleRequest = false;
        // singleRequest is static, so it is reset for the test classes that run later.
        server.close();
    }

    String pathFor(int serverType) throws Exception {
        // The two-argument constructor picks its address from the server type. The path the peer
        // receives shows which address was used.
        new SocketSession(view, serverType);
        Phone.Peer peer = new Phone.Peer(server, 3);
        assertArrayEquals(new byte[] {1, 2, 3}, peer.handshake);
        return peer.path;
    }

    @Test
    public void gameSessionTakesTheAddressOfItsServerType() throws Exception {
        // All three addresses lead to the same listener and differ only in path.
        SocketSession.serverAddress = Phone.address(server, "/main");
        SocketSession.savedAddress = Phone.address(server, "/saved");
        SocketSession.fallbackAddress = Phone.address(server, "/fallback");
        // Types 11, 14 and 12 map to the main, saved and fallback addresses.
        assertEquals("/main", pathFor(11));
        assertEquals("/saved", pathFor(14));
        assertEquals("/fallback", pathFor(12));
        SocketSession.savedAddress = "";
        // When no saved address is set, type 14 falls back as well.
        assertEquals("/fallback", pathFor(14));
    }

    @Test
    public void badAddressOrRefusedPortShowsTheDialogAndClosesTheSession() throws Exception {
        ServerSocket refused = Phone.listen();
        refused.close();
        // The first address lacks a path after the handshake part, and the second names a closed
        // port. Both must fail inside the constructor, leaving closed true, no connection and the
        // failure dialog.
        String[] addresses = {"127.0.0.1:" + server.getLocalPort() + "/1.2.3", Phone.address(refused, "/p")};
        for (String address : addresses) {
            GameContext.dialogText = null;
            SocketSession.serverAddress = address;
            SocketSession session = new SocketSession(view, 11);
            assertTrue(session.closed);
            assertNull(session.connection);
            assertTrue(address, GameContext.dialogText.startsWith("Ma\u0323ng y\u00ea\u0301u"));
        }
    }

    @Test
    public void loginReplySetsTheServerTypeButNeverOver11AndTheLoginSession() throws Exception {
        int[] startTypes = {11, 0};
        int[] expected = {11, 14};
        // Starting from 11, the login reply keeps 11; starting from 0, the reply sets the
        // session's 14.
        for (int i = 0; i < 2; i++) {
            GameContext.serverType = startTypes[i];
            assertEquals(90, Phone.logIn(view, 14).body[0]);
            assertEquals(expected[i], GameContext.serverType);
        }
        // The login reply is consumed by the session and is never passed to the view.
        assertTrue(view.commands.isEmpty());
    }

    @Test
    public void singleRequestLoginHandsTheReplyToTheViewAndCloses() throws Exception {
        // With singleRequest set, login sends 150, hands the echoed reply to the view, closes, and
        // never becomes the login session.
        Tribe.singleRequest = true;
        SocketSession session = new SocketSession(view, Phone.address(server, "/login"), 14);
        Phone.Peer peer = new Phone.Peer(server, 3);
        assertEquals(150, peer.read());
        peer.echo();
        assertEquals(150, view.next());
        Phone.await(() -> session.closed);
        assertNull(GameContext.loginSession);
    }

    @Test
    public void requestFrameIsSentOnceWhileInFlightAndItsReplyClearsThePendingMark() throws Exception {
        Phone.Peer peer = Phone.logIn(view, 11);
        SocketSession session = GameContext.loginSession;
        session.sendRequest(view, 60);
        // The pending mark is kept on the session's owner, here view itself.
        assertTrue(view.pending.containsKey(60));
        session.sendRequest(view, 60);
        // The repeated request of 60 sends nothing while its reply is outstanding, but send of 61
        // goes out anyway. The next two frames are therefore 60 and then 61.
        session.send(view, 61);
        assertEquals(60, peer.read());
        assertEquals(1, peer.sequence);
        // One byte, because view has no params.
        assertEquals(1, peer.body.length);
        byte[] reply = {60, 9};
        assertEquals(61, peer.read());
        // The reply to 60 uses sequence 1 and carries an extra byte. It clears the owner's mark
        // and reaches view.
        peer.reply(1, reply);
        Phone.await(() -> !view.pending.containsKey(60));
        assertEquals(60, view.next());
    }

    @Test
    public void commandThatFailsToWriteIsNotSentAndCanBeSentAgain() throws Exception {
        Phone.Peer peer = Phone.logIn(view, 11);
        CommandHandler broken = new CommandHandler() {
            public void onCommand(int command, DataInputStream in) {
            }

            // Writes 4 bytes and then fails, to show that a partial body is never sent.
            public void writeCommand(int command, DataOutputStream out) throws IOException {
                out.writeInt(1);
                throw new IOException("broken");
            }
        };
        GameContext.loginSession.sendRequest(broken, 70);
        // The failure is reported during the call, and no pending mark remains. The retry from
        // view arrives as a one-byte frame, so the 4 partial bytes never reached the socket.
        assertTrue(GameContext.dialogText.endsWith("cmd:70 broken"));
        assertFalse(view.pending.containsKey(70));
        GameContext.loginSession.sendRequest(view, 70);
        assertEquals(70, peer.read());
        assertEquals(1, peer.body.length);
    }

    @Test
    public void framesGoToTheirHandlerTheOwnerOrNowhere() throws Exception {
        Phone.Peer peer = Phone.logIn(view, 11);
        SocketSession session = GameContext.loginSession;
        Phone.View other = new Phone.View();
        session.sendRequest(other, 60);
        session.sendRequest(other, 61);
        session.sendRequest(other, 62);
        // Only the first of the three frames is read; the replies below are made up by sequence
        // number.
        peer.read();
        int first = peer.sequence;
        peer.reply(first, (byte) 60);
        assertEquals(60, other.next());
        // Sequence first goes to other. Sequence first + 1 carries command 230 and goes to the
        // owner, view.
        peer.reply(first + 1, (byte) 230);
        assertEquals(230, view.next());
        // An empty reply to the third request only clears the owner's mark for 62.
        peer.reply(first + 2);
        Phone.await(() -> !view.pending.containsKey(62));
        peer.reply(100, (byte) 7);
        peer.reply(-1, (byte) 8);
        // The queue is FIFO, so getting 8 next shows that sequence 100 was never handed over;
        // sequence -1 goes to the owner.
        assertEquals(8, view.next());
        assertTrue(other.commands.isEmpty());
    }

    @Test
    public void lostConnectionGoesOfflineAndShowsTheDialog() throws Exception {
        Phone.Peer peer = Phone.logIn(view, 11);
        SocketSession session = GameContext.loginSession;
        GameContext.online = true;
        // Closing the server side ends the session's read. The session then closes, sets online
        // false and shows the lost-connection dialog.
        peer.socket.close();
        Phone.await(() -> session.closed);
        assertFalse(GameContext.online);
        assertTrue(GameContext.dialogText.startsWith("Ma\u0323ng r\u01a1\u0301t"));
    }

    @Test
    public void eventZeroSendsCommandZeroAndDisconnectEndsQuietly() throws Exception {
        Phone.Peer peer = Phone.logIn(view, 11);
        SocketSession session = GameContext.loginSession;
        // Event 0 sends command 0 as a request with no params and marks it pending.
        session.handleEvent(0, 1000L);
        assertEquals(0, peer.read());
        assertEquals(1, peer.body.length);
        assertTrue(view.pending.containsKey(0));
        GameContext.online = true;
        GameContext.dialogText = null;
        session.disconnect();
        session.join(5000);
        // join waits up to 5 s for the session's thread to end. Disconnect closes the socket, so
        // the peer reads end of stream, yet online and the dialog stay as they were.
        assertEquals(-1, peer.in.read());
        assertTrue(GameContext.online);
        assertNull(GameContext.dialogText);
    }
}

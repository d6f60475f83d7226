/*
 * start writes a temporary JAD whose two addresses point at a loopback listener, launches the
 * MIDlet, and accepts its first connection as login. A peer reads a handshake of fixed length and
 * a modified-UTF path. Each frame after that is a signed sequence byte, a short length and a body
 * whose first byte is the command. logIn opens another session on a throwaway listener and echoes
 * request 90, so that session becomes the login session. await polls for about 5 s.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;

import org.microemu.app.Headless;

/**
 * Starts Program once in MicroEmulator Headless, against a server of the test's own on
 * 127.0.0.1, which readies lcdui for every test; Peer is that server's side of one connection.
 */
final class Phone {

    static ServerSocket server;
    static Peer login;
    /** Every peer stays reachable, so that no socket is closed by the collector during a later test. */
    static final List<Peer> peers = new ArrayList<>();

    static synchronized void start() throws Exception {
        // Synchronized and guarded, so every test class can call it while the emulator starts only
        // once per JVM. A non-null login marks a finished start.
        if (login != null) {
            return;
        }
        // Set before the emulator starts, so AWT does not look for a display.
        System.setProperty("java.awt.headless", "true");
        server = listen();
        File jad = File.createTempFile("program", ".jad");
        jad.deleteOnExit();
        try (PrintWriter w = new PrintWriter(jad, "UTF-8")) {
            w.println("MIDlet-1: Program, , GameMIDlet");
            w.println("MIDlet-Name: Program");
            w.println("MIDlet-Vendor: Test");
            w.println("MIDlet-Version: 1.0");
            w.println("Server-Address: " + address(server, "/game"));
            w.println("Fallback-Address: " + address(server, "/fallback"));
        }
        Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet", "--propertiesjad", jad.getPath()});
        // The 3 matches the three dotted numbers in address, which the tests expect to arrive as
        // the bytes 1, 2, 3. The constructor waits up to 5 s for the MIDlet to connect.
        login = new Peer(server, 3);
    }

    /** Opens a login session for view to a server of its own and answers its request 90. */
    static Peer logIn(GameView view, int serverType) throws Exception {
        start();
        Tribe.singleRequest = false;
        // Cleared so that the wait below passes only when this session's reply sets it.
        // singleRequest is reset so that login sends 90 and stays open.
        GameContext.loginSession = null;
        // Closing the listener when logIn returns leaves the accepted connection open.
        try (ServerSocket server = listen()) {
            SocketSession session = new SocketSession(view, address(server, "/login"), serverType);
            Peer peer = new Peer(server, 3);
            peer.read();
            peer.echo();
            await(() -> GameContext.loginSession == session);
            return peer;
        }
    }

    static ServerSocket listen() throws IOException {
        // Port 0 picks a free port; the backlog is 10, and the socket accepts only loopback
        // connections.
        return new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
    }

    static String address(ServerSocket server, String path) {
        // Gives host:port, then the handshake part, then the path; for example, port 5000 and
        // "/game" end in ":5000/1.2.3/game".
        return "127.0.0.1:" + server.getLocalPort() + "/1.2.3" + path;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 polls of 10 ms come to about 5 s. The final check lets a condition that becomes true
        // during the last sleep still pass.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** A view that records the commands it is handed. */
    static final class View extends GameView {
        final LinkedBlockingQueue<Integer> commands = new LinkedBlockingQueue<>();

        protected void paint(Graphics g) {
        }

        public void onCommand(int command, DataInputStream in) {
            commands.add(command);
        }

        int next() throws InterruptedException {
            Integer command = commands.poll(5, TimeUnit.SECONDS);
            // -1 means no command arrived within 5 s, so assertEquals fails instead of blocking
            // forever.
            return command == null ? -1 : command;
        }
    }

    static final class Peer {
        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;
        final byte[] handshake;
        final String path;
        int sequence;
        byte[] body;

        Peer(ServerSocket server, int handshakeLength) throws IOException {
            // Both timeouts turn a missing connection or frame into a failed test after 5 s
            // instead of a hang.
            server.setSoTimeout(5000);
            socket = server.accept();
            socket.setSoTimeout(5000);
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            handshake = new byte[handshakeLength];
            in.readFully(handshake);
            path = in.readUTF();
            peers.add(this);
        }

        /** Reads one frame and returns its command; the body's params follow in params(). */
        int read() throws IOException {
            // readByte is signed, so a sequence above 127 comes back negative; reply writes it
            // back unchanged.
            sequence = in.readByte();
            body = new byte[in.readShort()];
            in.readFully(body);
            // An empty body would throw here, since the command byte is read unconditionally.
            return body[0] & 0xFF;
        }

        DataInputStream params() throws IOException {
            DataInputStream params = new DataInputStream(new ByteArrayInputStream(body));
            // Skips the command byte, so the stream starts at the first param.
            params.readByte();
            return params;
        }

        void reply(int sequence, byte... body) throws IOException {
            out.writeByte(sequence);
            // A zero-length body is allowed; framesGoToTheirHandler uses one to clear a pending
            // mark.
            out.writeShort(body.length);
            out.write(body);
            out.flush();
        }

        /** Sends the last frame read back as its reply. */
        void echo() throws IOException {
            reply(sequence, body);
        }
    }
}

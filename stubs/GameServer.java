/*
 * Stand-in for the game server, which is not rebuilt: it reads the client's handshake and path,
 * then sends every frame back as it came, so that Program can be started and watched on this
 * machine. Run: java stubs/GameServer.java PORT HANDSHAKE (e.g. 7000 1.2.3).
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public class GameServer {

    public static void main(String[] args) throws Exception {
        int handshakeLength = args[1].split("\\.").length;
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]))) {
            System.out.println("listening on " + server.getLocalPort());
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(socket, handshakeLength)).start();
            }
        }
    }

    static void serve(Socket socket, int handshakeLength) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            byte[] handshake = new byte[handshakeLength];
            in.readFully(handshake);
            System.out.println("handshake " + Arrays.toString(handshake) + " path " + in.readUTF());
            while (true) {
                byte sequence = in.readByte();
                byte[] body = new byte[in.readUnsignedShort()];
                in.readFully(body);
                System.out.println("sequence " + sequence + " command " + (body.length > 0 ? body[0] & 0xFF : -1));
                out.writeByte(sequence);
                out.writeShort(body.length);
                out.write(body);
                out.flush();
            }
        } catch (Exception e) {
            System.out.println("connection closed: " + e);
        }
    }
}

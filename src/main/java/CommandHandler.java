/*
 * The command number is passed to both methods, so one handler can serve several commands by
 * branching on it.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reads the replies and writes the bodies of the commands it sends through a SocketSession.
 */
public interface CommandHandler {

	void onCommand(int command, DataInputStream in) throws IOException;

	void writeCommand(int command, DataOutputStream out) throws IOException;
}

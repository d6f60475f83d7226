/*
 * Runs one framed, binary client connection to a game server on its own reader thread. Both
 * constructors call connect, which opens the socket, writes a handshake and always starts the
 * thread, even when opening fails. Outgoing commands go through sendRequest and send, which tag
 * each frame with a sequence byte and record it in requestRegistry. run reads reply frames and
 * matches their leading byte against that registry to pick the CommandHandler for the payload.
 * eventRegistry holds the commands still awaiting a reply, so the same command is not sent twice.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class SocketSession extends Thread implements PacketSource {

	public static String serverAddress;
	public static String fallbackAddress;
	public static String savedAddress;
	public byte sequence;
	public StreamConnection connection;
	public DataInputStream input;
	public DataOutputStream output;
	public int command;
	public short payloadLength;
	public byte[] payload;
	public CommandHandler handler;
	public GameView owner;
	public ByteArrayOutputStream buffer;
	public DataOutputStream payloadWriter;
	public boolean closed;
	public Hashtable requestRegistry;
	public Hashtable eventRegistry;
	public int serverType;

	public SocketSession(GameView view, int serverType) {
		this.closed = false;
		this.requestRegistry = new Hashtable(32);
		this.eventRegistry = new Hashtable(16);
		this.buffer = new ByteArrayOutputStream();
		this.payloadWriter = new DataOutputStream(this.buffer);
		// Server type 11 uses serverAddress; 14 uses savedAddress only when it is non-empty; any
		// other type, or an empty savedAddress, uses fallbackAddress.
		this.connect(view, serverType == 11 ? serverAddress : (serverType == 14 && savedAddress.length() > 0 ? savedAddress : fallbackAddress), false);
	}

	// Address layout: host/dotted.bytes/path; the dotted bytes and the path form the handshake.
	private void connect(GameView view, String address, boolean silent) {
		String route = "";

		String handshake;
		int slash;
		String host = address;
		byte[] handshakeBytes;
		try {
			// The address must hold a host and two further slashes: "h:80/1.2.3/game" gives host
			// "h:80", handshake "1.2.3" and path "/game". Without them, the substring calls throw
			// and the generic catch handles it.
			if ((slash = address.indexOf("/", 0)) != -1) {
				host = address.substring(0, slash);
				route = address.substring(slash, address.length());
			}

			int secondSlash = route.indexOf("/", 1);
			handshake = route.substring(1, secondSlash);
			String path = route.substring(secondSlash);
			this.connection = (StreamConnection)Connector.open("socket://" + host, Connector.READ_WRITE, true);
			this.input = this.connection.openDataInputStream();
			this.output = this.connection.openDataOutputStream();
			String dotted = handshake + ".";
			int count = 0;
			handshakeBytes = new byte[dotted.length()];

			int dot;
			// Each dot-separated number becomes one signed byte, so each must lie in -128..127 or
			// parseByte throws. A trailing dot is appended so the last number is also cut off.
			for (int start = 0; (dot = dotted.indexOf(".", start)) != -1; start = dot + 1) {
				handshakeBytes[count++] = Byte.parseByte(dotted.substring(start, dot));
			}

			this.output.write(handshakeBytes, 0, count);
			this.output.writeUTF(path);
			this.requestRegistry.clear();
			this.eventRegistry.clear();
			this.owner = view;
		} catch (IOException e) {
			if (!silent) {
				GameContext.showDialog(-9, 1, "Ma\u0323ng y\u00ea\u0301u, \u0111\u0103ng nh\u00e2\u0323p la\u0323i.", -1);
			}

			this.disconnect();
		} catch (Exception e) {
			if (!silent) {
				GameContext.showDialog(-9, 1, "Ma\u0323ng y\u00ea\u0301u. \u0110\u0103ng nh\u00e2\u0323p la\u0323i." + e.getMessage(), -1);
			}

			this.disconnect();
		} finally {
			// The thread starts even after a failure; by then disconnect has set closed, so run
			// ends without reading.
			this.start();
		}

	}

	public SocketSession(GameView view, String address, int serverType) {
		this.closed = false;
		this.requestRegistry = new Hashtable(32);
		this.eventRegistry = new Hashtable(16);
		this.buffer = new ByteArrayOutputStream();
		this.payloadWriter = new DataOutputStream(this.buffer);
		this.serverType = serverType;
		this.connect(view, address, true);
		if (this.connection != null) {
			// The first request is sent right away; its reply (90 or 150) is handled specially in
			// run.
			this.sendRequest(view, Tribe.singleRequest ? 150 : 90);
		}

	}

	/**
	 * Each stream is closed in its own try block, so one failed close does not stop the others
	 * from closing.
	 */
	public final void disconnect() {
		this.closed = true;
		this.requestRegistry.clear();
		this.eventRegistry.clear();

		try {
			if (this.output != null) {
				this.output.close();
				this.output = null;
			}
		} catch (Exception e) {
		}

		try {
			if (this.input != null) {
				this.input.close();
				this.input = null;
			}
		} catch (Exception e) {
		}

		try {
			if (this.connection != null) {
				this.connection.close();
				this.connection = null;
			}
		} catch (Exception e) {
		}

	}

	public final void run() {
		try {
			while(!this.closed) {
				Thread.yield();
				// Each incoming frame is a tag byte, a signed short length, then that many payload
				// bytes.
				this.command = this.input.readByte();
				this.payloadLength = this.input.readShort();
				DataInputStream reader = this.input;
				if (this.payloadLength == 0) {
					// An empty frame only clears the pending request that matches its tag; no
					// handler runs.
					this.handlePending((Object[])this.requestRegistry.remove(new Byte((byte)this.command)));
					continue;
				}

				// For a negative length the payload is read straight from the socket stream
				// instead of a copy.
				if (this.payloadLength > 0) {
					this.payload = new byte[this.payloadLength];
					this.input.readFully(this.payload, 0, this.payloadLength);
					reader = new DataInputStream(new ByteArrayInputStream(this.payload));
				}

				// A tag of -1 marks a server push handled by owner; any other tag must match a
				// sent request, or the frame is skipped.
				if (this.command == -1) {
					this.handler = this.owner;
				} else if (this.handlePending((Object[])this.requestRegistry.remove(new Byte((byte)this.command)))) {
					continue;
				}

				try {
					this.command = reader.read();
					// Inner commands above 226 always go to owner, whatever handler the tag
					// selected.
					if (this.command > 226) {
						this.handler = this.owner;
					}

					if (this.command != 150 && this.command != 90) {
						this.handler.onCommand(this.command, reader);
					} else {
						// A reply to 90 or 150 sets the global server type from this session,
						// unless the global type is 11.
						if (GameContext.serverType != this.serverType && GameContext.serverType != 11) {
							GameContext.serverType = this.serverType;
							GameContext.onServerTypeChanged(1);
						}

						if (GameContext.loginSession == null && this.command == 90) {
							GameContext.loginSession = this;
						}

						if (Tribe.singleRequest) {
							this.handler.onCommand(this.command, reader);
							this.disconnect();
						}
					}

					this.payload = null;
				} catch (Exception e) {
					e.printStackTrace();
					GameContext.showDialog(-1, 1, "Gia\u0309i ne\u0301n l\u00f4\u0303i cmd:" + this.command + " " + e.getMessage(), -1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!this.closed) {
				GameContext.online = false;
				GameContext.showDialog(-9, 1, "Ma\u0323ng r\u01a1\u0301t, hay nick ba\u0323n bi\u0323 \u0111\u00f4\u0323t nh\u00e2\u0323p.", -1);
				this.disconnect();
			}

		}
	}

	/**
	 * Returns true when no request matches the tag, so run drops the frame. Otherwise it sets that
	 * request's handler and clears its pending state.
	 */
	private boolean handlePending(Object[] pending) {
		if (pending == null) {
			return true;
		} else {
			this.handler = (CommandHandler)pending[0];
			this.owner.setPending(((Integer)pending[1]).intValue(), false);
			this.eventRegistry.remove(pending[1]);
			return false;
		}
	}

	/**
	 * Synchronized because every caller shares buffer and sequence. The frame payload is the
	 * command byte followed by whatever target writes.
	 */
	public final synchronized void send(CommandHandler target, int cmd) {
		try {
			this.payloadWriter.writeByte(cmd);

			try {
				target.writeCommand(cmd, this.payloadWriter);
			} catch (Exception e) {
				GameContext.showDialog(-1, 1, "L\u00f4\u0303i \u0111o\u0301ng go\u0301i cmd:" + cmd + " " + e.getMessage(), -1);
				// A command that could not be written whole is dropped, not sent.
				this.buffer.reset();
				this.owner.setPending(cmd, false);
				this.eventRegistry.remove(new Integer(cmd));
				return;
			}

			this.output.writeByte(this.sequence);
			this.output.writeShort(this.buffer.size());
			this.output.write(this.buffer.toByteArray(), 0, this.buffer.size());
			this.output.flush();
			this.buffer.reset();
			this.requestRegistry.put(new Byte(this.sequence), new Object[]{target, new Integer(cmd)});
			// Sequence runs from 0 up to 127, then wraps to 2, so after the first lap the values 0
			// and 1 are never sent again.
			if (this.sequence == Byte.MAX_VALUE) {
				this.sequence = 2;
			} else {
				++this.sequence;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!this.closed) {
				GameContext.online = false;
				this.disconnect();
			}
		}

	}

	public final void sendRequest(CommandHandler target, int cmd) {
		try {
			// The handler is stored even when the command is already pending, but then nothing is
			// sent.
			if (this.eventRegistry.put(new Integer(cmd), target) != null) {
				return;
			}

			this.owner.setPending(cmd, true);
			this.send(target, cmd);
		} catch (Exception e) {
		}

	}

	public final void handleEvent(int event, long time) {
		// Only event 0 triggers a request, and it is sent as command 0 with owner as handler.
		if (event == 0) {
			this.sendRequest(this.owner, event);
		}

	}
}

/**
 * The game's shared state.
 */
public class GameContext {

	public static boolean online;
	public static int serverType;
	public static SocketSession loginSession;
	public static Player player = new Player();
	/**
	 * Read from GameScreen.chatPanel when this class initializes, so both fields name the same
	 * panel.
	 */
	public static ChatPanel messages = GameScreen.chatPanel;
	public static CardController cardController = new CardController();
	/** useItem lets a medicine (pill) be used only while both counts are equal. */
	public static int[] medicineCounts = new int[2];
	/**
	 * Follows the same equal-counts rule as medicineCounts; CardController levels this pair for
	 * type 3 cards.
	 */
	public static int[] pillCounts = new int[2];
	/** The screen that the start shows. */
	public static GameScreen screen;
	/** The text of the open dialog, null when none is open. */
	public static String dialogText;

	public static void showDialog(int id, int type, String text, int timeout) {
		// Only the text is kept; GameScreen draws it while it is not null.
		dialogText = text;
		repaint();
	}

	public static void onServerTypeChanged(int change) {
		repaint();
	}

	private static void repaint() {
		// screen stays null until GameMIDlet.startApp sets it, so earlier calls only change state.
		if (screen != null) {
			screen.repaint();
		}
	}

	/**
	 * Sends the command for the login session's owner, which writes each param with writeInt.
	 */
	public static void sendRequest(int[] params, int command) {
		GameView view = loginSession.owner;
		view.params = params;
		loginSession.sendRequest(view, command);
		// params is cleared once the call returns, so it reaches the body only if the session
		// writes the body before returning. The failing-write test shows that the write happens
		// inside the call.
		view.params = null;
	}

	/**
	 * As sendRequest, but through send, which has no in-flight check.
	 */
	public static void sendAction(int[] params, int command) {
		GameView view = loginSession.owner;
		view.params = params;
		loginSession.send(view, command);
		view.params = null;
	}
}

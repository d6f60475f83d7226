/*
 * Sends a card's item id as a command through the login session and, when the reply arrives,
 * copies the first count of that card type's pair over the second. The card field is read by all
 * three methods, so it must not change before the reply arrives. A reply for a card of any other
 * type changes nothing.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sends the use of a card and takes the server's answer.
 */
public class CardController implements CommandHandler {

	public Card card;

	public void sendAction(Card card, int command) {
		this.card = card;
		GameContext.loginSession.send(this, command);
	}

	public void writeCommand(int command, DataOutputStream out) throws IOException {
		out.writeInt(this.card.itemId);
	}

	/**
	 * The answer to the use of a medicine (pill) brings the counts level again, which ends the
	 * wait of useItem.
	 */
	public void onCommand(int command, DataInputStream in) {
		if (this.card.type == 2) {
			GameContext.medicineCounts[1] = GameContext.medicineCounts[0];
		} else if (this.card.type == 3) {
			GameContext.pillCounts[1] = GameContext.pillCounts[0];
		}
	}
}

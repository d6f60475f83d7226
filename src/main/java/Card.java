/**
 * An item; TextUtils describes the layout of stats.
 */
public class Card {

	public int iconIndex;
	/**
	 * Types 2 and 3 select which count pair CardController levels on the reply.
	 */
	public byte type;
	public char[] stats;
	public String name;
	public int value;
	public int force;
	public int creativity;
	public int stamina;
	public int wisdom;
	public int evasion;
	public int exp;
	public int upgradePoints;
	/**
	 * CardController writes this as the only int of its command body.
	 */
	public int itemId;
}

/**
 * The player's faction, returned by Player.getClassInfo().
 */
public class Tribe {

	/** Login sends request 150 instead of 90 and the session closes after its reply. */
	public static boolean singleRequest;
	/**
	 * With classIndex 2, the tests expect types 61, 51 and 43 to fit and 69, 52 and 44 to be
	 * refused.
	 */
	public int classIndex;
}

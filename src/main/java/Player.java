/**
 * Holds the player's level and the one Tribe object, created with the player, that getClassInfo
 * returns.
 */
public class Player {

	public int level;
	public Tribe classInfo = new Tribe();

	public Tribe getClassInfo() {
		return this.classInfo;
	}
}

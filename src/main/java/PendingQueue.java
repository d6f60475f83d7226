/*
 * Two shared queues; notifyPendingActions sends a request for each queue that is not empty.
 */
import java.util.Vector;

public class PendingQueue {

	public static Vector pendingItems = new Vector();
	public static Vector pendingSkills = new Vector();
}

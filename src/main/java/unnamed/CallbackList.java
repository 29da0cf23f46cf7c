package unnamed;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of <b>@callback</b> that keeps references to them in a
 * {@link CopyOnWriteArrayList} so that modifying the list while
 * invoking <b>@callback</b> in iteration is safe.
 */
public class CallbackList extends CopyOnWriteArrayList {

    public String describeEntries() {
        StringBuilder describe = new StringBuilder();
        if (isEmpty()) describe.append("Empty!");
        else {
            Iterator iterator = iterator();
            while (iterator.hasNext()) {
                describe.append(iterator.next());
                describe.append("\n");
            }
        }
        return describe.toString();
    }

    /**
     * Empties the list; iterations already running keep their snapshot and finish over the old
     * entries.
     */
    public void clearAll() {
        this.removeAll(this);
    }
}

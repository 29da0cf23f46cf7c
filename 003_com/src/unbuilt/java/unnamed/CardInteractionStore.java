/*
 * Keeps a score for each integer id in a map, saved with Java serialization to a file named "map"
 * in the app's private "data" directory. The single instance is made under a lock. Building it
 * loads the saved map and then divides every score by 1.3 once. recordInteraction adds 2 to an id
 * at most once per session. clearSession ends the session and writes the map back, so scores only
 * reach disk when clearSession or saveToDisk is called.
 */
package unnamed;

import android.content.Context;

import com.appvestor.logging.sdk.ALog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class CardInteractionStore {

    /**
     * Keys are ids autoboxed to Integer and values are Double scores. The whole map is replaced
     * when loadFromDisk reads the file.
     */
    private Map interactionScores = new HashMap();
    private Context context;
    /**
     * Ids already counted since the last clearSession; contains compares boxed Integers by value.
     */
    private ArrayList reportedThisSession = new ArrayList();
    private ArrayList pendingIds = new ArrayList();
    private static CardInteractionStore instance; //singleton
    private static ReentrantLock lock = new ReentrantLock();


    /**
     * Only the first caller's context is kept; contexts passed on later calls are ignored once the
     * instance exists.
     */
    public static CardInteractionStore getInstance(Context context)
    {
        lock.lock();
        if(instance == null)
        {
            instance = new CardInteractionStore(context);
        }
        lock.unlock();
        return instance;
    }

    private CardInteractionStore(Context context)
    {
        this.context = context;
        // Load must come before decay, or the decay would run on the empty map and the saved
        // scores would load undivided.
        loadFromDisk();
        decayScores();
    }

    private void loadFromDisk()
    {
        // Same path as saveToDisk. If the file is absent or unreadable, the exception is only
        // printed and the map stays empty.
        File map = new File(context.getDir("data", Context.MODE_PRIVATE),"map");
        try {
            ObjectInputStream ois = new ObjectInputStream(new FileInputStream(map));

            interactionScores = (Map)ois.readObject();
            ois.close();
        }catch(IOException e)
        {
            e.printStackTrace();
        }catch(ClassNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Example: id 5 scores 2.0 and a repeat in the same session is ignored. After the next decay
     * it scores about 1.538, and a record in the next session makes it about 3.538.
     */
    public void recordInteraction(int id)
    {
        if(reportedThisSession.contains(id))
        {
            ALog.INSTANCE.d("CardsAI", "reportInteraction: Already intercated in current session.");
            return;
        }

        reportedThisSession.add(id);
        ALog.INSTANCE.d("CardsAI", "reportInteraction: Interaction recorded " + id);

        if(!interactionScores.containsKey(id))
        {
            interactionScores.put(id, 2d);
        }
        else
        {
            interactionScores.put(id, ((double)interactionScores.get(id))+2d);
        }
    }

    /**
     * Divides each value in place through entry.setValue. Scores shrink toward zero but never
     * reach it, e.g. 2.0, 1.538, 1.183.
     */
    public void decayScores()
    {
        for(Map.Entry<Integer,Double> entry : (Set<Map.Entry<Integer,Double>>)interactionScores.entrySet())
        {
            entry.setValue(entry.getValue()/1.3);
        }
    }

    /**
     * After this the same ids can be counted again, and the current scores are written to disk.
     */
    public void clearSession()
    {
        reportedThisSession.clear();
        saveToDisk();
    }

    /**
     * Overwrites the whole file with the current map; write errors are only printed.
     */
    public void saveToDisk()
    {
        File map = new File(context.getDir("data", Context.MODE_PRIVATE),"map");
        try {
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(map));
            oos.writeObject(interactionScores);
            oos.flush();
            oos.close();
        }catch(IOException e)
        {
            e.printStackTrace();
        }
    }
}

/*
 * Keeps a score per card, keyed by caid, and saves it between runs as a Java-serialised map in the
 * app's private "data" directory. The singleton loads the saved map and decays every score once
 * when it is first created. During a session, recordInteraction and recordTimeOnScreen add
 * rewards. clearSession empties the per-session interaction list and writes the scores back.
 * Scores change only in memory until saveScores runs.
 */
package unnamed;

import static com.calldorado.log.ClogLogger.logDebug;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class InteractionTracker {
    private Context context;
    /**
     * Maps each card id to its accumulated score; the whole map is replaced by the one read from
     * disk.
     */
    private Map<Integer, Double> scores = new HashMap<>();
    private ArrayList<Integer> sessionInteractions = new ArrayList<>();
    private ArrayList<String> sessionCards = new ArrayList<>();
    private static InteractionTracker instance;
    private static ReentrantLock LOCK = new ReentrantLock();


    public static InteractionTracker getInstance(Context context){
        LOCK.lock();
        if(instance == null){
            instance = new InteractionTracker(context);
        }
        LOCK.unlock();
        return instance;
    }

    private InteractionTracker(Context context){
        this.context = context;

        loadScores();

        decayScores();
    }



    /**
     * A missing or unreadable file is caught and logged, leaving the empty map so scoring starts
     * fresh.
     */
    private void loadScores(){
        File dir = context.getDir("data", Context.MODE_PRIVATE); //Creating an internal dir;
        File fileWithinMyDir = new File(dir, "map"); //Getting a file within the dir.

        try {
            ObjectInputStream ois = new ObjectInputStream(new FileInputStream(fileWithinMyDir));
            scores = (Map<Integer, Double>) ois.readObject();
            ois.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void recordInteraction(int caid){
        // A caid earns the interaction reward once per session; repeats are ignored until
        // clearSession empties this list.
        if(sessionInteractions.contains(caid)){
            logDebug("CardsAI", "reportInteraction: Already intercated in current session.");
            return;
        }

        sessionInteractions.add(caid);

        logDebug("CardsAI", "reportInteraction: Interaction recorded " + caid);

        if(!scores.containsKey(caid)){
            // The first interaction in a session adds 2.0 to the card's score, starting it at 2.0
            // if the card is unseen.
            scores.put(caid, 2.0);
        } else {
            scores.put(caid, scores.get(caid) + 2.0);
        }
    }

    //Record time caid was on screen.
    public void recordTimeOnScreen(int caid, long time){

        double reward = 0.0;

        // Time is capped at 5000 ms and scaled linearly to a reward from -0.2 to 0.8. For example,
        // 2500 ms gives 0.5 - 0.2 = 0.3, and 1000 ms gives 0.2 - 0.2 = 0.0.
        time = Math.min(5000, time);

        double mappedTimeReward = ((double)time / (double)5000) * (Math.abs(-0.2) + 0.8);

        reward = mappedTimeReward + (-0.2);

        logDebug("CardsAI", "reportTimeOnScreen: " + caid + " get a reward of " + reward);

        double previousReward = 0.0;
        if(scores.containsKey(caid)){
            previousReward = scores.get(caid);
        }

        // Only logs the first sight of a card; the score is written below either way.
        if(!scores.containsKey(caid)){
            logDebug("CardsAI", "report card shown " + caid);
        }

        scores.put(caid, previousReward + reward);
    }

    //Decay the scores.
    public void decayScores(){
        // Divides each score by 1.3 in place, so 2.0 becomes about 1.54. setValue on the entry
        // leaves the map's structure unchanged while iterating.
        for(Map.Entry<Integer, Double> score: scores.entrySet()){
            score.setValue(score.getValue() / 1.3);
        }
    }

    public void clearSession(){
        sessionInteractions.clear();
        saveScores();
    }

    public void saveScores(){

        File dir = context.getDir("data", Context.MODE_PRIVATE); //Creating an internal dir;
        File fileWithinMyDir = new File(dir, "map"); //Getting a file within the dir.

        try {
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(fileWithinMyDir));
            oos.writeObject(scores);
            oos.flush();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}

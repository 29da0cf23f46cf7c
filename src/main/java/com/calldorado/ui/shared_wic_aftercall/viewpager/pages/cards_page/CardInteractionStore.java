/*
 * Keeps a score for each card that the user interacts with, saves it between runs and lets it fade
 * over time. The single instance first reads the saved map from the app's private "data" directory
 * and then divides every score by 1.3. After that, the first interaction with a card in a session
 * adds 2 to its score. clearSession ends the session and writes the map back to the same file.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page;

import android.content.Context;

import com.calldorado.log.ClogLogger;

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
     * Maps a boxed Integer card id to a boxed Double score, and is replaced entirely by whatever
     * map loadScores reads.
     */
    private Map interactionScores = new HashMap();
    /**
     * Holds the card ids already credited since the last clearSession, so repeated interactions in
     * one session count only once.
     */
    private ArrayList sessionCardIds = new ArrayList();
    private static CardInteractionStore instance;
    private static ReentrantLock lock = new ReentrantLock();
    private Context context;

    /**
     * The lock makes sure that concurrent first calls build only one instance, so the file is
     * loaded and decayed once.
     */
    public static CardInteractionStore getInstance(Context c) {
        lock.lock();
        if (instance == null) {
            instance = new CardInteractionStore(c);
        }
        lock.unlock();
        return instance;
    }

    /**
     * Decay runs after loading so that it acts on the saved scores; a stored 2.0 becomes about
     * 1.54.
     */
    private CardInteractionStore(Context c) {
        this.context = c;
        loadScores();
        decayScores();
    }

    /**
     * If the file is missing or unreadable, the exception is printed and the empty map from the
     * field initializer stays in use.
     */
    private void loadScores() {
        File file = new File(context.getDir("data", Context.MODE_PRIVATE), "map");

        try {
            ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
            interactionScores = (Map) ois.readObject();
            ois.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new card starts at 2.0 and a known card gains 2, so 1.54 becomes 3.54.
     */
    public void reportInteraction(int cardId) {

        if (sessionCardIds.contains(cardId)) {
            ClogLogger.logDebug("CardsAI", "reportInteraction: Already intercated in current session.");
            return;
        }

        sessionCardIds.add(cardId);
        ClogLogger.logDebug("CardsAI", "reportInteraction: Interaction recorded " + cardId);
        if (!interactionScores.containsKey(cardId)) {
            interactionScores.put(cardId, 2.0d);
        } else {
            double score = (double) interactionScores.get(cardId);
            score += 2;
            interactionScores.put(cardId, score);
        }
    }

    public void decayScores() {
        for (Object o : ((Set<Map.Entry>) interactionScores.entrySet())) {
            Map.Entry me = (Map.Entry) o;
            double score = (double) me.getValue();
            score = score / 1.3;
            me.setValue(score);
        }
    }

    /**
     * Scores reach disk only here or through a direct saveScores call.
     */
    public void clearSession() {
        sessionCardIds.clear();
        saveScores();
    }

    public void saveScores() {
        File file = new File(context.getDir("data", Context.MODE_PRIVATE), "map");

        try {
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
            oos.writeObject(interactionScores);
            oos.flush();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

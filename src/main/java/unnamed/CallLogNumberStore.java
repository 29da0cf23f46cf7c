/*
 * Keeps one HashMap in memory and persists it with Java object serialization to a file named
 * "numberMap" in the app's files directory. getNumberMap loads the file only while the cached map
 * is null, then returns that same map object on every later call. setNumberMap replaces the cache
 * and writes the new map to disk at once. Read and write exceptions are printed and swallowed, so
 * a missing or unreadable file gives an empty map.
 */
package unnamed;

import android.content.Context;

import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CallLogNumberStore {

    private static final String TAG = "CallLogNumberStore";

    private Configs configs;
    private HashMap numberMap;
    private Context context;

    public CallLogNumberStore(Context context, Configs configs) {
        this.context = context;
        this.configs = configs;
    }

    /**
     * A null map is skipped, so the file already on disk keeps its old contents.
     */
    private void saveMap(HashMap map, String name) {

        if (map == null) {
            return;
        }

        ClogLogger.logDebug(TAG, "writeObject Size " + map.size());
        try {
            FileOutputStream fileOut = new FileOutputStream(new File(context.getFilesDir(), name));
            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeObject(map);
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every caught failure falls through to the null check below, so callers always get a map,
     * empty when nothing could be read.
     */
    private HashMap loadMap(String name) {
        HashMap myMap = null;
        try {
            FileInputStream fileIn = new FileInputStream(new File(context.getFilesDir(), name));
            ObjectInputStream in = new ObjectInputStream(fileIn);
            myMap = (HashMap) in.readObject();
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (myMap == null) {
            myMap = new HashMap();
        }
        return myMap;
    }

    public HashMap getNumberMap() {
        ClogLogger.logDebug(TAG, "getCallLogAndContactNumberMap()");
        // Loading happens only while the cache is null. The loaded entries are copied into a fresh
        // HashMap and then logged one by one.
        if (numberMap == null) {
            numberMap = new HashMap();
            numberMap.putAll(loadMap("numberMap"));

            for (Iterator<Map.Entry<String, String>> it = numberMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> entry = it.next();
                ClogLogger.logInfo(TAG, "getCallLogAndContactNumberMap()   key = " + entry.getKey() + ",        value = " + entry.getValue());
            }
        }

        return numberMap;
    }

    /**
     * The caller's map itself becomes the cache, so later changes to it show up in getNumberMap
     * but reach the file only on the next setNumberMap. Passing null clears the cache without
     * writing, so the next getNumberMap reloads the old file.
     */
    public void setNumberMap(HashMap numberMap) {
        this.numberMap = numberMap;
        saveMap(numberMap, "numberMap");
    }
}

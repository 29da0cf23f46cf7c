/*
 * A raw list of InterstitialSerialLoader items that are looked up and removed by zone string.
 * Every element is cast to that type, so any other element makes these methods throw.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;

public class NamedItemList extends ArrayList
{

    public InterstitialSerialLoader findByKey(String key)
    {
        InterstitialSerialLoader found = null;

        if(!TextUtils.isEmpty(key))
        {
            // There is no break, so when several items share a zone the last one wins.
            for(Object oneItem : this)
            {
                InterstitialSerialLoader item = (InterstitialSerialLoader) oneItem;

                if (key.equals(item.getZone()))
                {
                    found = item;
                }
            }
        }

        return found;
    }

    public void removeByKey(String key)
    {
        if(!TextUtils.isEmpty(key))
        {
            // Matches are collected into a separate list and removed after the loop, since
            // removing while iterating would throw.
            NamedItemList removeList = new NamedItemList();
            for(Object oneItem : this)
            {
                InterstitialSerialLoader item = (InterstitialSerialLoader) oneItem;

                if (key.equals(item.getZone()))
                {
                    item.destroy();
                    removeList.add(item);
                }
            }
            removeAll(removeList);
        }
    }
}

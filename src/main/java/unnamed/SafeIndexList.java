/*
 * ArrayList that can check whether an index lies within its size.
 */
package unnamed;

import java.util.ArrayList;

public class SafeIndexList extends ArrayList {

    public boolean hasIndex(int index){
        if (super.size()>=index+1){
            return true;
        }
        return false;
    }
}

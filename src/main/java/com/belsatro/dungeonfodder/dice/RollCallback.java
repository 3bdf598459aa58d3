package com.belsatro.dungeonfodder.dice;

/**
 * Invoked from the web page bridge, off the UI thread. Implementations post UI work back with
 * runOnUiThread.
 */
public interface RollCallback
{
    /**
     * Called with the results of each die rolled
     * @param allRolls
     */
    public void rollResults(int[] allRolls);
    
}//END RollCallback

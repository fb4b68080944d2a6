/*
 * Mutable holder that pairs a height value with a success flag for an image load; the two start at
 * 0 and false until they are set.
 */
package de.dordefen.helper;

public class LoadImageInfo
{
    private int maxHeight = 0;
    private boolean loadSuccessful = false;


    public int getMaxHeight()
    {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight)
    {
        this.maxHeight = maxHeight;
    }

    public boolean isLoadSuccessful()
    {
        return loadSuccessful;
    }

    public void setLoadSuccessful(boolean loadSuccessful)
    {
        this.loadSuccessful = loadSuccessful;
    }
}

/*
 * Holds one process-wide set of flags that say whether task costs, task notes, resource costs,
 * resource notes and resources are hidden. getInstance returns the single instance, which is
 * created eagerly. The private constructor calls setDefaults, which turns the four cost and note
 * flags on.
 */
package com.raltalin.jpm.dB;

public class PrivacyManager
{
    private boolean hideTaskCosts;
    private boolean hideResourceCosts;
    private boolean hideTaskNotes;
    private boolean hideResourceNotes;
    /**
     * setDefaults never touches this flag, so it starts as false and keeps whatever value it last
     * had after a later setDefaults call.
     */
    private boolean hideResources;
    /**
     * Created when the class is initialised, so getInstance never returns null and every caller
     * shares the same flags.
     */
    private static PrivacyManager instance = new PrivacyManager();

    private PrivacyManager()
    {
        setDefaults();
    }

    public void setDefaults()
    {
        hideTaskCosts = true;
        hideTaskNotes = true;
        hideResourceCosts = true;
        hideResourceNotes = true;
    }



    public static PrivacyManager getInstance()
    {
        return instance;
    }

    public boolean isHideTaskCosts()
    {
        return hideTaskCosts;
    }

    public void setHideTaskCosts(boolean hideCosts)
    {
        this.hideTaskCosts = hideCosts;
    }

    public boolean isHideTaskNotes()
    {
        return hideTaskNotes;
    }

    public void setHideTaskNotes(boolean hideNotes)
    {
        this.hideTaskNotes = hideNotes;
    }

    public boolean isHideResourceCosts()
    {
        return hideResourceCosts;
    }

    public void setHideResourceCosts(boolean hideResourceCosts)
    {
        this.hideResourceCosts = hideResourceCosts;
    }

    public boolean isHideResourceNotes()
    {
        return hideResourceNotes;
    }

    public void setHideResourceNotes(boolean hideResourceNotes)
    {
        this.hideResourceNotes = hideResourceNotes;
    }

    public boolean isHideResources()
    {
        return hideResources;
    }

    public void setHideResources(boolean hideResources)
    {
        this.hideResources = hideResources;
    }
}

/*
 * Describes one home-screen entry: its title and image resource ids, the activity it opens, and a
 * usage count kept both in memory and in preferences under a per-item key. The count is loaded at
 * construction, and each used() call increments both copies.
 */
package it.belrolio.simulator.objects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import it.belrolio.simulator.util.Static;

public class HomeItem {
    private int titleId;
    private int imageId;
    private Activity context;
    private int timeUsed;
    private Class<? extends Activity> classToStart;
    private String preferencesCountKey;

    public int getTitleId() {
        return titleId;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public HomeItem(int titleId, int imageId, Class<? extends Activity> classToStart,
                    String preferencesCountKey, Activity context) {
        this.titleId = titleId;
        this.imageId = imageId;
        this.preferencesCountKey = preferencesCountKey;
        this.context = context;
        // The stored count is read only here, so getTimeUsed returns the in-memory copy rather
        // than re-reading preferences.
        timeUsed = Static.Preferences.getConversationCountclic(context, preferencesCountKey);
        this.classToStart = classToStart;
    }

    public void setTimeUsed(int time) {
        this.timeUsed = time;
    }

    public int getTimeUsed() {
        return timeUsed;
    }

    public void used() {
        timeUsed++;
        // The stored count is updated through the Activity passed at construction, not through a
        // caller-supplied context.
        Static.Preferences.incrementConversationCountclic(context, preferencesCountKey);
    }

    /**
     * The intent is launched with the context passed here, not the Activity held in the context
     * field.
     */
    public void startActivity(Context context) {
        context.startActivity(new Intent(context, classToStart));
    }
}

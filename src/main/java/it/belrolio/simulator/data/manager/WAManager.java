/*
 * Holds the single list of WhatsApp conversations, read from the private file
 * "WhatsAppConversations" on first use. The inherited methods notify any listener at once, but
 * changes reach the file only through commitChanges.
 */
package it.belrolio.simulator.data.manager;

import android.content.Context;

import it.belrolio.simulator.objects.WAConversation;

import java.io.FileNotFoundException;
import java.io.IOException;

public class WAManager extends AbstractConversationManager<WAConversation> {


    private static final String FILE_NAME = "WhatsAppConversations";
    private Context context;

    private static transient WAManager manager;

    private WAManager(Context context) {
        this.context = context;
        try {
            restore(context);
        } catch (FileNotFoundException e) {
            // no file yet
        } catch (IOException e) {
            // The unreadable file is kept aside, so the next commit does not write over it.
            context.getFileStreamPath(FILE_NAME).renameTo(context.getFileStreamPath(FILE_NAME + ".unreadable"));
        }
    }

    @Override
    protected String getFileName() {
        return FILE_NAME;
    }

    /**
     * Writes the whole list over the previous file; an IOException is printed and not rethrown,
     * and the in-memory list stays as it is.
     */
    public void commitChanges() {
        try {
            save(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static WAManager getInstance(Context context) {
        // Built lazily on the first call; later calls return the same instance.
        if (manager == null) manager = new WAManager(context);
        return manager;
    }
}

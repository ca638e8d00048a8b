/*
 * Keeps the app's single sorted list of WhatsApp contacts. It is read from the private file
 * "WhatsAppContacts" when first created, and edits made through the inherited methods stay in
 * memory until commitChanges writes the whole list back.
 */
package it.belrolio.simulator.data.manager;

import android.content.Context;

import it.belrolio.simulator.objects.WAContact;

import java.io.FileNotFoundException;
import java.io.IOException;

public class WAContactManager extends AbstractContactManager<WAContact> {
    private static final String FILE_NAME = "WhatsAppContacts";
    private Context context;

    private static transient WAContactManager manager;

    /**
     * A missing file leaves the inherited list empty, because restore replaces the list only after
     * a full read.
     */
    private WAContactManager(Context context) {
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

    public void commitChanges() {
        try {
            save(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first call's context is kept and used for every later save; contexts passed
     * afterwards are ignored.
     */
    public static WAContactManager getInstance(Context context) {
        if (manager == null) manager = new WAContactManager(context);
        return manager;
    }
}

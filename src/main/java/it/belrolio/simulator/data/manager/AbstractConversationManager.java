package it.belrolio.simulator.data.manager;

import android.content.Context;

import it.belrolio.simulator.objects.AbstractConversation;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Conversations are kept with the greatest compareTo result first. New ones are always put at the
 * front, and updates move them by scanning.
 */
public abstract class AbstractConversationManager<T extends AbstractConversation> {

    protected ArrayList<T> conversations = new ArrayList<>();

    private transient ConversationsChangedListener listener;

    /**
     * Saves the conversation list in a file.
     *
     * @param context the activity's context
     * @throws IOException if an error occurs
     *
     */
    protected void save(Context context) throws IOException {
        FileOutputStream fos = context.openFileOutput(getFileName(), Context.MODE_PRIVATE);
        try {
            ObjectOutputStream of = new ObjectOutputStream(fos);
            of.writeObject(conversations);
            of.close();
        } finally {
            fos.close();
        }
    }


    /**
     * Restores the conversation from a file.
     *
     * @param context the activity's context
     * @throws IOException if an error occurs
     *
     */
    protected void restore(Context context) throws IOException {
        FileInputStream fis = context.openFileInput(getFileName());
        try {
            ObjectInputStream oi = new ObjectInputStream(fis);
            try {
                conversations = (ArrayList<T>) oi.readObject();
            } catch (ClassNotFoundException e) {
                throw new IOException("Dati non riconoscibili nel file specificato");
            }
            oi.close();
        } finally {
            fis.close();
        }
    }


    protected ArrayList<T> getConversations() {
        return conversations;
    }

    /**
     * Gets a {@link T} object from the conversation list.
     *
     * @param position the index of the object
     *
     * @return the conversation at index <code>position</code>
     *
     */
    public T getConversationAt(int position) {
        return conversations.get(position);
    }


    /**
     * Returns the number of objects contained in the conversation list.
     *
     * @return the number of objects in the list
     *
     */
    public int getConversationCount() {
        return conversations.size();
    }


    /**
     * Inserts a {@link AbstractConversation} object in the list and starts a ConversationsChanged event, if a listener is provided.
     *
     * @param waConversation the conversation to insert
     *
     */
    public void insertConversation(T waConversation) {
        // Always goes to index 0, whatever its order relative to the others.
        conversations.add(0, waConversation);
        notifyListener();
    }


    /**
     * Updates a conversation when it changes.
     *
     * @param waConversation the updated {@link T} object
     *
     * @return the new index of the objects
     *
     */
    public int updateConversation(T waConversation) {
        // The scan stops at the first conversation that is not greater than waConversation. It
        // runs while waConversation is still in the list, so the list is rearranged only when such
        // a position exists before the end.
        int i = 0;
        while (i < conversations.size() && conversations.get(i).compareTo(waConversation) > 0) i++;
        // If every entry compares greater, i equals size and the list is left unchanged. The
        // listener is still notified and size is returned. i is never negative.
        if (i >= 0 && i < conversations.size()) {
            conversations.remove(waConversation);
            conversations.add(i, waConversation);
        }
        notifyListener();
        return i;
    }


    /**
     * Removes a {@link AbstractConversation} object from the list.
     *
     * @param waConversation the object to remove
     *
     */
    public void removeConversation(T waConversation) {
        conversations.remove(waConversation);
        notifyListener();
    }


    /**
     * Only one listener is kept. Setting another replaces it, and null turns notifications off.
     */
    public void setConversationChangedListener(ConversationsChangedListener listener) {
        this.listener = listener;
    }


    /**
     * Runs synchronously on the caller's thread after every insert, update and remove.
     */
    private void notifyListener() {
        if (listener != null) listener.onConversationsChanged();
    }


    protected abstract String getFileName();

    public interface ConversationsChangedListener {
        void onConversationsChanged();
    }
}

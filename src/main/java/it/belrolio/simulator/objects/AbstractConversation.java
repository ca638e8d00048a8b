package it.belrolio.simulator.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * messages is null until a subclass calls init(). The listener is transient, so it is not saved
 * and is null after a restore.
 */
public abstract class AbstractConversation<T extends Message> implements Serializable, java.lang.Comparable<AbstractConversation> {

    /**
     * La lista dei messaggi.
     * @see ArrayList
     */
    private ArrayList<T> messages;

    private transient MessagesChangedListener listener;

    /**
     * Inizializza la lista di messaggi.
     */
    protected void init() {
        messages = new ArrayList<>();
    }

    /**
     * Gets a {@link T} object from the message list.
     *
     * @param i the index of the object
     *
     * @return the message at index <code>i</code>
     *
     */
    public T getMessageAt(int i) {
        return messages.get(i);
    }


    /**
     * Returns the number of objects contained in the message list.
     *
     * @return the number of objects in the list
     *
     */
    public int messagesCount() {
        return messages.size();
    }


    /**
     * Inserts a {@link T} object in the list and starts a MessagesChanged event, if a listener is provided.
     *
     * @param m the message to insert
     *
     * @return the object index
     *
     */
    public int insertMessage(T m) {
        int i = messages.size();
        while (i > 0 && !messages.get(i-1).getDate().before(m.getDate())) i--;
        messages.add(i, m);
        notifyListener();
        return i;
    }


    /**
     * Updates a message when it changes.
     *
     * @param m the updated {@link T} object
     *
     * @return the new index of the objects
     *
     */
    public int updateMessage(T m) {
        // Removal uses equals. Re-inserting places the message by its current date, and the
        // listener is notified twice.
        removeMessage(m);
        return insertMessage(m);
    }

    /**
     * Removes a {@link T} object from the list.
     *
     * @param m the object to remove
     *
     */
    public void removeMessage(T m) {
        messages.remove(m);
        notifyListener();
    }


    /**
     * Removes an object from the list, looking for its index.
     *
     * @param pos the index of the object to remove
     *
     */
    public void removeMessageAt(int pos) {
        messages.remove(pos);
        notifyListener();
    }

    /**
     * Gets the last message of the conversation.
     *
     * @return A <code>Message</code> object representing the last message in the conversation, if it exists; <code>null</code> otherwise
     *
     */
    public Message getLastMessage() {
        // Messages are in date order, so this is the latest one.
        return (messages.size() == 0) ? null : messages.get(messagesCount() -1);
    }


    /**
     * Compares the conversation to another, using the last message added.
     *
     * @param another the other object to compare with
     *
     * @return <code>1</code> if the other conversation is <code>null</code> or if this conversation's last message is <code>null</code>
     *         <code>-1</code> if the other conversation's last message is <code>null</code>
     *         the result of the comparison between the two last messages otherwise
     *
     */
    @Override
    public int compareTo(AbstractConversation another) {
        // An empty conversation, or a null other, always compares as greater. Two empty
        // conversations each report being greater than the other.
        if (getLastMessage() == null || another == null) return 1;
        if (another.getLastMessage() == null) return -1;
        return getLastMessage().compareTo(another.getLastMessage());
    }


    public void setMessagesChangedListener(MessagesChangedListener listener) {
        this.listener = listener;
    }


    private void notifyListener() {
        if (listener != null) listener.onMessagesChanged();
    }


    public interface MessagesChangedListener {
        void onMessagesChanged();
    }
}

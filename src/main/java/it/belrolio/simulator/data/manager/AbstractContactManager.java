package it.belrolio.simulator.data.manager;

import android.content.Context;

import it.belrolio.simulator.objects.Contact;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Holds contacts sorted by their compareTo order and persists the whole list with Java
 * serialization, under the file name each subclass supplies.
 */
public abstract class AbstractContactManager<T extends Contact> {

    private ArrayList<T> contacts = new ArrayList<>();

    /**
     * Saves the contact list in a file.
     *
     * @param context the activity's context
     * @throws IOException if an error occurs
     *
     */
    protected void save(Context context) throws IOException {
        FileOutputStream fos = context.openFileOutput(getFileName(), Context.MODE_PRIVATE);
        try {
            ObjectOutputStream of = new ObjectOutputStream(fos);
            of.writeObject(contacts);
            of.close();
        } finally {
            fos.close();
        }
    }


    /**
     * Restores the contacts from a file.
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
                // Replaces the whole list with what was read. The cast is unchecked, so elements
                // are not verified to be of type T here.
                contacts = (ArrayList<T>) oi.readObject();
            } catch (ClassNotFoundException e) {
                throw new IOException("Dati non riconoscibili nel file specificato");
            }
            oi.close();
        } finally {
            fis.close();
        }
    }


    protected ArrayList<T> getContacts() {
        return contacts;
    }

    /**
     * Gets a {@link T} object from the contact list.
     *
     * @param position the index of the object
     *
     * @return the contact at index <code>position</code>
     *
     */
    public T getContactAt(int position) {
        return contacts.get(position);
    }


    /**
     * Returns the number of objects contained in the contact list.
     *
     * @return the number of objects in the list
     *
     */
    public int getContactsCount() {
        return contacts.size();
    }


    /**
     * Inserts a {@link Contact} object in the list, keeping the list sorted.
     *
     * @param c the contact to insert
     *
     * @return the object index
     *
     */
    public int insertContact(T c) {
        // Skips every contact that compares less than or equal to c, so c goes after any equal
        // ones. For order [A, B, B, C], inserting B returns 3. The scan is linear in the list
        // size.
        int i = 0;
        while (i < contacts.size() && contacts.get(i).compareTo(c) <= 0) i++;
        contacts.add(i, c);
        return i;
    }

    /**
     * Updates a contact when it changes.
     *
     * @param c the updated {@link T} object
     *
     * @return the new index of the objects
     *
     */
    public int updateContact(T c) {
        // Removing first keeps c from appearing twice. If c is not in the list (by equals), this
        // simply inserts it.
        removeContact(c);
        return insertContact(c);
    }


    /**
     * Removes a {@link T} object from the list.
     *
     * @param c the object to remove
     *
     */
    public void removeContact(T c) {
        contacts.remove(c);
    }


    protected abstract String getFileName();
}

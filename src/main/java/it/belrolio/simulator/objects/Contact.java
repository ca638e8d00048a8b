/*
 * A serializable value that holds a contact's name and a photo location string, and orders
 * contacts by name.
 */
package it.belrolio.simulator.objects;

import java.io.Serializable;

public class Contact implements Serializable, Comparable<Contact> {

    private String photoLocationString;
    private String name;

    public Contact(String name, String photoLocation) {
        this.photoLocationString = photoLocation;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getPhotoLocation() {
        return photoLocationString;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoLocation(String photoLocation) {
        this.photoLocationString = photoLocation;
    }

    @Override
    public int compareTo(Contact contact) {
        // This is case-sensitive lexicographic ordering, so "Zoe" sorts before "adam" because
        // uppercase letters have lower char values.
        return name.compareTo(contact.getName());
    }

}

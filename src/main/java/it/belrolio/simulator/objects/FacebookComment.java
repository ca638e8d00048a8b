/*
 * Holds one fake comment's like count, author contact, text and date, all fixed at construction,
 * with the date kept as free text; serializing one also serializes its Contact.
 */
package it.belrolio.simulator.objects;

import java.io.Serializable;

/**
 * A comment under the fake post.
 */
public class FacebookComment implements Serializable {

    private int likes;
    private Contact contact;
    private String comment;
    private String date;

    public FacebookComment(int likes, Contact contact, String comment, String date) {
        this.likes = likes;
        this.contact = contact;
        this.comment = comment;
        this.date = date;
    }

    public int getLikes() {
        return likes;
    }

    public Contact getContact() {
        return contact;
    }

    public String getComment() {
        return comment;
    }

    public String getDate() {
        return date;
    }
}

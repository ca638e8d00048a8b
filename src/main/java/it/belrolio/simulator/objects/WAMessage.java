/*
 * A chat message that adds a delivery status, a kind (text, image or sound) and an optional image
 * path to the base message. Every constructor chains to the three-argument one, which sets TEXT
 * and READ, so the longer constructors only override those defaults. The image path stays null
 * until setImagePath is called.
 */
package it.belrolio.simulator.objects;

import android.text.Spanned;

import java.util.Calendar;

public class WAMessage extends Message {

    private MessageStatus status;
    private MessageType type;
    private String imagePath;

    public WAMessage(Spanned text, Contact sender, Calendar date) {
        super(text, sender, date);
        type = MessageType.TEXT;
        status = MessageStatus.READ;
    }

    public WAMessage(Spanned text, Contact sender, Calendar date, MessageStatus status) {
        this(text, sender, date);
        this.status = status;
    }

    public WAMessage(Spanned text, Contact sender, Calendar date, MessageType type) {
        this(text, sender, date);
        this.type = type;
    }

    /**
     * Chains through the status constructor, then sets the type, so both given values replace the
     * defaults.
     */
    public WAMessage(Spanned text, Contact sender, Calendar date, MessageStatus status, MessageType type) {
        this(text, sender, date, status);
        this.type = type;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public enum MessageType {TEXT, IMAGE, SOUND}
    public enum MessageStatus {WAITING, SENT, DELIVERD, READ}
}

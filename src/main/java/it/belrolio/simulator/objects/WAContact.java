/*
 * A WhatsApp contact; SELF is one shared instance built from a fixed name constant and an empty
 * photo location.
 */
package it.belrolio.simulator.objects;

public class WAContact extends Contact {

    private static final String SELF_CONTACT_NAME = "WhatsAppSelfContactName";
    public static WAContact SELF = new WAContact(SELF_CONTACT_NAME, "");

    public WAContact(String name, String photoLocationString) {
        super(name, photoLocationString);
    }
}

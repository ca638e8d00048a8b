/*
 * Checks that the contact manager keeps contacts sorted by name on insert and update, and that a
 * list written by commitChanges comes back when a new instance loads it. Each test starts from a
 * cleared singleton, so getInstance builds a new manager from whatever file the app context holds.
 */
package it.belrolio.simulator.data.manager;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.belrolio.simulator.objects.WAContact;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class WAContactManagerTest {

    @Before
    public void freshManager() throws Exception {
        // Clears the static singleton by reflection. Without this, getInstance would hand back the
        // manager left by an earlier call instead of reading the stored file again.
        Field manager = WAContactManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    @Test
    public void keepsContactsSortedAndRestoresWhatItCommits() throws Exception {
        WAContactManager manager = WAContactManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(0, manager.getContactsCount());
        WAContact bob = new WAContact("Bob", "");
        // Each insert returns the index the contact landed at. Carl goes to 0, then Bob sorts
        // before Carl at 0, then Anna sorts before both at 0.
        assertEquals(0, manager.insertContact(new WAContact("Carl", "")));
        assertEquals(0, manager.insertContact(bob));
        assertEquals(0, manager.insertContact(new WAContact("Anna", "")));
        WAContact secondBob = new WAContact("Bob", "b.png");
        // A second Bob is expected at 2, after the existing Bob, which stays at 1 as the same
        // object.
        assertEquals(2, manager.insertContact(secondBob));
        assertSame(bob, manager.getContactAt(1));

        bob.setName("Zoe");
        // Renaming to Zoe and updating moves the contact to the end, leaving Anna, Bob (b.png),
        // Carl, Zoe.
        assertEquals(3, manager.updateContact(bob));
        manager.commitChanges();

        // Dropping the instance makes the next manager load what commitChanges wrote.
        freshManager();
        WAContactManager restored = WAContactManager.getInstance(RuntimeEnvironment.getApplication());
        String[] names = {"Anna", "Bob", "Carl", "Zoe"};
        assertEquals(names.length, restored.getContactsCount());
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], restored.getContactAt(i).getName());
        assertEquals("b.png", restored.getContactAt(1).getPhotoLocation());
    }

    @Test
    public void anUnreadableFileIsKeptWhenTheNextListIsCommitted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // These bytes are not a contact list, so the manager is expected to start empty.
        // Committing must then move them to a file with the .unreadable suffix rather than
        // overwrite them.
        byte[] unreadable = "not a contact list".getBytes("UTF-8");
        try (FileOutputStream file = context.openFileOutput("WhatsAppContacts", Context.MODE_PRIVATE)) {
            file.write(unreadable);
        }
        WAContactManager manager = WAContactManager.getInstance(context);
        assertEquals(0, manager.getContactsCount());
        manager.insertContact(new WAContact("Anna", ""));
        manager.commitChanges();

        assertArrayEquals(unreadable, Files.readAllBytes(context.getFileStreamPath("WhatsAppContacts.unreadable").toPath()));
    }
}

/*
 * Checks that the texts typed into TranslateActivity's fields page show up on its mock screen
 * page. The four fields are source and destination language and source and destination text. Each
 * language must also appear in a second CAP view on the screen. Wizards.page idles the looper and
 * returns the view of the fragment of the given class.
 */
package it.belrolio.simulator;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static it.belrolio.simulator.Wizards.page;
import static it.belrolio.simulator.Wizards.text;
import static it.belrolio.simulator.Wizards.type;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TranslateActivityTest {

    @Test
    public void typedTextShowsOnTheMockScreen() {
        TranslateActivity activity = Robolectric.buildActivity(TranslateActivity.class).setup().visible().get();
        View fields = page(activity, TranslateActivity.GTranslateFieldsFragment.class);
        View screen = page(activity, TranslateActivity.GTranslateScreenFragment.class);

        // type sets the text through the TextInputLayout's EditText; the screen is checked right
        // after with no idling, so the copy must happen during the text change itself.
        type(fields, R.id.sourceLanguage, "Italian");
        type(fields, R.id.destLanguage, "English");
        type(fields, R.id.sourceText, "Ciao");
        type(fields, R.id.destText, "Hello");

        assertEquals("Italian", text(screen, R.id.sourceLanguage));
        // The same source language must also show in the CAP view, so both views are updated from
        // one field.
        assertEquals("Italian", text(screen, R.id.sourceLanguageCAP));
        assertEquals("English", text(screen, R.id.destLanguage));
        assertEquals("English", text(screen, R.id.destLanguageCAP));
        assertEquals("Ciao", text(screen, R.id.sourceText));
        assertEquals("Hello", text(screen, R.id.destText));
    }
}

/*
 * Picks a language by index and checks that it is applied to the app configuration and named. It
 * then switches to another locale and reapplies the saved td_locale preference the way a later
 * screen would, checks the resulting date pattern, and finally checks that applying zh_HK ends in
 * English.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocaleHelperTest {

    @Test
    public void chosenLanguageIsSavedAndApplied() {
        Context c = RuntimeEnvironment.getApplication();
        // Index 3 gives the Germany locale and the name Deutsch.
        LocaleHelper.setLanguageByIndex(c, 3);
        assertEquals(Locale.GERMANY, c.getResources().getConfiguration().locale);
        assertEquals("Deutsch", LocaleHelper.getLanguageName(c));

        // a later screen applies the saved locale, as BaseActivity does
        LocaleHelper.applyLocaleString(c, "en_");
        // The saved value wins over the default passed in, so de_DE returns even though en_ was
        // applied just before.
        LocaleHelper.applyLocaleString(c, PrefsHelper.getString(c, "td_locale", LocaleHelper.getCurrentLocaleString(c)));
        assertEquals("de_DE", LocaleHelper.getCurrentLocaleString(c));
        assertEquals("d. MMM", LocaleHelper.getDateFormat(c.getResources().getConfiguration().locale));

        LocaleHelper.applyLocaleString(c, "zh_HK");
        assertEquals(Locale.ENGLISH, c.getResources().getConfiguration().locale);
    }
}

/*
 * Builds the feedback mail intent twice on a bare activity. The first time, with no Gmail package
 * installed, the intent must carry the recipient, subject and a body with app and model details,
 * and name no package. After a package named as Gmail is installed, the intent must target that
 * package, and the given text must lead the body, followed by a blank line.
 */
package com.cylalor.thirtydaylib.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmailUtilsTest {

    @Test
    public void feedbackMailIsBuiltAndPrefersGmail() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmailUtils.sendFeedbackEmail(activity);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback on Abs Workout", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Please tell us what we can do better. (App v1.0.r, Model "));
        // With the Gmail package absent no package is set, leaving the choice of app to the
        // system.
        assertNull(mail.getPackage());

        PackageInfo gmail = new PackageInfo();
        gmail.packageName = "com.google.android.gm";
        // Installing a bare PackageInfo with that name is enough for the later intent to target
        // it.
        shadowOf(activity.getPackageManager()).installPackage(gmail);
        EmailUtils.sendFeedbackEmailWithText(activity, "It works");
        mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.gm", mail.getPackage());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("It works\n\n"));
    }
}

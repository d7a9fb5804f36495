package ixbelia.sixpackabs.absworkout.views.weightsetdialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Today's date as "yyyy-MM-dd", the form the weight dialog parses.
 */
public class DateStrings {

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }
}

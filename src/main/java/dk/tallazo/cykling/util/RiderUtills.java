/*
 * Computes an age in whole years from a birth date against the current date in the default time
 * zone.
 */
package dk.tallazo.cykling.util;

import java.util.Calendar;
import java.util.Date;

public class RiderUtills {

    private RiderUtills() {
    }

    /**
     * Age in whole years today; the birthday itself counts as a full year.
     */
    public static int getAge(Date dateOfBirth) {
        Calendar today = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(dateOfBirth);
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Before this year's birthday the year difference is one too many: born 15 June 1990, on
        // 14 June 2024 it gives 34 minus 1 = 33.
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}

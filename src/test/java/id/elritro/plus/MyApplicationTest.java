/*
 * Checks MyApplication's static signed-in user. saveUserGlobal stores the user so that reloadUser
 * can rebuild the statics after they are reset, and clearUserGlobal wipes it. The user type and
 * date passed to saveUserGlobal decide showAds. Each test ends by signing out, so the next one
 * starts with no user.
 */
package id.elritro.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import id.elritro.plus.activities.MyApplication;

/** The rules the jobs rest on: the signed-in user kept across starts, and who sees ads. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    /**
     * Runs after every test because the user lives in statics and in the storage that reloadUser
     * reads, and both outlive a test instance.
     */
    @After
    public void signOut() {
        MyApplication.clearUserGlobal();
    }

    @Test
    public void theUserIsSavedReloadedAndCleared() {
        MyApplication.saveUserGlobal("5", "Rina", "rina@example.com", "", "Perempuan", "tok5", 1, "", "", true);
        MyApplication.userId = "0"; // as a new start finds the statics
        MyApplication.userIdNumber = 0;
        MyApplication.userToken = "";
        // reloadUser must rebuild the id, its number and the token from what saveUserGlobal
        // stored, not from the statics that were just reset.
        MyApplication.reloadUser();
        assertEquals("5", MyApplication.userId);
        assertEquals(5, MyApplication.userIdNumber);
        assertEquals("tok5", MyApplication.userToken);

        MyApplication.clearUserGlobal();
        // After clearing, a reload gives the signed-out values "0" and 0 rather than the earlier
        // user.
        MyApplication.reloadUser();
        assertEquals("0", MyApplication.userId);
        assertEquals(0, MyApplication.userIdNumber);
    }

    @Test
    public void adsStopOnlyForAPaidAccountThatHasNotExpired() {
        MyApplication.saveUserGlobal("5", "Rina", "rina@example.com", "", "", "tok5", 1, "", "", false);
        assertTrue(MyApplication.showAds);
        // Only this type 2 call turns ads off; type 1 with no date, and type 3 with the earlier
        // date, leave them on.
        MyApplication.saveUserGlobal("5", "Rina", "rina@example.com", "", "", "tok5", 2, "2027-01-15", "", false);
        assertFalse(MyApplication.showAds);
        MyApplication.saveUserGlobal("5", "Rina", "rina@example.com", "", "", "tok5", 3, "2026-01-15", "", true);
        assertTrue(MyApplication.showAds);
    }
}

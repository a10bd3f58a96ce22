/*
 * Calls public helpers directly, outside any screen: RSA key handling and encryption, the
 * messagesDB table's insert, update, read, count and delete, and the DelayedHomeLaunch and
 * FallbackHomeLaunch runnables against a SplashScreen. tearDown blanks GTConstants.privateKey and
 * RSA.privateKey so a key generated in one test does not carry into another.
 */
package com.valdenix.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import com.valdenix.db.messagesDB;
import com.valdenix.util.GTConstants;
import com.valdenix.util.RSA;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The public calls that no screen uses: RSA, messagesDB and the two home-launch runnables. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    @After
    public void tearDown() {
        GTConstants.privateKey = "";
        RSA.privateKey = null;
    }

    @Test
    public void rsaRoundTripWithTheGeneratedKey() throws Exception {
        // With no key generated yet, the argument comes back unchanged; after generateSecretKey it
        // comes back prefixed with GTConstants.privateKey.
        assertEquals("officer", RSA.getPrivateKey("officer"));
        byte[] secret = RSA.generateSecretKey();
        assertEquals(16, secret.length);
        String key = RSA.getPrivateKey("officer");
        assertEquals(GTConstants.privateKey + "officer", key);

        // The string overloads take the derived key; the round trip checks that decrypt undoes
        // encrypt.
        String cipher = RSA.encrypt("Patrol report: gate 3 open", key);
        assertNotEquals("Patrol report: gate 3 open", cipher);
        assertEquals("Patrol report: gate 3 open", RSA.decrypt(cipher, key));
        byte[] iv = new byte[16];
        // The byte-array overloads take the key and IV explicitly, and the round trip needs the
        // same pair on both sides.
        assertEquals("raw", new String(RSA.decrypt(RSA.encrypt("raw".getBytes("UTF-8"), secret, iv), secret, iv), "UTF-8"));
    }

    @Test
    public void messagesInsertUpdateReadCountDelete() {
        messagesDB db = new messagesDB(RuntimeEnvironment.getApplication());
        db.open();
        // insertRecord returns the new row id; a null date gives -1 and adds no row, so the count
        // stays at 2.
        long first = db.insertRecord("text", "01/02/2026", "pw", "no", "hello");
        long second = db.insertRecord("text", "01/02/2026", "pw", "no", "world");
        assertEquals(-1, db.insertRecord("text", null, "pw", "no", "no date"));
        assertEquals(2, db.getNumRecords());

        // UpdateRecord returns the number of rows changed: 1 for an existing id and 0 for id 999,
        // which is not in the table.
        assertEquals(1, db.UpdateRecord(first, "mail", "02/02/2026", "pw2", "yes", "changed"));
        assertEquals(0, db.UpdateRecord(999, "mail", "02/02/2026", "pw2", "yes", "none"));
        // Columns 1 to 5 follow the argument order of insert and update.
        Cursor row = db.getRecordByRowID(String.valueOf(first));
        assertEquals("mail", row.getString(1));
        assertEquals("02/02/2026", row.getString(2));
        assertEquals("pw2", row.getString(3));
        assertEquals("yes", row.getString(4));
        assertEquals("changed", row.getString(5));
        row.close();

        // deleteRecord returns true the first time and false the second; afterwards the lookup
        // returns null and exists is false.
        assertTrue(db.deleteRecord(second));
        assertFalse(db.deleteRecord(second));
        assertNull(db.getRecordByRowID(String.valueOf(second)));
        assertFalse(db.exists(String.valueOf(second)));
        assertEquals(1, db.getNumRecords());
        // deleteDB empties the table while the connection stays open, so the count can still be
        // read.
        db.deleteDB();
        assertEquals(0, db.getNumRecords());
        db.close();
    }

    @Test
    public void homeLaunchesOnlyWhileTheSyncHasNotFinished() {
        // Both runnables are held to the same expectations.
        for (boolean delayed : new boolean[] {true, false}) {
            // create() only, without the rest of setup; the loop drains any intents SplashScreen
            // started itself, so the null check below refers to the runnable alone.
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();
            while (shadowOf(splash).getNextStartedActivity() != null) { }
            Runnable launch = delayed ? new DelayedHomeLaunch(splash) : new FallbackHomeLaunch(splash);

            // With the sync marked complete the runnable starts nothing and leaves the splash
            // open; with it incomplete it starts HomeScreen and finishes the splash.
            splash.syncComplete = true;
            launch.run();
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertFalse(splash.isFinishing());

            splash.syncComplete = false;
            launch.run();
            assertEquals(HomeScreen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertTrue(splash.isFinishing());
        }
    }
}

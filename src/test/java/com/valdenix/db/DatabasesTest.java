package com.valdenix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabasesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static List<String> column(Cursor c, int index) {
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) values.add(c.getString(index));
        c.close();
        return values;
    }

    @Test
    public void preferencesLastRowReadByColumnAsSplashScreenDoes() {
        PreferenceDB prefs = new PreferenceDB(ctx);
        assertFalse(prefs.checkDataBase());
        prefs.open();
        prefs.insertRecord("a", "b", "c", "d", "e", "f", "g", "h", "i", "j");
        prefs.insertRecord("30", "10", "127.0.0.1", "5000", "911", "U1", "40", "LIC", "phone", "false");
        prefs.close();

        assertTrue(prefs.checkDataBase());
        prefs.open();
        Cursor c = prefs.getallRecords();
        assertTrue(c.moveToLast());
        String[] row = new String[10];
        for (int i = 1; i <= 10; i++) row[i - 1] = c.getString(i);
        c.close();
        prefs.close();
        assertEquals(Arrays.asList("30", "10", "127.0.0.1", "5000", "911", "U1", "40", "LIC", "phone", "false"),
                Arrays.asList(row));
    }

    @Test
    public void paramsByNameAndReplacedPerName() {
        GTParams params = new GTParams(ctx).open();
        params.insertRecord("officer", "Ann");
        params.insertRecord("tour", "North");
        params.insertRecord("officer", "Bob");
        assertEquals(Arrays.asList("Ann", "Bob"), column(params.getRecordByParameter("officer"), 2));

        Cursor c = params.getRecordByParameter("tour");
        assertTrue(c.moveToFirst());
        assertEquals(1, params.UpdateRecord(c.getInt(0), "tour", "South"));
        c.close();
        assertEquals(Arrays.asList("South"), column(params.getRecordByParameter("tour"), 2));

        assertEquals(2, params.deleteRecordsByParameter("officer"));
        assertEquals(0, params.getRecordByParameter("officer").getCount());
        assertEquals(1, params.getallRecords().getCount());
        params.close();
    }

    @Test
    public void eventsCountedAndDeletedViolationsCountedPerPlate() {
        GuardTraxDB events = new GuardTraxDB(ctx).open();
        events.insertRecord("$GM,1");
        events.insertRecord("$GM,2");
        Cursor c = events.getallRecords();
        assertTrue(c.moveToFirst());
        assertTrue(events.deleteRecord_id(c.getLong(0)));
        c.close();
        assertEquals(Arrays.asList("$GM,2"), column(events.getallRecords(), 1));
        assertEquals(1, events.getnumRecords());

        assertEquals(1, events.updateViolation("ABC123", "CA", "01/02/25", "10:00"));
        assertEquals(1, events.updateViolation("XYZ9", "NV", "01/02/25", "10:05"));
        assertEquals(2, events.updateViolation("ABC123", "OR", "01/03/25", "11:30"));
        events.deleteDB();
        assertEquals(0, events.getnumRecords());

        c = events.getViolations("ABC123");
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        String[] row = new String[5];
        for (int i = 1; i <= 5; i++) row[i - 1] = c.getString(i);
        c.close();
        events.close();
        assertEquals(Arrays.asList("ABC123", "OR", "01/03/25", "11:30", "2"), Arrays.asList(row));
    }

    @Test
    public void makesAndModelsFromShippedAsset() {
        autoMakeModelDB db = new autoMakeModelDB(ctx).open();
        List<String> makes = column(db.getDistinctRecordByColumn("1"), 0);
        assertEquals(Arrays.asList("Chevrolet", "Dodge", "Ford", "Honda", "Hyundai", "Jeep", "Nissan", "Toyota"), makes);
        assertEquals(Arrays.asList("Explorer", "F-150", "Mustang"), column(db.getModelsByMake("Ford"), 1));
        db.close();
    }
}

package com.soldanix.zapbuddy.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyedRecordsTest {

    @Test
    public void parseReadsTheFirstKeyOfTheFirstElement() {
        KeyedRecords parsed = new KeyedRecords().parse(
                "[{\"Ann\":[{\"phone\":\"+1555\",\"type\":\"mobile\"},{\"phone\":\"+1666\"}]}, {\"Bob\":[]}]");
        assertEquals("Ann", parsed.getKey());
        assertEquals(2, parsed.getRecords().size());
        assertEquals("+1555", parsed.getRecords().get(0).get("phone"));
        assertEquals("mobile", parsed.getRecords().get(0).get("type"));
        assertEquals("+1666", parsed.getRecords().get(1).get("phone"));

        assertNull(new KeyedRecords().parse("not json"));
        assertNull(new KeyedRecords().parse("[]"));
    }
}

package com.soldanix.zapbuddy.AppUtilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonChecksTest {

    private static JSONArray batch(String firstElement) throws JSONException {
        return new JSONArray("[" + firstElement + ", {\"msgBody\":\"x\",\"isCall\":\"true\"}]");
    }

    @Test
    public void fieldCountsOnlyWhenPresentAndNotEmpty() throws JSONException {
        JSONObject o = new JSONObject("{\"a\":\"x\",\"empty\":\"\",\"nul\":null,\"zero\":0}");
        assertTrue(JsonFieldChecks.hasNonEmptyField("a", o));
        assertTrue(JsonFieldChecks.hasNonEmptyField("zero", o));
        assertFalse(JsonFieldChecks.hasNonEmptyField("empty", o));
        assertFalse(JsonFieldChecks.hasNonEmptyField("nul", o));
        assertFalse(JsonFieldChecks.hasNonEmptyField("missing", o));
    }

    @Test
    public void batchKindIsReadFromTheFirstElementOnly() throws JSONException {
        assertTrue(JsonMessageChecks.hasMessageBody(batch("{\"msgBody\":\"hi\"}")));
        assertFalse(JsonMessageChecks.hasMessageBody(batch("{\"statusId\":\"s1\"}")));
        assertFalse(JsonMessageChecks.isCallMessage(batch("{\"msgBody\":\"hi\"}")));
        assertTrue(JsonMessageChecks.hasStatusId(batch("{\"statusId\":\"s1\"}")));
        assertFalse(JsonMessageChecks.hasStatusId(batch("{\"statusId\":\"\"}")));
        assertTrue(JsonMessageChecks.hasUpdate(batch("{\"update\":\"u\"}")));
        assertTrue(JsonMessageChecks.hasGroupName(batch("{\"groupName\":\"g\"}")));
        assertFalse(JsonMessageChecks.hasGroupName(batch("{\"groupName\":null}")));
        try {
            JsonMessageChecks.hasMessageBody(new JSONArray());
            fail("an empty batch has no first element");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void callAndStoryFlagsMustBeTrueInAnyCase() throws JSONException {
        assertTrue(JsonMessageChecks.isCallMessage(batch("{\"isCall\":true}")));
        assertTrue(JsonMessageChecks.isCallMessage(batch("{\"isCall\":\"TRUE\"}")));
        assertFalse(JsonMessageChecks.isCallMessage(batch("{\"isCall\":\"false\"}")));
        assertTrue(JsonMessageChecks.hasStoryStatusId(batch("{\"isStory\":\"True\",\"storyStatusUniqueId\":\"1\"}")));
        assertFalse(JsonMessageChecks.hasStoryStatusId(batch("{\"isStory\":false,\"storyStatusUniqueId\":\"1\"}")));
        assertFalse(JsonMessageChecks.hasStoryStatusId(batch("{\"isStory\":true}")));
        // A story body needs isStory present, whatever its value.
        assertTrue(JsonMessageChecks.hasStoryBody(batch("{\"isStory\":false,\"storyBody\":\"b\"}")));
        assertFalse(JsonMessageChecks.hasStoryBody(batch("{\"storyBody\":\"b\"}")));
    }
}

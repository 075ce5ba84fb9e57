/*
 * Each test calls its helper directly, with no screen or server, so the rules are checked on their
 * own inputs.
 */
package com.dratetro.playben10gamesandvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the screens rest on: the page wrapper, the config store and the JSON presence check. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void onlyTheFirstH2AndTheFirstSectionEndAreWrapped() {
        HtmlUtils utils = new HtmlUtils();

        String html = utils.processHtml("<section><h2>A</h2></section><section><h2>B</h2></section>");
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts the
        // matches. Two sections still give one container and one monkeypatch script.
        assertEquals(1, html.split("id=\"container\"", -1).length - 1);
        assertTrue(html.contains("<div id=\"container\" style=\"width: 100%; min-height: 100%; padding: 10px 20px;\"><h2>A"));
        assertEquals(1, html.split("monkeypatch.js", -1).length - 1);
        assertTrue(html.contains("<h2>A</h2></section></div><script src=\"file:///android_asset/monkeypatch.js\"></script><section><h2>B"));

        // HTML with no h2 or section still gets the padded body and the GameGuides.js script, and
        // its percent sign passes through unchanged.
        String plain = utils.processHtml("<p>50% off</p>");
        assertTrue(plain.contains("<body style=\"padding: 0px;\"><p>50% off</p><script src=\"file:///android_asset/GameGuides.js\">"));
        assertFalse(plain.contains("container"));
        assertFalse(plain.contains("monkeypatch"));
    }

    @Test
    public void aConfigKeepsEarlierValuesForAbsentKeysAndSavesNothingWhenANumberIsBad() throws Exception {
        Preference preference = new Preference(RuntimeEnvironment.getApplication());

        preference.config(new JSONObject("{\"appid\":\"a\",\"appkey\":\"k\",\"max\":5,\"select\":4}"));
        // An empty appkey and a null select count as absent, matching Json.has below, so they keep
        // k and 4; max is missing and keeps 5.
        preference.config(new JSONObject("{\"appid\":\"b\",\"appkey\":\"\",\"select\":null}"));
        assertEquals("b", preference.appid());
        assertEquals("k", preference.appkey());
        assertEquals(5, preference.max());
        assertEquals(4, preference.select());

        // A max that is not a number rejects the whole config, so even the new appid c is not
        // saved.
        preference.config(new JSONObject("{\"appid\":\"c\",\"max\":\"many\"}"));
        assertEquals("b", preference.appid());
    }

    @Test
    public void jsonHasCountsZeroButNotNullOrEmpty() throws Exception {
        JSONObject json = new JSONObject("{\"zero\":0,\"none\":null,\"empty\":\"\"}");

        assertTrue(Json.has(json, "zero"));
        assertFalse(Json.has(json, "none"));
        assertFalse(Json.has(json, "empty"));
        assertFalse(Json.has(json, "absent"));
    }
}

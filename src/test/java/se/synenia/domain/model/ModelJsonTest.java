/*
 * These tests check the JSON mapping of domain and config models through the app's shared mapper,
 * which ignores unknown properties. json() lets the inputs use single quotes. The cases cover
 * defaults for absent fields, the choice of CMP and Auth subtypes, title group order and
 * filtering, and how Duration prints years.
 */
package se.synenia.domain.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.List;

import org.joda.time.Period;
import org.junit.Test;

import se.synenia.prenlyapi.api.model.request.Duration;
import se.synenia.storage.model.appconfig.Auth;
import se.synenia.storage.model.appconfig.CmpStorageModel;
import se.synenia.storage.model.appconfig.NoCmp;
import se.synenia.storage.model.appconfig.OAuth2AuthorizationCode;
import se.synenia.storage.model.appconfig.PrenlyCmp;
import se.synenia.storage.model.appconfig.Spid;
import unnamed.ObjectMappersKt;

public class ModelJsonTest {
    private final ObjectMapper mapper = ObjectMappersKt.getObjectMapper();

    private static String json(String singleQuoted) {
        // Every single quote becomes a double quote, so test values cannot contain an apostrophe.
        return singleQuoted.replace('\'', '"');
    }

    @Test
    public void userAndIssueIdentifierAreReadFromServerJson() throws Exception {
        // The mapper skips the "unknown" property; surname is absent from the JSON yet reads as an
        // empty string, not null.
        User user = mapper.readValue(json("{'account_id':'a1','email':'e@x.se','firstname':'Ada','unknown':1}"), User.class);
        assertEquals("a1", user.getAccountId());
        assertEquals("Ada", user.getFirstname());
        assertEquals("", user.getSurname());

        IssueIdentifier id = mapper.readValue(json("{'title_id':7,'issue_id':'i-3'}"), IssueIdentifier.class);
        // The comparison relies on IssueIdentifier's equals, with title_id 7 and issue_id "i-3".
        assertEquals(new IssueIdentifier(7, "i-3"), id);
    }

    @Test
    public void cmpTypePicksTheModelAndAnUnknownOrMissingTypeGivesNoCmp() throws Exception {
        String body = "'features_by_purpose':{'analytics':['p1']},'version_hash':'h'";
        // The "type" property chooses the subclass: "prenly-cmp" gives PrenlyCmp, and
        // features_by_purpose keeps its list ["p1"] under "analytics".
        CmpStorageModel prenly = mapper.readValue(json("{'type':'prenly-cmp'," + body + "}"), CmpStorageModel.class);
        assertTrue(prenly instanceof PrenlyCmp);
        assertEquals(Arrays.asList("p1"), prenly.getFeatureByPurpose().get("analytics"));

        CmpStorageModel unknown = mapper.readValue(json("{'type':'other-cmp'," + body + "}"), CmpStorageModel.class);
        CmpStorageModel missing = mapper.readValue(json("{" + body + "}"), CmpStorageModel.class);
        // An unrecognised type and a missing type both fall back to NoCmp, whose type is "none",
        // while the other properties such as version_hash are still read.
        assertTrue(unknown instanceof NoCmp);
        assertTrue(missing instanceof NoCmp);
        assertEquals("none", unknown.getType());
        assertEquals("h", missing.getVersionHash());
    }

    @Test
    public void authSubtypeIsChosenByItsModule() throws Exception {
        Auth oauth = mapper.readValue(json("{'module':'oauth2-authorization-code','enabled':true,'show_login':true}"), Auth.class);
        // This JSON has no show_login and still parses into Spid.
        Auth spid = mapper.readValue(json("{'module':'spid','enabled':false}"), Auth.class);
        assertTrue(oauth instanceof OAuth2AuthorizationCode);
        assertEquals("oauth2-authorization-code", oauth.getModule());
        assertTrue(oauth.getShowLogin());
        assertTrue(spid instanceof Spid);
    }

    @Test
    public void titleGroupKeepsItsIdOrderAndFiltersByType() throws Exception {
        TitleGroup group = mapper.readValue(json("{'title_ids':[3,1,7]}"), TitleGroup.class);
        List<Title> titles = Arrays.asList(mapper.readValue(json(
                "[{'id':1,'type':'standard'},{'id':3,'type':'insert'},{'id':5,'type':'standard'}]"), Title[].class));

        // Titles come out in title_ids order, 3 before 1. Id 7 has no title and is dropped, and
        // title 5 is not in the group.
        List<Title> all = TitleGroupExtensionsKt.getTitles(group, titles);
        assertEquals(2, all.size());
        assertEquals(3, all.get(0).getId());
        assertEquals(1, all.get(1).getId());
        // Filtering by main keeps only title 1, whose type is standard; title 3, an insert, is
        // left out.
        List<Title> main = TitleGroupExtensionsKt.getTitles(group, titles, TitleGroup.TitleType.main);
        assertEquals(1, main.size());
        assertEquals(1, main.get(0).getId());
    }

    @Test
    public void durationPrintsWholeYearsAndMakesNonPositiveCountsOneYear() {
        assertEquals("P3Y", Duration.year(3).toString());
        // A count of 0 still gives "P1Y", so a count that is not positive becomes one year.
        assertEquals("P1Y", Duration.year(0).toString());
        // offset keeps whole years only, so "P2Y5M" prints as "P2Y".
        assertEquals("P2Y", Duration.offset(Period.parse("P2Y5M")).toString());
    }
}

/*
 * Plain JUnit checks, with no Android runtime, of the UPnP content directory's search and sort
 * capabilities and of a few helpers. node builds an ItemNode with only the fields the capabilities
 * read, and title wraps a single TitleSearchCap comparison. The missing values checked here (a
 * null criteria value, title or id, or an absent date or class) make searches fail and make sorts
 * report equal.
 */
package com.dorrobex.module.upnp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrobex.module.dlna.util.TimeUtil;
import com.dorrobex.module.upnp.upnp.std.av.server.object.ContentNode;
import com.dorrobex.module.upnp.upnp.std.av.server.object.SearchCriteria;
import com.dorrobex.module.upnp.upnp.std.av.server.object.item.ItemNode;
import com.dorrobex.module.upnp.upnp.std.av.server.object.search.IdSearchCap;
import com.dorrobex.module.upnp.upnp.std.av.server.object.search.TitleSearchCap;
import com.dorrobex.module.upnp.upnp.std.av.server.object.sort.DCDateSortCap;
import com.dorrobex.module.upnp.upnp.std.av.server.object.sort.DCTitleSortCap;
import com.dorrobex.module.upnp.upnp.std.av.server.object.sort.UPnPClassSortCap;
import com.dorrobex.module.upnp.util.FileUtil;
import com.dorrobex.module.upnp.util.ListenerList;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class UpnpRulesTest {
    private static ItemNode node(String id, String title, String upnpClass, long date) {
        ItemNode n = new ItemNode();
        n.setID(id);
        n.setTitle(title);
        n.setUPnPClass(upnpClass);
        n.setDateTime(date);
        return n;
    }

    /**
     * The criteria value comes first and the node's title second, so title("<", "Song", "Aria")
     * asks whether "Aria" is less than "Song".
     */
    private static boolean title(String op, String value, String title) {
        return new TitleSearchCap().compare(new SearchCriteria(op, value), node("1", title, null, 0));
    }

    @Test
    public void titleSearchFollowsEachOperator() {
        assertTrue(title("=", "Song", "Song"));
        assertTrue(title("<=", "Song", "Song"));
        assertTrue(title(">=", "Song", "Song"));
        assertFalse(title("<", "Song", "Song"));
        // "Aria" sorts before "Song", so < holds and > fails; swapping the two arguments flips the
        // result.
        assertTrue(title("<", "Song", "Aria"));
        assertFalse(title(">", "Song", "Aria"));
        assertTrue(title(">", "Aria", "Song"));
        // contains and doesNotContain test for a substring, and "on" occurs in "Song".
        assertTrue(title("contains", "on", "Song"));
        assertFalse(title("contains", "x", "Song"));
        assertTrue(title("doesNotContain", "x", "Song"));
        assertFalse(title("doesNotContain", "on", "Song"));
        // A null value or a null title fails the match, even under doesNotContain.
        assertFalse(title("=", null, "Song"));
        assertFalse(title("doesNotContain", "x", null));
    }

    @Test
    public void idSearchMatchesOnlyEquality() {
        IdSearchCap cap = new IdSearchCap();
        assertTrue(cap.compare(new SearchCriteria("=", "7"), node("7", null, null, 0)));
        assertFalse(cap.compare(new SearchCriteria("=", "7"), node("8", null, null, 0)));
        // IdSearchCap accepts only "=", so >= fails even though the ids are equal.
        assertFalse(cap.compare(new SearchCriteria(">=", "7"), node("7", null, null, 0)));
        assertFalse(cap.compare(new SearchCriteria("=", "7"), node(null, null, null, 0)));
    }

    @Test
    public void sortCapsOrderAndTreatMissingAsEqual() {
        ItemNode early = node("1", "Zoo", "object.item", 0L);
        // 1L << 40 is 1099511627776, far beyond int range, so the date sort must compare full long
        // values.
        ItemNode late = node("2", "apple", "object.item.audioItem", 1L << 40);
        assertTrue(new DCDateSortCap().compare(early, late) < 0);
        assertTrue(new DCDateSortCap().compare(late, early) > 0);
        // A bare ContentNode with no date, and a null node, both compare as 0 against a dated
        // node.
        assertEquals(0, new DCDateSortCap().compare(new ContentNode(), late));
        assertEquals(0, new DCDateSortCap().compare(null, late));
        // The title sort puts "Zoo" before "apple", as case-sensitive String order does (code
        // point 90 for Z against 97 for a).
        assertTrue(new DCTitleSortCap().compare(early, late) < 0);
        assertEquals(0, new DCTitleSortCap().compare(early, node("3", null, null, 0)));
        // "object.item" is a prefix of "object.item.audioItem", so it sorts first.
        assertTrue(new UPnPClassSortCap().compare(early, late) < 0);
        assertEquals(0, new UPnPClassSortCap().compare(early, node("3", null, null, 0)));
    }

    @Test
    public void utilities() throws Exception {
        File f = File.createTempFile("upnp", ".xml");
        Files.write(f.toPath(), "<a/>".getBytes());
        assertArrayEquals("<a/>".getBytes(), FileUtil.load(f));
        // Loading a missing path returns an empty array rather than throwing.
        assertEquals(0, FileUtil.load(f.getPath() + ".missing").length);
        // The XML name check ignores case, and a null name gives false.
        assertTrue(FileUtil.isXMLFileName("A.XML"));
        assertFalse(FileUtil.isXMLFileName(null));
        f.delete();

        ListenerList list = new ListenerList();
        // add returns false for a duplicate and leaves the size at 1.
        assertTrue(list.add("a"));
        assertFalse(list.add("a"));
        assertEquals(1, list.size());

        // formatTime takes milliseconds: 125000 is 2 min 5 s, giving "02:05", and 3725000 is 1 h 2
        // min 5 s, which adds an hour field.
        assertEquals("02:05", TimeUtil.formatTime(125000));
        assertEquals("01:02:05", TimeUtil.formatTime(3725000));
    }
}

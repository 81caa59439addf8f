/*
 * Checks the shipped index end to end: the indices loaded at start, the same tree built from
 * XMLParser's elements, the positions in parse errors, and the screens from the group list through
 * nested index lists, search and Select All to the map canvas. Each test starts on the map of a
 * new phone set up by Emulator. group() and search() walk the command sequences that several tests
 * share, each step waiting for the next screen before choosing again.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class IndexTest extends Emulator {
    @Test
    public void startShowsTheMapWithTheShippedIndex() {
        assertSame(canvas, Display.getDisplay(browser).getCurrent());
        assertEquals(4, browser.indices.size());
        // The fourth index is a subindex whose first entry is itself the Hotels index.
        Index services = (Index) browser.indices.elementAt(3);
        assertEquals("Services", services.name);
        assertEquals(Index.SUBINDEX, services.type);
        assertEquals("Hotels", services.objects[0].name);
    }

    @Test
    public void documentTreeGivesTheSameIndicesAsLoadIndex() {
        // The resource is read as UTF-8, and the root's index children are walked with
        // getNextSibling; getCounter must equal the number of indices MapBrowser holds.
        XMLElement root = new XMLParser(new InputStreamReader(
                getClass().getResourceAsStream("/index.xml"), StandardCharsets.UTF_8)).getRoot();
        XMLElement elem = root.getSibling("index");
        assertEquals(browser.indices.size(), elem.getCounter());
        for (int i = 0; i < browser.indices.size(); i++, elem = elem.getNextSibling()) {
            assertSameIndex((Index) browser.indices.elementAt(i), new Index(elem));
        }
        // An empty root has no children to enumerate.
        assertFalse(new XMLParser(new StringReader("<city/>")).enumerateRootSiblings("city").hasMoreElements());
    }

    /**
     * Nested indices are compared by recursion; any other entry by name, info, image and its
     * points array element by element.
     */
    static void assertSameIndex(Index expected, Index actual) {
        assertEquals(expected.name, actual.name);
        assertEquals(expected.type, actual.type);
        assertEquals(expected.objects.length, actual.objects.length);
        for (int i = 0; i < expected.objects.length; i++) {
            Location loc = expected.objects[i];
            if (loc instanceof Index) {
                assertSameIndex((Index) loc, (Index) actual.objects[i]);
            } else {
                assertEquals(loc.name, actual.objects[i].name);
                assertArrayEquals(loc.points, actual.objects[i].points);
                assertEquals(loc.info, actual.objects[i].info);
                assertEquals(loc.image, actual.objects[i].image);
            }
        }
    }

    @Test
    public void malformedDocumentsGiveXMLExceptionWithTheirLine() {
        try {
            new XMLParser(new StringReader("<city>\n  <index n=\"a\" type=\"p\">\n</city>")).getRoot();
            fail();
        } catch (XMLException x) {
            assertTrue(x.getMessage(), x.getMessage().startsWith("line 3,"));
        }
        // A builder's refusal is given again with the position where the parser stood.
        try {
            new XMLParser(new StringReader("<index\n type=\"circle\"/>")).parse(new XMLBuilder() {
                public XMLBuilder addElement(String tag) {
                    return new IndexBuilder(new Index());
                }
            });
            fail();
        } catch (XMLException x) {
            assertEquals("line 2, column 14: invalid index type: circle", x.getMessage());
        }
    }

    @Test
    public void streetsLeadThroughNestedIndicesToTheMap() {
        IndexList services = group("Services");
        // The Services list offers no Select All.
        assertFalse(offers(services, MapBrowser.ALL_CMD));
        select(services, "Hotels");
        IndexList hotels = next(browser, services, IndexList.class);
        select(hotels, "Hotel Iveria");
        // Auto zoom: a point fits on the detailed level, centred.
        next(browser, hotels, BrowserCanvas.class);
        // The hotel is shown at scale 1 with the view origin half the 176-pixel screen back from
        // the point: 5200 - 88 = 5112.
        assertEquals(2, canvas.level);
        assertEquals(1, canvas.scale);
        assertEquals(5200 - 88, canvas.x);
        assertEquals(3000 - 88, canvas.y);
        assertTrue(offers(canvas, MapBrowser.ZOOM_OUT_CMD));
        assertEquals("Hotel Iveria", canvas.selection[0].name);

        // A street is too long for the detailed level.
        IndexList streets = group("Streets");
        select(streets, "Rustaveli Avenue");
        next(browser, streets, BrowserCanvas.class);
        // The street stays on the overview level at scale 10, from where zoom in is offered.
        assertEquals(1, canvas.level);
        assertEquals(10, canvas.scale);
        assertTrue(offers(canvas, MapBrowser.ZOOM_IN_CMD));

        // An entry with info text shows it first; Map selects the entry.
        IndexList sights = group("Sights");
        select(sights, "Narikala Fortress");
        InfoForm info = next(browser, sights, InfoForm.class);
        assertEquals("Fortress above the old town, open daily.",
                ((StringItem) info.get(0)).getText());
        // The form holds the info text and one more item.
        assertEquals(2, info.size());
        choose(info, MapBrowser.MAP_CMD);
        next(browser, info, BrowserCanvas.class);
        assertEquals("Narikala Fortress", canvas.selection[0].name);

        // Clean removes the selection and with it the commands that need one.
        choose(canvas, MapBrowser.CLEAN_CMD);
        assertNull(canvas.selection);
        assertFalse(offers(canvas, MapBrowser.CLEAN_CMD));
        assertFalse(offers(canvas, MapBrowser.NEXT_CMD));
    }

    /** Streets, then one of the top-level indices. */
    IndexList group(String name) {
        // Index opens the group list from the canvas; the chosen group then opens its index list.
        choose(canvas, MapBrowser.INDEX_CMD);
        GroupList groups = next(browser, canvas, GroupList.class);
        select(groups, name);
        return next(browser, groups, IndexList.class);
    }

    SearchForm search(IndexList list, String prefix) {
        // Search is chosen on the list to open the form and again on the form to run it; the
        // caller awaits the result list or an alert.
        choose(list, MapBrowser.SEARCH_CMD);
        SearchForm form = next(browser, list, SearchForm.class);
        form.setString(prefix);
        choose(form, MapBrowser.SEARCH_CMD);
        return form;
    }

    @Test
    public void searchListsTheEntriesThatBeginWithThePrefix() {
        IndexList sights = group("Sights");
        SearchForm form = search(sights, "Me");
        IndexList found = next(browser, form, IndexList.class);
        assertEquals(1, found.size());
        assertEquals("Metekhi Church", found.getString(0));

        // Searching the result list again: "zoo" matches nothing, and the No items alert returns
        // to the form.
        form = search(found, "zoo");
        Alert alert = next(browser, form, Alert.class);
        assertEquals("No items", alert.getString());
        assertSame(form, underAlert());
    }

    @Test
    public void selectAllThenNextRingsThePointsOnScreenAndInfoDescribesTheRingedOne() {
        IndexList sights = group("Sights");
        choose(sights, MapBrowser.ALL_CMD);
        next(browser, sights, BrowserCanvas.class);
        // Select All takes all four sights but leaves the view where it was; Info stays hidden
        // until Next rings a point.
        assertEquals(4, canvas.selection.length);
        assertEquals(BrowserCanvas.INIT_X, canvas.x);
        assertFalse(offers(canvas, MapBrowser.INFO_CMD));

        // The view shows x 5760 to 7519, y 3328 to 5087: Opera House (5300, 2900) is passed over.
        int[] ringed = new int[5];
        // Five presses show the cycle over the three visible points and its wrap back to 0.
        for (int i = 0; i < ringed.length; i++) {
            choose(canvas, MapBrowser.NEXT_CMD);
            ringed[i] = canvas.currSelection;
        }
        assertArrayEquals(new int[] {0, 1, 3, 0, 1}, ringed);
        assertTrue(offers(canvas, MapBrowser.INFO_CMD));
        choose(canvas, MapBrowser.INFO_CMD);
        // The last ring is on entry 1, which Info shows as Metekhi Church.
        assertEquals("Metekhi Church", next(browser, canvas, InfoForm.class).getTitle());

        // Select All takes only the entries that a search lists.
        SearchForm form = search(group("Sights"), "sa");
        // The lowercase "sa" finds Sameba Cathedral, so the match is expected to ignore case.
        IndexList found = next(browser, form, IndexList.class);
        choose(found, MapBrowser.ALL_CMD);
        next(browser, found, BrowserCanvas.class);
        assertEquals(1, canvas.selection.length);
        assertEquals("Sameba Cathedral", canvas.selection[0].name);

        // After Clean, neither Next nor Info is offered.
        choose(canvas, MapBrowser.CLEAN_CMD);
        assertFalse(offers(canvas, MapBrowser.NEXT_CMD));
        assertFalse(offers(canvas, MapBrowser.INFO_CMD));
    }
}

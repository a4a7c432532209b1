/*
 * Checks the plist parser by writing small plist documents to temporary files and reading them
 * back as MteDict trees. The parse helper wraps each body in the XML header and plist element, so
 * a test supplies only the inner markup. One test walks a nested mix of dicts, arrays, integers,
 * reals, booleans and strings by key and by index. The other shows that several top-level dicts
 * become indexed items of a single root.
 */
package com.renvozo.partynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvozo.core.parse.MteDict;
import com.renvozo.core.parse.MtePlistParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The plist parser the filter, beauty and makeup configs rest on (plain JVM). */
public class EnginePlistTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call makes a fresh file under the rule's folder, which JUnit deletes after the test,
     * and passes the parser its path with null as the second argument.
     */
    private MteDict parse(String body) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">"
                + body + "</plist>").getBytes(StandardCharsets.UTF_8));
        return new MtePlistParser().parse(f.getPath(), null);
    }

    @Test
    public void nestedDictsAndArraysKeepPositionsKeysAndValueTypes() throws Exception {
        MteDict root = parse("<array>"
                + "<dict><key>FilterID</key><integer>1005</integer><key>Alpha</key><real>0.75</real>"
                + "<key>NeedFace</key><true/><key>Params</key>"
                + "<array><dict><key>name</key><string>skinAlpha</string></dict>"
                + "<array><integer>1</integer><integer>0x10</integer></array></array></dict>"
                + "<string>tail</string></array>");

        assertEquals(2, root.size());
        MteDict filter = (MteDict) root.objectForIndex(0);
        assertEquals(1005, filter.intValueForKey("FilterID"));
        assertEquals(0.75f, filter.floatValueForKey("Alpha"), 0f);
        assertTrue(filter.booleanValueForKey("NeedFace"));
        MteDict params = filter.dictForKey("Params");
        assertEquals("skinAlpha", ((MteDict) params.objectForIndex(0)).stringValueForKey("name"));
        MteDict inner = (MteDict) params.objectForIndex(1);
        assertEquals(1, inner.intValueForIndex(0));
        // The integer element written as 0x10 is read as hex, giving 16.
        assertEquals(16, inner.intValueForIndex(1));
        assertEquals("tail", root.stringValueForIndex(1));
    }

    @Test
    public void topLevelDictsBecomeArrayItemsInDocumentOrder() throws Exception {
        MteDict root = parse("<dict><key>FaceCount</key><integer>1</integer></dict>"
                + "<dict><key>FaceCount</key><integer>2</integer></dict>");

        // Two dicts with no enclosing array still give a root of size 2, with the first dict at
        // index 0.
        assertEquals(2, root.size());
        assertEquals(1, ((MteDict) root.objectForIndex(0)).intValueForKey("FaceCount"));
        assertEquals(2, ((MteDict) root.objectForIndex(1)).intValueForKey("FaceCount"));
    }
}

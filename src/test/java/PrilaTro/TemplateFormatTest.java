/*
 * Checks several template helpers. A LastElement handler validates its parent and attributes and
 * renders to XML or structured output. ScopeWriter pretty-prints nested objects and arrays, and
 * CenterFormatter pads text on both sides. TextHelper.format is gated by a shared option, and
 * LevelFactory chooses a scope. The TEXT_FORMAT option is global, so its test switches it back off
 * in a finally block.
 */
package PrilaTro;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TemplateFormatTest {

    /**
     * Creates an item child under parent, and the constructor alone attaches it, since callers
     * ignore the result. Its handler writes text either as an XML item element or as a structured
     * element name.
     */
    static TemplateElement child(TemplateElement parent, String text) {
        TemplateElement e = new TemplateElement("item", parent);
        e.handler = new Renderable() {
            public void render(XmlOutput w) {
                w.startElement("item");
                w.writeText(text);
                w.endElement();
            }

            public void renderStructured(StructuredOutput output) throws ScriptException {
                output.writeElement(text);
            }
        };
        return e;
    }

    @Test
    void lastElementChecksItsPlaceAndRenders() throws Exception {
        TemplateElement call = new TemplateElement("rsb:call", null);
        TemplateElement last = new TemplateElement("rsb:last", call);
        last.text = "a<b";
        child(last, "x");
        new TemplateElement("plain", last);
        LastElement handler = new LastElement(last);
        // By this point the rsb:call parent carries a CallTag handler.
        assertTrue(call.handler instanceof CallTag);

        XmlOutput xml = new XmlOutput();
        xml.startElement("rsb:call");
        handler.render(xml);
        xml.endElement();
        // The element's own text is escaped, then each child with a handler renders; the plain
        // child adds nothing.
        assertEquals("<rsb:call>a&lt;b<item>x</item></rsb:call>", xml.toString());

        JsonOutput json = new JsonOutput(false);
        json.startObject();
        handler.renderStructured(json);
        json.writeElement("after");
        // In structured form the element becomes a key whose object holds each child's element
        // name.
        assertEquals("{\"rsb:last\":{\"x\":null},\"after\":null}", json.getText());
        StringBuilder bare = new StringBuilder();
        // A sink built from StringBuilder::append records only the rsb:last name.
        handler.renderStructured(bare::append);
        assertEquals("rsb:last", bare.toString());

        // An rsb:enum parent is accepted, an rsb:set parent is rejected, and an item attribute on
        // the element is rejected as well.
        assertNotNull(new LastElement(new TemplateElement("rsb:last", new TemplateElement("rsb:enum", null))));
        TemplateElement wrong = new TemplateElement("rsb:last", new TemplateElement("rsb:set", null));
        assertThrows(TemplateException.class, () -> new LastElement(wrong));
        last.attributes.put("item", "x");
        assertThrows(TemplateException.class, () -> new LastElement(last));
    }

    @Test
    void scopeWriterPrintsNestedObjectsAndArrays() throws Exception {
        ScopeWriter w = new ScopeWriter("feed", true);
        w.beginObject("");
        w.addProperty("a", "q\"1");
        w.beginArray("list");
        w.beginObject("");
        w.addProperty("b", "2");
        w.endObject();
        w.beginArray("");
        w.endArray();
        w.endArray();
        w.endObject();
        assertTrue(w.isEmpty());
        // Each level is indented two more spaces, the inner quote is backslash-escaped, the empty
        // nested array prints as [], and closing every scope leaves the writer empty.
        assertEquals("{\n  \"a\": \"q\\\"1\",\n  \"list\": [\n    {\n      \"b\": \"2\"\n    },\n    []\n  ]\n}",
                w.toString());
        ScopeWriter empty = new ScopeWriter("", false);
        empty.beginArray("");
        empty.endArray();
        // With an empty name and false, an empty array prints nothing.
        assertEquals("", empty.toString());
    }

    @Test
    void centerFormatterPadsBothSides() throws Exception {
        CenterFormatter f = new CenterFormatter();
        // Width 6 around two characters gives two spaces on each side. Width 7 leaves five to pad,
        // and the extra one goes to the left, giving '***ab**', with only '*' used. Text longer
        // than the width comes back unchanged.
        assertEquals("  ab  ", f.format("ab", new String[] { "6" }));
        assertEquals("***ab**", f.format("ab", new String[] { "7", "*-" }));
        assertEquals("abcdef", f.format("abcdef", new String[] { "4" }));
        DataAccessException e = assertThrows(DataAccessException.class, () -> f.format("ab", new String[0]));
        // A missing width fails with the formatter's class name as the source.
        assertEquals("CenterFormatter", e.getSource());
    }

    @Test
    void textHelperFormatsOnlyWhileTextFormatIsSet() {
        // With TEXT_FORMAT off, the result is an empty string rather than the pattern.
        assertEquals("", TextHelper.format("<{0}>", "v"));
        Options.set(OptionKeys.TEXT_FORMAT, true);
        try {
            assertEquals("<v>", TextHelper.format("<{0}>", "v"));
        } finally {
            Options.set(OptionKeys.TEXT_FORMAT, false);
        }
    }

    @Test
    void levelFactoryGivesThreadScopesOnly() throws Exception {
        LevelScope scope = LevelFactory.create("s", ScopeLevel.THREAD_LEVEL);
        assertTrue(scope instanceof ThreadScope);
        assertEquals("s", scope.getName());
        // Only the thread level is supported; the process level fails with code NotImplemented.
        ScriptException e = assertThrows(ScriptException.class, () -> LevelFactory.create("p", ScopeLevel.PROCESS_LEVEL));
        assertEquals("NotImplemented", e.getCode());
    }
}

package PrilaTro;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptOperationTest {

    interface Body {
        void run(OperationContext ctx) throws ProcessingException;
    }

    static ScriptStatement statement(String path, Body body) {
        return new ScriptStatement() {
            public void execute(OperationContext ctx) throws ProcessingException {
                body.run(ctx);
            }

            public String getPath() {
                return path;
            }
        };
    }

    final List<Message> forwarded = new ArrayList<>();
    final Map<String, String> seen = new HashMap<>();
    final ScriptContext ctx = new ScriptContext();

    ScriptOperationTest() {
        ctx.nextHandler = (c, m) -> forwarded.add(m);
        ctx.pathStack.push("/s/main.rsb");
        ctx.getParameters().put("a", "9");
        ctx.getParameters().put("c", "3");
    }

    @Test
    void callTextRunsBodyWithMergedParametersAndForwards() throws Exception {
        ctx.statements.put("op", statement("/s/op.rsb", o -> {
            for (String k : new String[] { "a", "b", "c" }) {
                seen.put(k, o.getInput(k));
            }
            seen.put("_path", o.getGlobals().get("_path"));
            RowData row = new RowData();
            row.put("x", "1");
            o.getOutput().add(row);
            o.emit();
        }));
        ScriptOperation op = new ScriptOperation("op(a=1, b='x, y')");
        op.initialize(ctx, true);
        assertEquals(Map.of("a", "1", "b", "x, y", "c", "3", "_path", "/s/main.rsb"), seen);
        assertNull(ctx.getGlobals().get("_path"));
        assertEquals(1, forwarded.size());
        assertEquals("1", forwarded.get(0).get("x"));
        seen.clear();
        op.initialize(ctx, true);
        assertEquals("x, y", seen.get("b"), "a second run keeps the call's properties");

        ctx.options.mode = "info";
        seen.clear();
        new ScriptOperation("op(a=2)").initialize(ctx, true);
        assertTrue(seen.isEmpty());
        assertEquals("<rsb:info title='op' path='/s/op.rsb'/>\n", ctx.out.toString());
        assertThrows(ProcessingException.class, () -> new ScriptOperation("op(a)"));
    }

    @Test
    void statementFailuresAreReportedWithTheOperationsName() throws Exception {
        RuntimeException boom = new RuntimeException("boom");
        ProcessingException located = new ProcessingException("elsewhere", "bad", null);
        ProcessingException bare = new ProcessingException("", "bare", boom);
        AbortException abort = new AbortException("stop");
        for (Exception thrown : new Exception[] { boom, located, bare, abort }) {
            ScriptOperation op = new ScriptOperation(statement("/s/orders.rsb", o -> {
                seen.put("_path", o.getGlobals().get("_path"));
                if (thrown instanceof ProcessingException) {
                    throw (ProcessingException) thrown;
                }
                throw (RuntimeException) thrown;
            }));
            ProcessingException e = assertThrows(ProcessingException.class, () -> op.initialize(ctx, true));
            assertEquals("/s/main.rsb", seen.get("_path"));
            assertNull(ctx.getGlobals().get("_path"));
            if (thrown == located || thrown == abort) {
                assertSame(thrown, e);
            } else {
                assertEquals("Operation [orders]", e.getLocation());
                assertEquals(thrown.getMessage(), e.getMessage());
                assertSame(boom, e.getRootCause());
            }
        }
    }

    @Test
    void tableBodiesEmitRowsFromTheRequestFields() throws Exception {
        ScriptStatement table = statement("/s/t.rsb", o -> fail("table bodies do not run"));
        TableRegistry.register(table);
        ctx.getInput().putList("x", new Vector<>(List.of("p", "q")));
        new ScriptOperation(table).initialize(ctx, true);
        assertEquals(2, forwarded.size());
        assertEquals("q", forwarded.get(1).get("x"));
        assertEquals("9", forwarded.get(0).get("a"));
        assertNull(forwarded.get(1).get("a"));
    }

    @Test
    void feedListingListsScriptsWithAndWithoutRecursion(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("a.rsb"), "<rsb:info title='A' desc='First feed'><input name='x'/></rsb:info>body");
        Files.writeString(dir.resolve("b.rsd"), "<rsb:info title=\"B\"/>");
        Files.writeString(dir.resolve("notes.txt"), "none");
        Files.createDirectory(dir.resolve("sub"));
        Files.writeString(dir.resolve("sub/c.rsb"), "no info");
        ctx.getHost().settings.siteUrl = "http://h/feeds";
        for (String recurse : new String[] { "false", "true" }) {
            Message in = new Message();
            in.put("path", ".");
            in.put("recurse", recurse);
            in.put("listinfo", "true");
            MessageView paths = new MessageView(new Message());
            paths.setPath(dir.resolve("list.rsb").toString());
            OperationContext o = new OperationContext(ctx, new MessageView(in), paths,
                    new MessageView(ctx.getGlobals()), null);
            new FeedListing().execute(o);
            Map<String, RowData> rows = new TreeMap<>();
            for (RowData r : o.getOutput()) {
                rows.put(r.get("filename"), r);
            }
            RowData a = rows.get("a.rsb");
            assertEquals("A|First feed|http://h/feeds/a.rsb|http://h/feeds/a.rsb?info", a.get("title") + "|"
                    + a.get("description") + "|" + a.get("url") + "|" + a.get("infourl"));
            assertEquals("<rsb:info title='A' desc='First feed'><input name='x'/></rsb:info>", a.get("infoxml"));
            assertEquals(Files.getLastModifiedTime(dir.resolve("a.rsb")).toString(), a.get("mdate"));
            assertEquals("B", rows.get("b.rsd").get("title"));
            if (recurse.equals("true")) {
                assertEquals(Set.of("a.rsb", "b.rsd", "c.rsb"), rows.keySet());
                assertEquals("http://h/feeds/sub/c.rsb", o.getOutput().get(2).get("url"));
                assertEquals("", rows.get("c.rsb").get("title"));
            } else {
                assertEquals(Set.of("a.rsb", "b.rsd"), rows.keySet());
            }
            in.put("path", recurse.equals("true") ? "missing" : "notes.txt");
            new FeedListing().execute(o);
            assertEquals(rows.size(), o.getOutput().size(), "no directory lists nothing");
        }
    }
}

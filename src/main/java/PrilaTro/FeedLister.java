/*
 * Adds a row for one feed script to an operation's output: the title and description from the
 * script's rsb:info, its URL (the baseURL input or else the site URL, followed by the script's path
 * below the listed directory), info URL, creation and modification dates, file name and, when
 * asked for, the rsb:info markup itself.
 */
package PrilaTro;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedLister {

    public static void add(String file, OperationContext ctx, boolean listInfo) {
        Path path = Paths.get(file);
        String text;
        BasicFileAttributes attrs;
        try {
            text = Files.readString(path);
            attrs = Files.readAttributes(path, BasicFileAttributes.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        String info = "";
        int start = text.indexOf("<rsb:info");
        if (start >= 0) {
            int tagEnd = text.indexOf('>', start);
            int close = text.indexOf("</rsb:info>", start);
            int end = tagEnd > 0 && text.charAt(tagEnd - 1) == '/' ? tagEnd + 1 : close < 0 ? text.length() : close + 11;
            info = text.substring(start, end);
        }
        String tag = info.isEmpty() ? "" : info.substring(0, info.indexOf('>') + 1);

        String base = ctx.getInput("baseURL");
        if (ScriptUtil.isBlank(base)) {
            base = ctx.getHost().settings.siteUrl == null ? "" : ctx.getHost().settings.siteUrl;
        }
        String relative = Paths.get(ctx.resolvePath(ctx.getInput("path"))).relativize(path).toString()
                .replace('\\', '/');
        String url = base.isEmpty() || base.endsWith("/") ? base + relative : base + "/" + relative;

        RowData row = new RowData();
        row.put("title", attribute(tag, "title"));
        row.put("description", attribute(tag, "desc"));
        row.put("url", url);
        row.put("infourl", url + "?info");
        row.put("cdate", attrs.creationTime().toString());
        row.put("mdate", attrs.lastModifiedTime().toString());
        row.put("filename", path.getFileName().toString());
        if (listInfo) {
            row.put("infoxml", info);
        }
        ctx.getOutput().add(row);
    }

    private static String attribute(String tag, String name) {
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*(['\"])(.*?)\\1", Pattern.DOTALL).matcher(tag);
        return m.find() ? m.group(2) : "";
    }
}

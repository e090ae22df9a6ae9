/*
 * Lists feed scripts found under a directory. execute reads the path, recurse and listinfo inputs,
 * stores them with the context in fields, and scans the resolved directory. scanDirectory hands
 * every file whose name ends in rsb or rsd to FeedLister.add, along with the context and the
 * listinfo flag. getInfo returns the operation's metadata markup describing those inputs and the
 * fields each listed feed produces.
 */
package PrilaTro;

import java.io.File;

public class FeedListing
        implements Operation {

    String baseUrl = null;
    String siteUrl = null;
    boolean recurse = false;
    boolean listInfo = false;
    OperationContext context = null;

    public FeedListing() {
    }

    @Override
    public String getInfo() {
        return "<rsb:info desc='Lists the feeds currently installed in FeedHub.' treatas='list'>" +
                "<ns prefix='rsb' name='http://www.feedhub.example/ns?RsbOps/v2/'/>" +
                "<input name=recurse desc='To selectively recurse through sub-directories.' default='false' values='true, false'/>" +
                "<input name=listinfo desc='To optionally list the info of the script.' def='true' values='false, true'/>" +
                "<input name=path desc='List the feeds at the path specified. Ideally you should leave the default unchanged so that the path changes as you drop the .rsb in different directories.' def='.'/>" +
                "<input name=siteurl desc='The operation will use the siteURL to form the complete URL to be advertized for the scripts.'/>" +
                "<output name=title desc='The title of the script.'/>" +
                "<output name=description desc='The description of the script.'/>" +
                "<output name=url desc='The URL of the script.'/>" +
                "<output name=infourl desc='The URL of the info (meta-data) of the script.'/>" +
                "<output name=cdate desc='The date on which this feed was created.'/>" +
                "<output name=mdate desc='The date on which this feed was modified.'/>" +
                "<output name=filename desc='The filename of the script.'/>" +
                "<output name=infoxml desc='The metadata for the feed.'/>" +
                "</rsb:info>";
    }

    @Override
    public void execute(OperationContext ctx)
            throws ScriptException {

        this.context = ctx;
        String root = ctx.resolvePath(ctx.getInput("path"));

        this.recurse = StringUtil.toBoolean(ctx.getInput("recurse"), false);
        this.listInfo = StringUtil.toBoolean(ctx.getInput("listinfo"), false);
        this.baseUrl = ctx.getInput("baseURL");
        // The site URL is taken from the host settings.
        this.siteUrl = ctx.getHost().settings.siteUrl;

        scanDirectory(new File(root));
    }

    private void scanDirectory(File dir) {
        File[] fileList = dir.listFiles();
        if (fileList == null) {
            return;
        }

        // All matching files in a directory are handed over before any subdirectory is visited, so
        // a parent's feeds come before its children's.
        for (int i = 0; i < fileList.length; i++) {
            File f = fileList[i];
            if ((f.isFile()) && ((f.getName().endsWith("rsb")) || (f.getName().endsWith("rsd")))) {
                FeedLister.add(fileList[i].getAbsolutePath(), this.context, this.listInfo);
            }

        }

        // Recursion happens only when recurse is true, descending depth first into each
        // subdirectory in listFiles order.
        if (this.recurse) {
            for (int i = 0; i < fileList.length; i++) {
                File f = fileList[i];
                if (f.isDirectory()) {
                    scanDirectory(f);
                }
            }
        }
    }
}

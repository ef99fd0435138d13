package com.hp.vse.vm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the webapp (web.xml and all) once per test run in an embedded Jetty on a free port, and
 * drives it over HTTP as a browser would: one {@link Browser} per HTTP session.
 */
public final class TestWebApp {

    private static Server server;
    private static WebAppContext app;
    private static String base;

    private TestWebApp() {
    }

    /** Starts the server once; returns the base URL, e.g. http://localhost:1234 */
    public static synchronized String start() throws Exception {
        if (server == null) {
            resetHost();
            // The management homepage's data folder, where the program keeps its licence and
            // credentials files; the homepage itself creates it on a real system.
            new java.io.File("/opt/hpsmh/data/help/vmmgr").mkdirs();
            // The licence agreement's text, at the fixed path the program reads it from (README, Start).
            new java.io.File("/opt/vmmgr/src").mkdirs();
            java.nio.file.Files.copy(java.nio.file.Paths.get("src/main/resources/vmmgr-eula.txt"),
                    java.nio.file.Paths.get("/opt/vmmgr/src/README"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            server = new Server(0);
            app = new WebAppContext("src/main/webapp", "/");
            app.setParentLoaderPriority(true);
            server.setHandler(app);
            server.start();
            base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        }
        return base;
    }

    /** Sets the timeout, in seconds, of the HTTP sessions started from now on; returns the one before. */
    public static int setSessionTimeout(int seconds) throws Exception {
        start();
        int before = app.getSessionHandler().getMaxInactiveInterval();
        app.getSessionHandler().setMaxInactiveInterval(seconds);
        return before;
    }

    /** A browser: keeps its session cookie and follows redirects. */
    public static class Browser {
        private String cookie;
        /** The URL of the last page fetched. */
        public String url;
        /** The body of the last page fetched. */
        public String page;

        /** GET a path (with query) of the webapp. */
        public String get(String path) throws Exception {
            return fetch(start() + path, null);
        }

        /**
         * Opens the main view of a host as a new user: accepts the licence agreement and enters the
         * stand-in host's WBEM credentials when the program asks for them.
         */
        public String openView(String host) throws Exception {
            get("/hpvm/view?vmhost=" + host);
            if (url.contains("/hpvm/eulaprompt")) {
                post("/hpvm/eulaprompt", action(page, "vm_dialog_accept_button"));
            }
            if (url.contains("/hpvm/getcredentials")) {
                Map<String, String> fields = action(page, "glib_okButton");
                fields.put("get_wbem_credentials_pmanUser", "wbemuser");
                fields.put("get_wbem_credentials_pmanPassword", "wbempass");
                fields.put("get_wbem_credentials_globalUser", "wbemuser");
                fields.put("get_wbem_credentials_globalPassword", "wbempass");
                post("/hpvm/getcredentials", fields);
            }
            return page;
        }

        /** POST the given fields to a path of the webapp. */
        public String post(String path, Map<String, String> fields) throws Exception {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : fields.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            return fetch(start() + path, body.toString());
        }

        private String fetch(String target, String body) throws IOException {
            for (int hops = 0; hops < 10; hops++) {
                HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
                c.setInstanceFollowRedirects(false);
                if (cookie != null) {
                    c.setRequestProperty("Cookie", cookie);
                }
                if (body != null) {
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                String set = c.getHeaderField("Set-Cookie");
                if (set != null) {
                    cookie = set.split(";")[0];
                }
                int code = c.getResponseCode();
                if (code / 100 == 3) {
                    target = new URL(new URL(target), c.getHeaderField("Location")).toString();
                    body = null;
                    continue;
                }
                InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0;) {
                        bytes.write(buf, 0, n);
                    }
                    in.close();
                }
                url = target;
                page = bytes.toString("UTF-8");
                return page;
            }
            throw new IOException("too many redirects: " + target);
        }
    }

    /** The hidden and text fields of the last page's form, as a browser would post them. */
    public static Map<String, String> formFields(String page) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        Matcher m = Pattern.compile("<input([^>]*)>").matcher(page);
        while (m.find()) {
            String name = attr(m.group(1), "name");
            String type = attr(m.group(1), "type");
            if (name == null || "button".equals(type) || "submit".equals(type)
                    || (("checkbox".equals(type) || "radio".equals(type)) && !m.group(1).contains("checked"))) {
                continue;
            }
            String value = attr(m.group(1), "value");
            fields.put(name, value == null ? "" : value);
        }
        return fields;
    }

    /** The form fields of a page with the action of the named button, as clicking it would post them. */
    public static Map<String, String> action(String page, String button) {
        Matcher m = Pattern.compile("<input[^>]*name=\"" + Pattern.quote(button) + "\"[^>]*>").matcher(page);
        if (!m.find()) {
            throw new AssertionError("no button " + button);
        }
        Matcher id = Pattern.compile("glibAction\\('([^']*)'\\)").matcher(m.group());
        if (!id.find()) {
            throw new AssertionError("button without action " + m.group());
        }
        Map<String, String> fields = formFields(page);
        fields.put("glib_action", id.group(1));
        return fields;
    }

    /** The value of an attribute in a tag's text, or null. */
    public static String attr(String tag, String name) {
        Matcher m = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(tag);
        return m.find() ? m.group(1).replace("&amp;", "&").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">") : null;
    }

    /** The form fields of a page with the action of the menu entry shown with the given label, as picking it would post them. */
    public static Map<String, String> menu(String page, String label) {
        Matcher m = Pattern.compile("<option[^>]*value=\"([^\"]*)\"[^>]*>" + Pattern.quote(label) + "<").matcher(page);
        if (!m.find()) {
            throw new AssertionError("no menu entry " + label);
        }
        Map<String, String> fields = formFields(page);
        fields.put("glib_action", m.group(1));
        return fields;
    }

    /** The form fields of a page with the action of the link with the given id, as clicking it would post them. */
    public static Map<String, String> link(String page, String id) {
        Matcher m = Pattern.compile("<a[^>]*id=\"" + Pattern.quote(id) + "\"[^>]*glibAction\\('([^']*)'\\)").matcher(page);
        if (!m.find()) {
            throw new AssertionError("no link with an action " + id);
        }
        Map<String, String> fields = formFields(page);
        fields.put("glib_action", m.group(1));
        return fields;
    }

    /** The number of lines in the host command log ($VM_COMMAND_LOG) so far: a mark for {@link #commandsSince}. */
    public static int commandMark() throws IOException {
        return commandsSince(0).size();
    }

    /** The lines written to the host command log after the mark, in order, each without its date and time. */
    public static java.util.List<String> commandsSince(int mark) throws IOException {
        java.nio.file.Path log = java.nio.file.Paths.get(System.getenv("VM_COMMAND_LOG"));
        java.util.List<String> lines = java.nio.file.Files.exists(log)
                ? java.nio.file.Files.readAllLines(log, StandardCharsets.UTF_8) : new java.util.ArrayList<String>();
        java.util.List<String> result = new java.util.ArrayList<String>();
        for (String line : lines.subList(Math.min(mark, lines.size()), lines.size())) {
            result.add(line.replaceFirst("^\\S+ \\S+ ", ""));
        }
        return result;
    }

    /**
     * Clicks the named button of the browser's current page with some fields changed (name, value, ...): posts
     * the page's form to its action, as the button's script would; returns the page shown then.
     */
    public static String click(Browser b, String button, String... fieldValues) throws Exception {
        Matcher form = Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(b.page);
        if (!form.find()) {
            throw new AssertionError("no form on " + b.url);
        }
        Map<String, String> fields = action(b.page, button);
        for (int i = 0; i < fieldValues.length; i += 2) {
            fields.put(fieldValues[i], fieldValues[i + 1]);
        }
        return b.post(form.group(1).replace("&amp;", "&"), fields);
    }

    /** Undoes the VM creations and removals the stand-in host recorded (its state folder, setting VM_STATE_DIR). */
    public static void resetHost() throws IOException {
        java.io.File dir = new java.io.File(com.hp.vse.util.prop.VsServerProperty_t.VM_STATE_DIR.getValue());
        java.io.File[] files = dir.listFiles();
        if (files != null) {
            for (java.io.File f : files) {
                java.nio.file.Files.delete(f.toPath());
            }
        }
    }
}

/*
 * Stands in for the help/FAQ/terms downloads (/MPost/comm/*: plain zips built at start from the html
 * folders in stubs/server/data; terms go under a folder named by common meta TERMS_VERSION) and for the
 * media/image URLs the app fetches with URLConnection (card images, membership card images, popup
 * media): /static/<name> from data/static, else a generated PNG or GIF.
 */
package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer.Fail;

final class HelpApi {
    private HelpApi() {}

    static void register(StubServer s) {
        Store st = s.store;
        s.routes.put("/MPost/comm/getHELP.sp", (q, r) -> { q.phone(); r.bytes(Wire.zip(st.pages.get("help")), "application/zip"); });
        s.routes.put("/MPost/comm/getFAQ.sp", (q, r) -> { q.phone(); r.bytes(Wire.zip(st.pages.get("faq")), "application/zip"); });
        s.routes.put("/MPost/comm/getTerms.sp", (q, r) -> {
            q.phone();
            String version = Wire.str(st.meta, "TERMS_VERSION");
            if (version.isEmpty()) throw new Fail(200, "100", "no TERMS_VERSION in common meta");
            Map<String, byte[]> files = new LinkedHashMap<>();
            st.pages.get("terms").forEach((name, bytes) -> files.put(version + "/" + name, bytes));
            r.bytes(Wire.zip(files), "application/zip");
        });
    }

    /** /static/<name>: routed by prefix from StubServer.dispatch. */
    static void serveStatic(Store st, StubServer.Req q, StubServer.Resp r) throws Exception {
        String name = q.path.substring("/static/".length());
        if (name.isEmpty() || name.contains("..") || name.contains("/")) throw new Fail(404, "-1", "no file");
        File f = new File(new File(st.dataDir, "static"), name);
        if (f.isFile()) r.bytes(Files.readAllBytes(f.toPath()), "application/octet-stream");
        else if (name.endsWith(".png")) r.bytes(Wire.png(name), "image/png");
        else if (name.endsWith(".gif")) r.bytes(Wire.GIF, "image/gif");
        else throw new Fail(404, "-1", "no file");
    }
}

/*
 * Stands in for the platform's kd.bos.cache.TempFileCache: saves a file under java.io.tmpdir
 * (folder kd-tempfile) and answers its download URL relative to the web application
 * (UrlService.getDomainContextUrl()), as the platform's does; fileOf gives the file back.
 */
package kd.bos.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.UUID;


public class TempFileCache {

    public static Path directory() {
        return Paths.get(System.getProperty("java.io.tmpdir"), "kd-tempfile");
    }

    public String saveAsUrl(String name, InputStream in, int timeoutSeconds) {
        try {
            String id = UUID.randomUUID().toString().replace("-", "");
            Path dir = directory().resolve(id);
            Files.createDirectories(dir);
            Files.copy(in, dir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
            return "tempfile/download.do?id=" + id + "&name="
                + URLEncoder.encode(name, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The file a URL of saveAsUrl points to. */
    public static Path fileOf(String url) {
        String query = url.substring(url.indexOf('?') + 1);
        String id = null;
        String name = null;
        for (String part : query.split("&")) {
            String[] kv = part.split("=", 2);
            if ("id".equals(kv[0])) {
                id = kv[1];
            } else if ("name".equals(kv[0])) {
                name = java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            }
        }
        return directory().resolve(id).resolve(name);
    }
}

/*
 * Part of the stand-in platform (not a platform class): a page without a browser. openUrl records
 * the URL and prints it ("[view] openUrl <url>"); the page cache is a map.
 */
package kd.bos.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class StubFormView implements IFormView {
    private final List<String> openedUrls = new ArrayList<>();
    private final Map<String, String> cache = new HashMap<>();
    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }

        @Override
        public void remove(String key) {
            cache.remove(key);
        }
    };

    @Override
    public void openUrl(String url) {
        openedUrls.add(url);
        System.out.println("[view] openUrl " + url);
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    /** Every URL opened so far, in order. */
    public List<String> getOpenedUrls() {
        return openedUrls;
    }
}

/*
 * Stands in for the platform's kd.bos.limiter.scene.ConcurrentSceneManager: the concurrency limits,
 * set up from the system property kd.limiter.scenes: "scene:limitType:limit[:off]" items separated
 * by ";" (e.g. "LIMITS_WARN_SCHEME_EXECUTE:0:2").
 */
package kd.bos.limiter.scene;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConcurrentSceneManager {
    public static final Map<String, ConcurrentScene> scenes = new ConcurrentHashMap<>();

    static {
        for (String item : System.getProperty("kd.limiter.scenes", "").split(";")) {
            String[] parts = item.trim().split(":");
            if (parts.length >= 3) {
                scenes.put(parts[0], new ConcurrentScene(parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                    parts.length < 4 || !"off".equalsIgnoreCase(parts[3])));
            }
        }
    }

    private ConcurrentSceneManager() {
    }

    /** Gives back the permit with this id, whichever scene gave it. */
    public static void release(String permitId) {
        for (ConcurrentScene scene : scenes.values()) {
            if (scene.release(permitId)) {
                return;
            }
        }
    }
}

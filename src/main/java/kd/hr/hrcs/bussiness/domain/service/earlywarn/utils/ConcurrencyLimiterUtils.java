/*
 * Takes and releases permits of the platform's concurrency limiter. Without the scene, or with its
 * limit off, no permit is needed and the id is null; past the limit the limiter's
 * AcquireFailedException is thrown.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.utils;

import kd.bos.limiter.scene.ConcurrentScene;
import kd.bos.limiter.scene.ConcurrentSceneManager;

public class ConcurrencyLimiterUtils {

    public static String getConcurrentID(String sceneKey, String resourceKey) {
        ConcurrentScene scene = ConcurrentSceneManager.scenes.get(sceneKey);
        if (scene == null || !scene.isLimitEnable()) {
            return null;
        }
        return scene.acquire(resourceKey);
    }

    /** Gives a permit back; a null id (no permit was taken) does nothing. */
    public static void release(String concurrentID) {
        if (concurrentID != null) {
            ConcurrentSceneManager.release(concurrentID);
        }
    }
}

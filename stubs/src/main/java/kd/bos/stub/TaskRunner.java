/*
 * Part of the stand-in platform (not a platform class): does the scheduler's part. It creates the
 * schema, runs the SQL files it is given, creates the named task with the key=value parameters,
 * calls execute with the request context (system properties, see RequestContext) and reports how
 * the task ended, with what a simulation reported through its progress (the cache region
 * "hrcs_warnpoketest" by task id). The message center and the list view print what they receive as
 * it arrives.
 *
 *   TaskRunner [--sql file.sql]... <task class> [key=value]...
 */
package kd.bos.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.schedule.executor.AbstractTask;

public final class TaskRunner {
    private TaskRunner() {
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        List<String> sqlFiles = new ArrayList<>();
        String taskClass = null;
        Map<String, Object> params = new LinkedHashMap<>();
        for (int i = 0; i < args.length; i++) {
            if ("--sql".equals(args[i]) && i + 1 < args.length) {
                sqlFiles.add(args[++i]);
            } else if (taskClass == null) {
                taskClass = args[i];
            } else if (args[i].contains("=")) {
                String[] kv = args[i].split("=", 2);
                params.put(kv[0], kv[1]);
            }
        }
        if (taskClass == null) {
            System.err.println("usage: TaskRunner [--sql file.sql]... <task class> [key=value]...");
            System.exit(2);
        }
        for (String file : sqlFiles) {
            Database.runScript(Files.readString(Paths.get(file), StandardCharsets.UTF_8));
            System.out.println("[runner] ran " + file);
        }
        AbstractTask task = (AbstractTask) Class.forName(taskClass).getDeclaredConstructor().newInstance();
        task.setTaskId(UUID.randomUUID().toString().replace("-", ""));
        System.out.println("[runner] " + taskClass + " " + params + " (task " + task.getTaskId() + ")");
        try {
            task.execute(RequestContext.get(), params);
            System.out.println("[runner] finished");
            Object progress = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("hrcs_warnpoketest").get(task.getTaskId());
            if (progress != null) {
                System.out.println("[runner] simulation progress: " + progress);
            }
        } catch (RuntimeException e) {
            System.out.println("[runner] failed: " + e);
            throw e;
        }
    }
}

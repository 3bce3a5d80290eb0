/* Stands in for the platform's kd.bos.schedule.api.MessageHandler: receives a task's messages (no task here uses one). */
package kd.bos.schedule.api;

public interface MessageHandler {
}

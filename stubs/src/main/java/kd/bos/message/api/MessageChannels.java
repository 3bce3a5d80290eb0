/* Stands in for the platform's kd.bos.message.api.MessageChannels: the built-in message channels, by number. */
package kd.bos.message.api;

public enum MessageChannels {
    MC("msgcenter", "消息中心"), SMS("sms", "短信"), EMAIL("email", "邮件");

    private final String number;
    private final String name;

    MessageChannels(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}

/*
 * Stands in for the platform's kd.bos.servicehelper.workflow.MessageCenterServiceHelper: the message
 * center. Each message is written to the outbox (entity msg_outbox) and printed (receivers,
 * channel, title, content); the answer is success with the message ids.
 */
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.stub.Database;
import kd.bos.stub.Metadata;
import kd.bos.stub.Orm;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * Nothing is delivered, and batchSendMessages always answers success, listing the id of every
 * message under data.successMsgIds. A message without an id takes the next value of the database
 * id sequence. Null titles, contents and tags stay null in the row.
 */
public final class MessageCenterServiceHelper {
    private MessageCenterServiceHelper() {
    }

    public static Map<String, Object> batchSendMessages(List<MessageInfo> messages) {
        List<Long> ids = new ArrayList<>();
        for (MessageInfo message : messages) {
            long id = message.getId() == null ? Database.nextId() : message.getId();
            String users = message.getUserIds() == null ? "" : message.getUserIds().stream().map(String::valueOf).collect(Collectors.joining(","));
            DynamicObject row = new DynamicObject(Metadata.get("msg_outbox"));
            row.set("messageid", id);
            row.set("receivers", users);
            row.set("channel", message.getNotifyType());
            row.set("title", text(message.getMessageTitle()));
            row.set("content", text(message.getMessageContent()));
            row.set("type", message.getType());
            row.set("source", message.getSource());
            row.set("tag", text(message.getMessageTag()));
            row.set("sender", message.getSenderId());
            row.set("contenturl", message.getContentUrl());
            row.set("mobcontenturl", message.getMobContentUrl());
            row.set("sendtime", new Date());
            Orm.save(row);
            System.out.println("[message center] to " + users + " via " + message.getNotifyType() + ": "
                + text(message.getMessageTitle()) + "\n" + text(message.getMessageContent()));
            ids.add(id);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("successMsgIds", ids);
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("description", "");
        result.put("data", data);
        return result;
    }

    private static String text(LocaleString value) {
        return value == null ? null : value.getLocaleValue();
    }
}

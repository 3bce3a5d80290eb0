/*
 * A platform message channel as the warning module offers it: its number, name and category
 * ("mobileApp" and "shortMsg" channels get plain text).
 */
package kd.hr.hrcs.common.model.earlywarn.vo;

import java.io.Serializable;

public class MsgChannelVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String channelNumber;
    private String channelName;
    private String channelCategory;

    public String getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelCategory() {
        return channelCategory;
    }

    public void setChannelCategory(String channelCategory) {
        this.channelCategory = channelCategory;
    }
}

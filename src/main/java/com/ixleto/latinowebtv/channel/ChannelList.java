/*
 * Gson root object whose Canales array is parsed into the channel list.
 */
package com.ixleto.latinowebtv.channel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChannelList {

    @SerializedName("Canales")
    private List<Channel> channels;

    public List<Channel> getChannels() {
        return channels;
    }
}

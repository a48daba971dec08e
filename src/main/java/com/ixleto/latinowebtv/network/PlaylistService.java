package com.ixleto.latinowebtv.network;

import com.ixleto.latinowebtv.channel.ChannelList;

import d.b.c_2;
import d.b.e;
import d.b.o;

public interface PlaylistService {
    @e
    @o(a = "/lista.php")
    d.b_2<ChannelList> fetchChannelList(
            @c_2(a = "token") String token
    );

    @e
    @o(a = "/m3utojson.php")
    d.b_2<ChannelList> convertM3u(
            @c_2(a = "content") String url
    );
}

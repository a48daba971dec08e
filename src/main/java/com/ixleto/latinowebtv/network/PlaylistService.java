/*
 * Retrofit interface for two form-encoded POST endpoints, each of which returns a ChannelList
 * parsed from JSON.
 */
package com.ixleto.latinowebtv.network;

import com.ixleto.latinowebtv.channel.ChannelList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PlaylistService {
    @FormUrlEncoded
    @POST("/lista.php")
    Call<ChannelList> fetchChannelList(
            @Field("token") String token
    );

    /**
     * Sends its argument as the "content" form field, the value the server converts from M3U.
     */
    @FormUrlEncoded
    @POST("/m3utojson.php")
    Call<ChannelList> convertM3u(
            @Field("content") String url
    );
}

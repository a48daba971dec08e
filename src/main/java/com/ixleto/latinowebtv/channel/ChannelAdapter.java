/*
 * Shows a filterable grid of channels in a RecyclerView and starts playback when a card is tapped.
 * onCreateViewHolder and onBindViewHolder delegate to the create and bind helpers, which inflate
 * item_grid and fill in the title and the Glide-loaded logo. A tap asks the shared CastContext for
 * the current session. If that session is connected, the stream is loaded on the cast receiver and
 * the expanded controls open; otherwise PlayerActivity gets the url, title and logo as extras. A
 * long press opens FavoriteDialogFragment for that channel, and filter replaces the visible list
 * and redraws.
 */
package com.ixleto.latinowebtv.channel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.ixleto.latinowebtv.R;
import com.ixleto.latinowebtv.dialog.FavoriteDialogFragment;
import com.ixleto.latinowebtv.expandedcontrols.ExpandedControlsActivity;
import com.ixleto.latinowebtv.media.PlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter {

    /**
     * The full list as passed in; filter always searches this list, never the previous filtered
     * result.
     */
    private List<Channel> channels;
    /**
     * The list the grid actually shows. It starts as the same object as channels, and getItemCount
     * and binding both read it, so adapter positions index into this list.
     */
    private List<Channel> filteredChannels;
    private Context context;
    private FragmentManager fragmentManager;
    /**
     * Overwritten on every bind and every click with the session current at that moment;
     * castChannel reads this field.
     */
    CastSession castSession;

    public ChannelAdapter(List<Channel> channels, Context context, FragmentManager fragmentManager) {
        this.channels = channels;
        this.context = context;
        this.filteredChannels = channels;
        this.fragmentManager = fragmentManager;
    }

    /**
     * castSession is refreshed on every bind and again here, so the session current at the moment
     * of the click decides.
     */
    private void playChannel(Channel channel) {
        castSession = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
        if (castSession != null && castSession.isConnected()) {
            castChannel(channel);
        } else {
            Intent intent = new Intent(context, PlayerActivity.class);
            intent.putExtra("extra_url", channel.getUrl());
            intent.putExtra("extra_title", channel.getName());
            intent.putExtra("extra_logo", channel.getLogo());
            context.startActivity(intent);
        }
    }

    /**
     * Does nothing if there is no session or the session has no remote media client, and the
     * expanded controls activity opens only after load has been requested.
     */
    private void castChannel(Channel channel) {
        if (castSession != null) {
            RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
            if (remoteMediaClient != null) {
                // Autoplay is true and the start position is 0 ms.
                remoteMediaClient.load(buildMediaInfo(channel), true, 0L);
                Intent intent = new Intent(context, ExpandedControlsActivity.class);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Describes the stream to the receiver as a live HLS source with content type
     * application/x-mpegURL, with the channel name as title and the logo added twice as an image.
     */
    private MediaInfo buildMediaInfo(Channel channel) {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, channel.getName());
        movieMetadata.addImage(new WebImage(Uri.parse(channel.getLogo())));
        movieMetadata.addImage(new WebImage(Uri.parse(channel.getLogo())));

        return new MediaInfo.Builder(channel.getUrl())
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setContentType("application/x-mpegURL")
                .setMetadata(movieMetadata)
                .build();
    }


    public ChannelViewHolder createChannelViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_grid, parent, false);

        return new ChannelViewHolder(v);

    }

    /**
     * Reads filteredChannels, so position must lie within the current filtered size, not the full
     * list.
     */
    public void bindChannelViewHolder(final ChannelViewHolder holder, int position) {

        castSession = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();

        final Channel channel = filteredChannels.get(position);
        holder.titleText.setText(channel.getName());

        // Both listener callbacks return true, which tells Glide the result was handled, so Glide
        // does not set the drawable itself. onResourceReady sets it and makes the logo visible,
        // and on failure the view is left as it was.
        Glide.with(holder.logoImage.getContext())
                .load(channel.getLogo())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.logoImage.setVisibility(View.VISIBLE);
                        holder.logoImage.setImageDrawable(resource);
                        return true;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return true;
                    }
                })
                .into(holder.logoImage);

        // Listeners capture this bind's final channel, so a recycled holder gets fresh listeners
        // pointing at its new channel.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playChannel(channel);
            }
        });

        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                FavoriteDialogFragment.newInstance("", channel).show(fragmentManager, "SHOW");
                return true;
            }
        });
    }

    /**
     * Case-insensitive substring match on the name: for example, "TV" keeps "Canal tv" and drops
     * "Noticias", and an empty string keeps every channel. notifyDataSetChanged then redraws the
     * whole grid.
     */
    public void filter(String filterString) {
        // A new list on each call, so the channels list itself is never changed.
        filteredChannels = new ArrayList<>();

        for (Channel channel : channels) {
            if (channel.getName().toLowerCase().contains(filterString.toLowerCase())) {
                filteredChannels.add(channel);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filteredChannels.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChannelViewHolder((ChannelViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChannelViewHolder(parent, viewType);
    }

    /**
     * Looks up the card, title and logo views once per inflated item, so binding need not search
     * for them again.
     */
    public class ChannelViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public ImageView logoImage;
        public ImageView noLogoImage;
        CardView cardView;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            noLogoImage = (ImageView) itemView.findViewById(R.id.imageNoLogo);
            logoImage = (ImageView) itemView.findViewById(R.id.imageLogo);
            titleText = (TextView) itemView.findViewById(R.id.title);
        }
    }
}

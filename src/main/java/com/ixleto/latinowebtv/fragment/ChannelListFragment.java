/*
 * Shows the channels of one category in a grid, with a search box that passes each query change to
 * the adapter's filter. newInstance puts the category in the arguments and the full channel list
 * in a static field. onCreateView inflates the layout and finds the views; onActivityCreated then
 * builds the grid and copies the matching channels into filteredChannels, the list the adapter was
 * built on. A Cast session listener is registered in onStart and removed in onStop, and refreshes
 * the grid when a session starts or ends.
 */
package com.ixleto.latinowebtv.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixleto.latinowebtv.R;
import com.ixleto.latinowebtv.channel.Channel;
import com.ixleto.latinowebtv.channel.ChannelAdapter;
import com.ixleto.latinowebtv.span.AppUtils;

import java.util.ArrayList;
import java.util.List;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

public class ChannelListFragment extends Fragment {

    /**
     * Both lists are static and shared by every instance; onActivityCreated replaces
     * filteredChannels with a fresh list each time, while allChannels is overwritten by each
     * newInstance call.
     */
    static List<Channel> filteredChannels = new ArrayList<>();
    static List<Channel> allChannels = new ArrayList<>();

    RecyclerView recyclerView;
    LinearLayout emptyView;
    ChannelAdapter adapter;
    String category;
    FirebaseRemoteConfig remoteConfig;
    private CastSession castSession;
    private final SessionManagerListener<CastSession> sessionListener = new CastSessionListener();
    LinearLayoutManager layoutManager;

    public ChannelListFragment() {
    }

    public static ChannelListFragment newInstance(String category, List<Channel> allChannels) {
        ChannelListFragment channelListFragment = new ChannelListFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        channelListFragment.setArguments(args);
        // The channel list goes into a static field, not the Bundle, so a fragment restored from
        // its arguments sees whichever list was stored last.
        ChannelListFragment.allChannels = allChannels;

        return channelListFragment;
    }

    /**
     * Copies every channel whose category equals the argument into a new Channel appended to
     * filteredChannels. The match is exact and case-sensitive: with category "Deportes", a channel
     * in "deportes" is skipped. The options menu, and with it the search box, is enabled only when
     * at least one channel matches.
     */
    private void filterByCategory(String category) {

        String categoryValue;

        for (int i = 0; i < allChannels.size(); i++) {

            // A copy is built for every channel, including ones that are then not added.
            Channel channel = new Channel();
            channel.setName(allChannels.get(i).getName());
            channel.setUrl(allChannels.get(i).getUrl());
            channel.setLogo(allChannels.get(i).getLogo());
            categoryValue = allChannels.get(i).getCategory();
            channel.setCategory(categoryValue);
            channel.setId(allChannels.get(i).getId());

            // Channels with a null category are skipped; if the argument itself is null, no
            // channel matches and the list stays empty.
            if (categoryValue != null && categoryValue.equals(category)) {
                filteredChannels.add(channel);
                adapter.notifyDataSetChanged();
                setHasOptionsMenu(true);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int nColumns = AppUtils.getColumnCount(getActivity());

        Bundle args = getArguments();
        if (args != null) {
            this.category = args.getString("category");
        }

        // The new list must exist before the adapter is built with it, since filterByCategory
        // appends through the static field and the adapter shows only the list it was given.
        filteredChannels = new ArrayList<>();

        layoutManager = new GridLayoutManager(getActivity(), nColumns);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChannelAdapter(filteredChannels, getActivity(), getChildFragmentManager());
        recyclerView.setAdapter(adapter);

        // Runs after the adapter is attached so each notifyDataSetChanged inside reaches the grid.
        filterByCategory(category);

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_list, menu);

        // Black magnifier icon for the search action
        Drawable icon = MaterialDrawableBuilder.with(getActivity())
                .setIcon(MaterialDrawableBuilder.IconValue.MAGNIFY)
                .setColor(ContextCompat.getColor(getActivity(), R.color.black))
                .setToActionbarSize()
                .build();

        // The SearchView is the action view of the menu_search item inflated above.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        menu.findItem(R.id.menu_search).setIcon(icon);
        searchView.setQueryHint("Buscar canal...");

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks submit as handled; filtering already happens as the text
                // changes.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke filters again; returning false leaves the SearchView's default
                // handling in place.
                adapter.filter(newText);
                return false;
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // Defaults come from the XML resource and are used until fetched values are activated.
        remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        recyclerView = (RecyclerView) view.findViewById(R.id.messages_list);
        emptyView = (LinearLayout) view.findViewById(R.id.noMessages);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onStart() {
        // The listener is added on start and removed in onStop, so Cast callbacks arrive only
        // while the fragment is started.
        CastContext.getSharedInstance(getActivity()).getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
        super.onStart();
    }

    @Override
    public void onStop() {
        CastContext.getSharedInstance(getActivity()).getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
        super.onStop();
    }


    /**
     * Only three callbacks act: onSessionStarted and onSessionResumed store the session, and
     * onSessionEnded clears it.
     */
    private class CastSessionListener implements SessionManagerListener<CastSession> {
        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int code) {
        }

        // A session became active: remember it and refresh the channel list
        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            castSession = session;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            // A resumed session is stored, but unlike a started one it does not refresh the grid.
            castSession = session;
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        // Forget the stored session if it is this one and refresh the channel list
        @Override
        public void onSessionEnded(CastSession session, int code) {
            // Reference comparison, so the end of a different session leaves the stored one in
            // place but still refreshes the grid.
            if (session == castSession) {
                castSession = null;
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionSuspended(CastSession session, int code) {
        }

        @Override
        public void onSessionStartFailed(CastSession session, int code) {
        }
    }


}

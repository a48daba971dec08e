package com.ixleto.latinowebtv.fragment;

import android.content.Context;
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

import com.google.android.gms.cast.framework.b_2;
import com.google.android.gms.cast.framework.d_2;
import com.google.android.gms.cast.framework.j;
import com.ixleto.latinowebtv.R;
import com.ixleto.latinowebtv.channel.Channel;
import com.ixleto.latinowebtv.channel.ChannelAdapter;
import com.ixleto.latinowebtv.span.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelListFragment extends Fragment {

    /**
     * Both lists are static, so every instance of this fragment shares them; the last list
     * assigned wins for all.
     */
    static List<Channel> filteredChannels = new ArrayList<>();
    static List<Channel> allChannels = new ArrayList<>();

    RecyclerView recyclerView;
    LinearLayout emptyView;
    ChannelAdapter adapter;
    String category;
    com.google.firebase.b.a_2 remoteConfig;
    private d_2 castSession;
    private final j<d_2> sessionListener = new CastSessionListener();
    LinearLayoutManager layoutManager;

    public ChannelListFragment() {
    }

    /**
     * Only the category goes into the arguments Bundle. The channel list is stored in the shared
     * static field, not copied.
     */
    public static ChannelListFragment newInstance(String category, List<Channel> allChannels) {
        ChannelListFragment channelListFragment = new ChannelListFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        channelListFragment.setArguments(args);
        // This replaces the shared list for every existing instance too, so each fragment filters
        // from the most recently passed list.
        ChannelListFragment.allChannels = allChannels;

        return channelListFragment;
    }

    /**
     * Requires adapter to be set, since each match calls adapter.notifyDataSetChanged().
     */
    private void filterByCategory(String category) {

        String categoryValue;

        for (int i = 0; i < allChannels.size(); i++) {

            // Each match becomes a new Channel carrying only name, url, logo, category and id.
            // Edits to adapter items do not touch allChannels.
            Channel channel = new Channel();
            channel.setName(allChannels.get(i).getName());
            channel.setUrl(allChannels.get(i).getUrl());
            channel.setLogo(allChannels.get(i).getLogo());
            categoryValue = allChannels.get(i).getCategory();
            channel.setCategory(categoryValue);
            channel.setId(allChannels.get(i).getId());

            // A channel with a null category never matches. A null filter category matches nothing
            // either, since String.equals(null) is false.
            if (categoryValue != null && categoryValue.equals(category)) {
                filteredChannels.add(channel);
                adapter.notifyDataSetChanged();
                // The options menu (with search) is enabled only when at least one channel
                // matches. An empty category shows no search action.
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
            // Without arguments, category stays null and the list stays empty.
            this.category = args.getString("category");
        }

        // A fresh list on each call keeps a repeated onActivityCreated from appending duplicates
        // to the old one. It must be created before the adapter is built on it.
        filteredChannels = new ArrayList<>();

        layoutManager = new GridLayoutManager(getActivity(), nColumns);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter wraps filteredChannels directly, so filterByCategory adds rows by appending
        // to that same list.
        adapter = new ChannelAdapter(filteredChannels, getActivity(), getChildFragmentManager());
        recyclerView.setAdapter(adapter);

        // Runs last because it needs the adapter created above.
        filterByCategory(category);

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_list, menu);

        // Black magnifier icon for the search action
        Drawable icon = a.a.a.a_2.a(getActivity())
                .a(a.a.a.a_2.b_2.MAGNIFY)
                .c(ContextCompat.getColor(getActivity(), R.color.black))
                .b()
                .a();

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        menu.findItem(R.id.menu_search).setIcon(icon);
        searchView.setQueryHint("Buscar canal...");

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        // Filtering happens on every keystroke. Submitting is reported as handled, so it does
        // nothing more.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.filter(newText);
                return false;
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_list, container, false);
        remoteConfig = com.google.firebase.b.a_2.a();
        remoteConfig.a(R.xml.remote_config_defaults);

        // These views are used in onActivityCreated, which runs after onCreateView.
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
        b_2.a((Context) getActivity()).b().a(sessionListener, d_2.class);
        super.onStart();
    }


    /**
     * Only three callbacks act: the String-id and boolean variants of a store the session, and b
     * with an int code clears it.
     */
    private class CastSessionListener implements j<d_2> {
        @Override
        public void a(d_2 session) {
        }

        @Override
        public void a(d_2 session, int code) {
        }

        // A session became active: remember it and refresh the channel list
        @Override
        public void a(d_2 session, String sessionId) {
            castSession = session;
            adapter.notifyDataSetChanged();
        }

        /**
         * Stores the session without refreshing the list, unlike the String-id variant.
         */
        @Override
        public void a(d_2 session, boolean wasSuspended) {
            castSession = session;
        }

        @Override
        public void b(d_2 session) {
        }

        // Forget the stored session if it is this one and refresh the channel list
        @Override
        public void b(d_2 session, int code) {
            // Compared by identity. Ending a different session keeps the stored one, but the list
            // is refreshed either way.
            if (session == castSession) {
                castSession = null;
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void b(d_2 session, String sessionId) {
        }

        @Override
        public void c(d_2 session, int code) {
        }

        @Override
        public void d(d_2 session, int code) {
        }
    }


}

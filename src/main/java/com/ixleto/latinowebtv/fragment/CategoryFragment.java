/*
 * Shows the channels of one category in a grid and narrows them as the user types in the search
 * box. newInstance puts the category in the arguments bundle and stores the full channel list in a
 * static field. onCreateView finds the views. onActivityCreated then builds a fresh
 * filteredChannels list and an adapter over it, and copies into that list each channel whose
 * category matches. Query text changes go to the adapter's filter. A cast session listener is
 * added in onStart and removed in onStop, and it redraws the items when a session starts or ends.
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

public class CategoryFragment extends Fragment {

    private LinearLayoutManager layoutManager;
    /**
     * Session last reported as started or resumed; it is set back to null only when that same
     * session ends.
     */
    private CastSession castSession;
    FirebaseRemoteConfig remoteConfig;
    /**
     * Static, so every instance shares it; it holds whatever the most recent onActivityCreated
     * read from its arguments.
     */
    static String category;
    /**
     * Shared by all instances and replaced by each newInstance call, so an instance filters the
     * list passed to the latest newInstance call, which need not be its own.
     */
    static List<Channel> allChannels = new ArrayList<>();
    /**
     * Replaced by a new list in onActivityCreated before the adapter is built over it;
     * filterByCategory then appends to that same list object, which is why the adapter sees the
     * additions.
     */
    static List<Channel> filteredChannels = new ArrayList<>();

    /**
     * One listener object per fragment, so onStop removes exactly the object that onStart added.
     */
    private final SessionManagerListener<CastSession> mCastListener =
            new CategoryFragment.CastSessionListener();

    RecyclerView recyclerView;
    LinearLayout noMessagesView;
    ChannelAdapter adapter;

    /**
     * Only the category travels in the bundle. The channel list goes into the static field, so it
     * is not part of the arguments that come back when the fragment is recreated.
     */
    public static CategoryFragment newInstance(String value, List<Channel> originalChannels) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", value);
        fragment.setArguments(bundle);
        allChannels = originalChannels;
        return fragment;
    }

    /**
     * Appends a copy of each channel in allChannels whose category equals cat exactly, using
     * case-sensitive String.equals. Channels with a null category are skipped. Example: categories
     * "News", null and "News" with cat "News" add two copies and notify the adapter twice. This
     * needs adapter to exist, so it only runs after onActivityCreated has set it.
     */
    private void filterByCategory(String cat) {
        for (int i = 0; i < allChannels.size(); i++) {
            Channel chan = new Channel();
            String channelName = allChannels.get(i).getName();
            String channelLink = allChannels.get(i).getUrl();
            String channelLogo = allChannels.get(i).getLogo();
            String channelCategory = allChannels.get(i).getCategory();
            String channelId = allChannels.get(i).getId();

            chan.setName(channelName);
            chan.setUrl(channelLink);
            chan.setLogo(channelLogo);
            chan.setCategory(channelCategory);
            chan.setId(channelId);

            if (channelCategory != null) {
                if (channelCategory.equals(cat)) {
                    filteredChannels.add(chan);
                    adapter.notifyDataSetChanged();
                    // The options menu with the search box is enabled once at least one channel
                    // matches; if nothing matches, this method never requests it.
                    setHasOptionsMenu(true);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int columnCount = AppUtils.getColumnCount(getActivity());

        Bundle argument = getArguments();
        if (argument != null) {
            // Without arguments, the static category keeps what an earlier instance stored,
            // possibly null; a null cat matches no channel because equals with null is false.
            category = argument.getString("category");
        }

        // A new list on each call, so running this again does not append duplicates onto the
        // previous results.
        filteredChannels = new ArrayList<>();

        layoutManager = new GridLayoutManager(getActivity(), columnCount);

        // recyclerView was assigned in onCreateView, which the framework calls before
        // onActivityCreated.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChannelAdapter(filteredChannels, getActivity(), getChildFragmentManager());
        recyclerView.setAdapter(adapter);

        filterByCategory(category);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_list, menu);
        // A black magnifier drawn at action-bar size replaces the icon that the menu resource
        // defines.
        Drawable searchIcon = MaterialDrawableBuilder.with(getActivity())
                .setIcon(MaterialDrawableBuilder.IconValue.MAGNIFY)
                .setColor(ContextCompat.getColor(getActivity(), R.color.black)).setToActionbarSize().build();

        // Relies on menu_list declaring menu_search with a SearchView action view; otherwise the
        // cast or the next call fails.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        menu.findItem(R.id.menu_search).setIcon(searchIcon);
        searchView.setQueryHint("Buscar canal...");

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke re-filters through the adapter; returning false leaves the
                // SearchView's default handling in place.
                adapter.filter(newText);
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_list, container, false);

        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Applies the XML defaults to the shared Remote Config instance.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.messages_list);
        noMessagesView = (LinearLayout) rootView.findViewById(R.id.noMessages);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // Registers with the shared CastContext on every onStart; onStop removes it again.
        CastContext.getSharedInstance(getActivity()).getSessionManager()
                .addSessionManagerListener(mCastListener, CastSession.class);
        super.onStart();
    }

    @Override
    public void onStop() {
        // Mirrors onStart, so the shared session manager stops calling this fragment while it is
        // stopped.
        CastContext.getSharedInstance(getActivity()).getSessionManager()
                .removeSessionManagerListener(mCastListener, CastSession.class);
        super.onStop();
    }

    /**
     * Keeps castSession current and redraws the channel items on session start and end; the other
     * callbacks do nothing.
     */
    private class CastSessionListener implements SessionManagerListener<CastSession> {
        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int errorCode) {
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            castSession = session;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            // A resume records the session but, unlike start and end, does not redraw the items.
            castSession = session;
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionEnded(CastSession session, int errorCode) {
            // The session is forgotten only if it is the recorded one. When any other session
            // ends, castSession stays as it is, but the items are still redrawn.
            if (session == castSession) {
                castSession = null;
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionSuspended(CastSession session, int errorCode) {
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }
    }
}

/*
 * Fetches a channel list and shows it as a ViewPager with one tab per channel category, behind a
 * message panel used for loading and error text. The "default" argument picks the source: true
 * asks the API service for the default list, false downloads the playlist text at the "list" URL
 * with Volley and sends it to the API service for conversion. Both paths store the channels in the
 * static items list, gather distinct non-null categories into tabTitles, and pass both to
 * setupTabs, which builds the pages and hides the panel. onCreateView must run before
 * onActivityCreated, because it binds the message views and creates tabTitles, remoteConfig and
 * the pager that the loaders use.
 */
package com.ixleto.latinowebtv.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixleto.latinowebtv.R;
import com.ixleto.latinowebtv.channel.Channel;
import com.ixleto.latinowebtv.channel.ChannelList;
import com.ixleto.latinowebtv.network.ApiClient;
import com.ixleto.latinowebtv.network.PlaylistService;
import com.ixleto.latinowebtv.span.Constants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryTabListFragment extends Fragment {

    /**
     * Static, so it is shared by every instance of this fragment; each successful load replaces
     * it, and each page is given the list as it stood when setupTabs ran.
     */
    static List<Channel> items = new ArrayList<>();
    ViewPager viewPager;
    TabLayout tabLayout;
    FirebaseRemoteConfig remoteConfig;

    /**
     * The "list" argument: for a non-default list it is both the URL fetched and the Referer
     * header sent with it.
     */
    String listUrl;
    /**
     * Distinct categories in order of first appearance; created empty in onCreateView and only
     * appended to afterwards.
     */
    private List<String> tabTitles;

    @BindView(R.id.noMessages)
    LinearLayout mNoMessages;
    @BindView(R.id.noMessagesText)
    TextView mNoMessagesText;
    int tabLimit = 10;
    /**
     * Chooses the loader, the page type built in setupTabs and which error text is shown for an
     * empty result.
     */
    boolean defaultList = false;

    public CategoryTabListFragment() {
    }

    /**
     * Arguments go into a Bundle so the platform can restore them when it recreates the fragment;
     * onActivityCreated reads them back.
     */
    public static CategoryTabListFragment newInstance(String list, boolean isDefault) {
        CategoryTabListFragment f = new CategoryTabListFragment();
        Bundle args = new Bundle();
        args.putString("list", list);
        args.putBoolean("default", isDefault);
        f.setArguments(args);
        return f;
    }

    private void setupTabs(ViewPager viewPager, List<String> categories) {

        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());

        for (int i = 0; i < categories.size(); i++) {

            if(defaultList){

                if (categories.get(i).equals("")) {
                    adapter.addFragment(CategoryFragment.newInstance(categories.get(i),items), "OTROS" );
                } else {
                    adapter.addFragment(CategoryFragment.newInstance(categories.get(i),items), categories.get(i).toUpperCase() );
                }

            } else {

                if (categories.get(i).equals("")) {
                    adapter.addFragment(ChannelListFragment.newInstance(categories.get(i),items), "TODOS" );
                } else {
                    adapter.addFragment(ChannelListFragment.newInstance(categories.get(i),items), categories.get(i).toUpperCase() );
                }

            }

        }

        viewPager.setAdapter(adapter);
        // Once pages exist the tab strip is shown and the loading or error panel is hidden.
        tabLayout.setVisibility(View.VISIBLE);
        hideMessage();

    }

    /**
     * TabLayout's first child is the strip, with one ViewGroup per tab. Only TextView children
     * inside each tab get the font.
     */
    private void setTabFonts ( ) {

        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);

        // Before any adapter is set the strip has no tabs, so the loops below do nothing.
        int tabsCount = vg.getChildCount();

        for (int i = 0; i < tabsCount; i++) {

            ViewGroup vgTab = (ViewGroup) vg.getChildAt(i);

            int tabChildCount = vgTab.getChildCount();

            for (int j = 0; j < tabChildCount; j++) {

                View tabViewChild = vgTab.getChildAt(j);

                if (tabViewChild instanceof TextView) {

                    Typeface myCustomFont = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Montserrat-Regular.otf");
                    ((TextView) tabViewChild).setTypeface(myCustomFont, Typeface.NORMAL);

                }
            }
        }
    }

    /**
     * Keeps pages and titles in two lists that addFragment always grows together, so index i gives
     * both the page and its title.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Order of calls is the order of tabs.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Two steps: a Volley GET of listUrl returns the raw playlist text, then a Retrofit convertM3u
     * call turns that text into a ChannelList. Each call creates its own RequestQueue, which the
     * Volley callbacks stop.
     */
    private void loadRemoteList() {

        showMessage(getString(R.string.loading_items));

        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET,listUrl , new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                // One request per queue: its dispatcher threads are stopped once it is answered.
                requestQueue.stop();

                // The service base URL is the remote config value for Constants.apiName, falling
                // back to the defaults set in onCreateView.
                ApiClient.getRetrofit(remoteConfig.getString(Constants.apiName)).create(PlaylistService.class).convertM3u(response).enqueue(new Callback<ChannelList>() {
                    @Override
                    public void onResponse(Call<ChannelList> call, retrofit2.Response<ChannelList> response) {
                        // Nothing is built for a fragment that was left before the answer came.
                        if (!isAdded()) return;
                        // A refused conversion has no body and is shown as a failure.
                        if (!response.isSuccessful()) {
                            onFailure(call, new HttpException(response));
                            return;
                        }

                        // The body is read only after isSuccessful, so a rejected conversion never
                        // reaches here.
                        items = response.body().getChannels();

                        // Categories are collected as the loop runs: channels with categories "A",
                        // null, "B", "A" leave tabTitles as [A, B].
                        for (int i = 0; i < items.size(); i++) {
                            String category = items.get(i).getCategory();
                            if((category!=null) && !tabTitles.contains(category)){
                                tabTitles.add(category);
                            }

                            // Tabs are rebuilt from tabTitles after each channel, so the pass for
                            // the last channel holds every category.
                            setupTabs(viewPager, tabTitles);

                        }
                        // The tabs exist only now, so they get the font here.
                        setTabFonts();

                        // With no channels the loop never runs, no tabs are built and the loading
                        // text is swapped for an error that depends on defaultList.
                        if(items.size()==0) {
                            if(!defaultList){
                                showMessage("Hubo un error al obtener el contenido. Puede que su lista tenga algun error en el contenido ó su enlace este incorrecto.");
                            } else {
                                showMessage("Hubo un error al obtener el contenido. Por favor comunicar a soporte. ¡Gracias!");
                            }
                        }

                    }
                    @Override
                    public void onFailure(Call<ChannelList> call, Throwable t) {
                        // A failed conversion replaces the loading text with the list error.
                        showMessage("Hubo un error al obtener el contenido. Puede que su lista tenga algun error en el contenido ó su enlace este incorrecto.");
                    }
                });

            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                // Reached on a network failure, a timeout or an error HTTP status from the list
                // URL.
                showMessage("Hubo un error al obtener el contenido. Puede que su enlace este incorrecto o se encuentre en mantenimiento.");
            }
        }
        ) {

            // Decodes the body as UTF-8 whatever charset the response headers name, and keeps the
            // parsed cache headers with it.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }

            // Sends a browser User-Agent, marks the request as plain text and names the list URL
            // itself as the Referer.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("User-Agent", "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile Safari/537.36");
                params.put("Content-Type", "text/plain");
                params.put("Referer", listUrl);

                return params;
            }

            // Volley only reads these parameters for requests with a body, so for this GET the
            // empty map changes nothing.
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };

        // Each attempt may take up to 3600000 ms, one hour, with Volley's default retry count and
        // backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3600000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }

    /**
     * Asks the API service for the list named by Constants.defaultValue in one Retrofit call, then
     * builds tabs just as the second step of loadRemoteList does; any failure shows the support
     * message.
     */
    private void loadFirebaseList() {
        showMessage(getString(R.string.loading_items));
        ApiClient.getRetrofit(remoteConfig.getString(Constants.apiName)).create(PlaylistService.class).fetchChannelList(Constants.defaultValue).enqueue(new Callback<ChannelList>() {
            @Override
            public void onResponse(Call<ChannelList> call, retrofit2.Response<ChannelList> response) {
                // The response is dropped when the fragment is no longer attached, since building
                // tabs needs its views and child fragment manager.
                if (!isAdded()) return;
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                items = response.body().getChannels();

                for (int i = 0; i < items.size(); i++) {
                    String category = items.get(i).getCategory();
                    if((category!=null) && !tabTitles.contains(category)){
                        tabTitles.add(category);
                    }
                    setupTabs(viewPager, tabTitles);
                }
                setTabFonts();

                if(items.size()==0) {
                    if(!defaultList){
                        showMessage("Hubo un error al obtener el contenido. Puede que su lista tenga algun error en el contenido ó su enlace este incorrecto.");
                    } else {
                        showMessage("Hubo un error al obtener el contenido. Por favor comunicar a soporte. ¡Gracias!");
                    }
                }

            }
            @Override
            public void onFailure(Call<ChannelList> call, Throwable t) {
                // A failed load replaces the loading text with the error.
                showMessage("Hubo un error al obtener el contenido. Por favor comunicar a soporte. ¡Gracias!");
            }
        });
    }

    /**
     * Hides the panel that holds the loading and error text.
     */
    public void hideMessage(){
        mNoMessages.setVisibility(View.GONE);
    }

    /**
     * Sets the panel text and shows it; each call replaces the previous text.
     */
    public void showMessage(String msg){
        mNoMessagesText.setText(msg);
        mNoMessages.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle != null) {
            listUrl = bundle.getString("list");
            defaultList = bundle.getBoolean("default");

            if(defaultList){
                loadFirebaseList();
            } else {
                loadRemoteList();
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tabs, container, false);
        // Fills mNoMessages and mNoMessagesText, which showMessage and hideMessage need.
        ButterKnife.bind(this, view);

        remoteConfig = FirebaseRemoteConfig.getInstance();
        // With defaults set, getString returns the XML default for any key not yet fetched.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        tabTitles = new ArrayList<>();

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        // Linking happens before an adapter exists; the tabs appear once setupTabs sets one.
        tabLayout.setupWithViewPager(viewPager);

        setTabFonts();

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

}

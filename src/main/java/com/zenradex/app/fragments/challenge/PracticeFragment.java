/*
 * Shows the signed-in user's avatar and name above a list of practice challenges, with a spinner
 * that picks which challenge feed to load. onCreateView inflates the layout, binds views in init,
 * fills the profile header in addingValues, then gives the spinner its labels and a selection
 * listener. The listener maps the chosen position to two flags and calls sendRequest. sendRequest
 * fetches the feed from the web service and, on success, builds a fresh adapter over the returned
 * challenges. init must run before addingValues and the spinner setup, because both use the views
 * it binds.
 */
package com.zenradex.app.fragments.challenge;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.zenradex.app.App;
import com.zenradex.app.R;
import com.zenradex.app.adapters.challenge.PracticeAdapter;
import com.zenradex.app.fragments.AppFragment;
import com.zenradex.core.ImageManager;
import com.zenradex.core.models.challenge.Challenge;
import com.zenradex.core.web.GetPracticeResult;
import com.zenradex.core.web.ParamMap;
import com.zenradex.core.web.WebService;

import java.util.ArrayList;
import java.util.Arrays;

public class PracticeFragment extends AppFragment {

    private View rootView;
    private Spinner spinner;
    private RecyclerView mRecyclerView;
    private PracticeAdapter mAdapter;
    private LinearLayoutManager layoutManager;
    private ImageView userImage;
    private TextView userName, userLevel;
    /**
     * The index of each label is the position the selection listener switches on, so reordering
     * this array changes which request each label sends.
     */
    private String[] data = {"Recomended", "Completed", "Failed"};

    private boolean completed = false;
    private boolean notCompleted = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_challenge_practice, container, false);
        setName(R.string.page_title_challenges);

        init();
        addingValues();

        // The closed spinner uses the expandable-list item layout and the open dropdown uses the
        // standard spinner dropdown layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_expandable_list_item_1, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 sends both flags false, position 1 sends completed=true, and position
                // 2 sends notCompleted=true. For example, picking "Failed" calls
                // sendRequest(false, true).
                switch (position) {
                    case (0):
                        sendRequest(false, false);
                        break;
                    case (1):
                        sendRequest(true, false);
                        break;
                    case (2):
                        sendRequest(false, true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });
        return rootView;
    }

    public void init() {
        spinner = (Spinner) rootView.findViewById(R.id.spinner);
        userImage = (ImageView) rootView.findViewById(R.id.profile_image);
        userName = (TextView) rootView.findViewById(R.id.profile_name);
        userLevel = (TextView) rootView.findViewById(R.id.profile_level);
    }


    /**
     * Both flags go to the server as the "completed" and "notCompleted" parameters. The result
     * arrives asynchronously through the Volley listener.
     */
    public void sendRequest(boolean completed, boolean notCompleted) {
        WebService ws = App.getInstance().getWebService();
        ws.request(GetPracticeResult.class,
                "Challenge/GetChallengeFeed",
                ParamMap.create().add("completed", completed).add("notCompleted", notCompleted),
                new Response.Listener<GetPracticeResult>() {
                    @Override
                    public void onResponse(GetPracticeResult response) {
                        // An unsuccessful response leaves whatever list is already shown
                        // untouched.
                        if (response.isSuccessful()) {

                            // Copies the returned array into an ArrayList, which is the list type
                            // the adapter is built with.
                            ArrayList<Challenge> challenges =
                                    new ArrayList<>(Arrays.asList(response.getFeed()));

                            // Every successful response replaces the adapter and layout manager
                            // instead of updating the old list in place.
                            mAdapter = new PracticeAdapter(getContext(), challenges);

                            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
                            layoutManager = new LinearLayoutManager(getContext());
                            mRecyclerView.setLayoutManager(layoutManager);
                            mRecyclerView.setAdapter(mAdapter);
                        }
                    }
                });
    }

    public void addingValues() {
        // When the user has an avatar it is fetched by user id, and the bitmap is set whenever the
        // image manager calls back.
        if (App.getInstance().getUserManager().hasAvatar())
            App.getInstance().getImageManager().getAvatar(App.getInstance().getUserManager().getId(), new ImageManager.Listener() {
                @Override
                public void onResult(Bitmap result) {
                    userImage.setImageBitmap(result);
                }
            });
        else {
            // Without an avatar, a bundled placeholder is shown and the view's padding is cleared.
            userImage.setImageResource(R.drawable.user);
            userImage.setPadding(0, 0, 0, 0);
        }
        // The name is set right away, whichever avatar branch ran.
        userName.setText(App.getInstance().getUserManager().getName());
    }

}

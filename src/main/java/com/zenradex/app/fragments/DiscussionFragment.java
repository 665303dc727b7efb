/*
 * Shows a searchable, sortable list of discussion posts and feeds the search text and the
 * spinner's ordering into the paged loading that the base class runs. As the user types, the
 * search box offers tag suggestions, and picking one replaces only the last word of the query.
 * Submitting, clearing the query, tapping the search icon or picking a different ordering calls
 * reload, which resets the list and fetches the first page again. The floating button opens the
 * post editor for signed-in users and shows a sign-in prompt to everyone else.
 */
package com.zenradex.app.fragments;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.android.volley.Response;
import com.zenradex.app.R;
import com.zenradex.app.adapters.DiscussionAdapter;
import com.zenradex.core.models.Post;
import com.zenradex.core.util.BundleBuilder;
import com.zenradex.core.util.TagAutoCompleteHelper;
import com.zenradex.core.web.ParamMap;
import com.zenradex.core.web.SearchDiscussionResult;

import java.util.List;

public class DiscussionFragment extends DiscussionFragmentBase implements DiscussionAdapter.Listener {

    private SearchView searchView;
    private Spinner filterSpinner;
    private DiscussionAdapter adapter;
    /**
     * The 1-based "orderby" value sent with the latest request, which is the spinner position plus
     * one; the spinner listener compares against it to skip a reload when the ordering has not
     * changed.
     */
    private int lastOrdering = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setName(R.string.page_title_discussion);
        // The adapter is created once per fragment instance here in onCreate, and the base class
        // attaches it to the list through getAdapter in onViewCreated.
        adapter = new DiscussionAdapter(getContext(), getApp().getUserManager().getId(), true) {
            @Override
            protected int getPostLayoutRes(int viewType) { return R.layout.view_discussion_preview; }

            @Override
            protected int getViewType(int itemType) {
                // Every item type maps to view type 0, so all posts share the single preview
                // layout.
                return 0;
            }

            @Override
            protected int getTagLayoutRes() { return R.layout.view_discussion_tag_preview; }
        };
        adapter.setListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_discussion, container, false);
        searchView = (SearchView) v.findViewById(R.id.search_view);

        // CursorAdapter needs an "_id" column; only the "tag" column is bound to a visible view
        // (text1).
        final String[] columns = {"_id", "tag"};
        final CursorAdapter searchViewAdapter = new SimpleCursorAdapter(getContext(),
                android.R.layout.simple_dropdown_item_1line, null, columns,
                new int[]{0, android.R.id.text1}, -1000);

        final TagAutoCompleteHelper tagAutoCompleteHelper = new TagAutoCompleteHelper(getApp().getWebService()) {
            @Override
            protected void onTagSuggestionsReceived(List<String> tags) {
                // Each batch of suggestions builds a fresh cursor with ids numbered from 1, e.g.
                // ["java","javascript"] gives rows (1,java) and (2,javascript); changeCursor
                // closes the previous cursor.
                MatrixCursor cursor = new MatrixCursor(columns);
                int i = 0;
                for (String tag : tags) {
                    cursor.addRow(new String[]{Integer.toString(++i), tag});
                }
                searchViewAdapter.changeCursor(cursor);
            }
        };
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                reload();
                // Returning false leaves the default submit handling to SearchView after the list
                // has been reloaded.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                tagAutoCompleteHelper.getSuggestions(newText);
                // Clearing the box reloads the list, so the user returns to unfiltered results
                // without having to submit.
                if (newText.equals(""))
                    onQueryTextSubmit("");
                return false;
            }
        });
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                applySuggestion(position);
                // Returning true marks the suggestion as handled, so SearchView's default handling
                // does not overwrite the whole query.
                return true;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                applySuggestion(position);
                return true;
            }

            private void applySuggestion(int position) {
                // Column 1 of the cursor row is the tag text.
                String tag = ((Cursor) searchViewAdapter.getItem(position)).getString(1);
                String query = searchView.getQuery().toString();
                // Replace only the last space-separated word with the chosen tag
                int index = query.lastIndexOf(' ') + 1;
                // With the query "android jav" and the tag "java", index is 8 and the result is
                // "android java"; with no space, index is 0 and the whole query is replaced.
                // Passing false updates the text without submitting it.
                searchView.setQuery(query.substring(0, index) + tag, false);
            }
        });
        searchView.setSuggestionsAdapter(searchViewAdapter);

        FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only authenticated users reach the editor; everyone else gets the sign-in
                // dialog.
                if (getApp().getUserManager().isAuthenticated())
                    navigate(new DiscussionPostFragment());
                else
                    showSignInToPostDialog();
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });

        filterSpinner = (Spinner) v.findViewById(R.id.filter_spinner);
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getContext(), R.array.discussion_filters,
                android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        filterSpinner.setAdapter(spinnerAdapter);
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner fires once for its initial position 0, which maps to 1 and equals
                // the starting lastOrdering, so that first callback does not start a second load.
                if (position + 1 != lastOrdering)
                    reload();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A query passed through withQuery fills the box without submitting it; onViewCreated runs
        // after onCreateView, so the base class's first load already searches with this text.
        Bundle args = getArguments();
        if (args != null && args.getString("query") != null) {
            searchView.setQuery(args.getString("query"), false);
        }
        return v;
    }

    @Override
    protected DiscussionAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void loadItems(int loadedCount, final Response.Listener<SearchDiscussionResult> listener) {
        // The ordering is recorded before each request so later spinner changes can be compared
        // with it. "index" is the number of posts already loaded, so with 20 shown the request
        // asks for posts 20 to 29.
        lastOrdering = filterSpinner.getSelectedItemPosition() + 1;
        getApp().getWebService()
                .request(SearchDiscussionResult.class,
                        "Discussion/Search",
                        ParamMap.create()
                                .add("query", searchView.getQuery().toString())
                                .add("orderby", lastOrdering)
                                .add("index", loadedCount)
                                .add("count", LOAD_COUNT),
                        listener);
    }

    @Override
    public void onClick(Post item) {
        // Tapping a post opens its thread.
        navigate(DiscussionThreadFragment.create(item));
    }

    @Override
    public void onUserClick(Post item) {

    }

    @Override
    public void onSaveClick(Post item) {
        
    }

    @Override
    public void onMoreClick(View view, Post item) {

    }

    @Override
    public void onVoteClick(Post item, int vote) {

    }

    @Override
    public void onTagClick(String tag) {

    }

    @Override
    public void onFollowClick(Post item) {

    }

    @Override
    public boolean isMenuEnabled() { return true; }

    /**
     * Creates the fragment with an initial search query, which onCreateView places in the search
     * box.
     */
    public static DiscussionFragment withQuery(String query) {
        DiscussionFragment f = new DiscussionFragment();
        BundleBuilder args = new BundleBuilder()
                .putString("query", query);
        f.setArguments(args.toBundle());
        return f;
    }

    @Override
    public int getMenuId() {
        return R.id.navigation_action_discussion;
    }
}

/*
 * Lets the user search for addresses within a city and returns the chosen point to the calling
 * activity. A caller starts it through start, which passes the city and asks for a result under
 * REQUEST_CODE. onCreate reads the city, binds the views and then prepares the Baidu suggestion
 * search. Pressing the keyboard's search action sends the typed text as a suggestion request, and
 * the asynchronous result fills SuggestionAdapter. Tapping a row puts that row's point under
 * EXTRA_LATLNG, sets RESULT_OK and finishes. The SuggestionSearch instance is created in onCreate
 * and destroyed in onDestroy.
 */
package com.quatatec.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.util.ArrayList;

public class SearchAddressActivity extends Activity {

    private ImageView clearButton;

    private EditText addressInput;

    private RecyclerView addressList;

    private SuggestionAdapter adapter;

    private SuggestionSearch suggestionSearch;

    private String city;

    public static final String EXTRA_CITY = "city";

    public static final String EXTRA_LATLNG = "latlng";

    public static final int REQUEST_CODE = 1;

    /**
     * The caller receives the chosen point in onActivityResult under REQUEST_CODE.
     */
    public static void start(String city, Activity activity) {
        Intent intent = new Intent(activity, SearchAddressActivity.class);
        intent.putExtra(EXTRA_CITY, city);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_address);

        city = getIntent().getStringExtra(EXTRA_CITY);
        // An absent or empty extra falls back to a fixed city name, so every suggestion request
        // carries a city.
        if(TextUtils.isEmpty(city)) {
            city = "杭州";
        }
        // bindViews must run before initSearch, because the result listener installed there writes
        // into the adapter that bindViews creates.
        bindViews();

        initSearch();
    }

    private void bindViews() {
        addressInput = findViewById(R.id.etSearchAddress);
        clearButton = findViewById(R.id.ivClear);
        // Clearing replaces the list with an empty list rather than null. The adapter is created
        // further down in this method, but before any click can arrive.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressInput.setText("");
                adapter.setSuggestions(new ArrayList<SuggestionResult.SuggestionInfo>());
                adapter.notifyDataSetChanged();
            }
        });
        addressList = findViewById(R.id.rvAddressList);
        addressInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the search action with non-empty text starts a request and consumes the
                // event. Every other case returns false, so the default editor handling still
                // runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String address = addressInput.getText().toString();
                    if(!TextUtils.isEmpty(address)) {
                        requestSuggestions(address);
                        return true;
                    }
                }
                return false;
            }
        });
        addressList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new SuggestionAdapter(this);
        addressList.setAdapter(adapter);
        adapter.setOnAddressClickListener(new SuggestionAdapter.OnAddressClickListener() {
            @Override
            public void onAddressClick(int position, SuggestionResult.SuggestionInfo suggestionInfo) {
                // The launching intent is reused as the result, so the city extra goes back
                // alongside the chosen point.
                Intent intent = getIntent();
                intent.putExtra(EXTRA_LATLNG, suggestionInfo.getPt());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initSearch() {
        suggestionSearch = SuggestionSearch.newInstance();
        OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult res) {
                // A null result or a null suggestion list leaves the suggestions already shown
                // unchanged.
                if (res == null || res.getAllSuggestions() == null) {
                    return;
                }
                adapter.setSuggestions(res.getAllSuggestions());
                adapter.notifyDataSetChanged();
            }
        };
        suggestionSearch.setOnGetSuggestionResultListener(listener);
    }

    private void requestSuggestions(String address) {
        suggestionSearch.requestSuggestion(new SuggestionSearchOption()
                .city(city)
                .keyword(address));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the SuggestionSearch created in initSearch.
        suggestionSearch.destroy();
    }
}

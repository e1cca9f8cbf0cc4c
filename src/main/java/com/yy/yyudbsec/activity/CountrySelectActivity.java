/*
 * Shows a searchable, indexed list of countries and returns the one picked to the caller. The
 * country data is loaded on a worker thread, then the list is filled on the UI thread. Typing
 * filters the list by prefix match on name, pinyin or initials, with runs spaced at least 200 ms
 * apart. Tapping a row that is not a section header puts that Country in the "country_info" extra,
 * sets RESULT_OK and finishes.
 */
package com.yy.yyudbsec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yy.android.udbsec.R;
import com.yy.yyudbsec.adapter.CountryData;
import com.yy.yyudbsec.adapter.CountryData.Country;
import com.yy.yyudbsec.adapter.CountryListAdapter;
import com.yy.yyudbsec.widget.IndexableListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountrySelectActivity extends BaseActivity {

    private EditText keywordEditText;
    private IndexableListView countryListView;
    private CountryListAdapter adapter;
    private List<Country> countries;

    /**
     * Time of the last filter run. Starting at 0 makes the first keystroke filter at once.
     */
    private long lastSearchTime = 0;

    /**
     * Deferred filter run. It reads the box when it runs, not when it was posted, so it always
     * uses the latest text.
     */
    private final Runnable searchRunnable = new Runnable() {

        @Override
        public void run() {
            filterCountries( keywordEditText.getText().toString() );
            lastSearchTime = System.currentTimeMillis();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_select);

        initViews();
    }

    private void initViews() {

        keywordEditText = (EditText) findViewById(R.id.country_select_et_keyword);
        countryListView = (IndexableListView) findViewById(R.id.country_select_listview);
        countryListView.setFastScrollEnabled(true);

        keywordEditText.addTextChangedListener(textWatcher);
        // The box gets no focus for the first second, so the keyboard does not open over the list
        // at start; after that it is made focusable again.
        keywordEditText.setFocusable(false);

        keywordEditText.postDelayed(new Runnable() {

            @Override
            public void run() {

                keywordEditText.setFocusableInTouchMode(true);
                keywordEditText.setFocusable(true);
            }
        }, 1000L);

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    // Assigned on the worker thread and read on the UI thread. Until it is set,
                    // filterCountries does nothing. If loading throws, it stays null, the stack
                    // trace is printed and the list stays empty.
                    countries = CountryData.load(CountrySelectActivity.this);

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                           showAllCountries();
                        }
                    });

                } catch (IOException e) {

                    ThrowableExtension.printStackTrace( e );
                }
            }
        }).start();
    }

    private void showAllCountries() {
        adapter = new CountryListAdapter(CountrySelectActivity.this, countries);
        countryListView.setAdapter(adapter);
        countryListView.setOnItemClickListener(itemClickListener);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            // The adapter mixes section headers and countries at the same positions, so header
            // rows are ignored and only a country row ends the screen.
            if (!adapter.isSectionHeader(position)) {

                Intent data = new Intent();
                data.putExtra("country_info", (Country) adapter.getItem(position));
                setResult(RESULT_OK, data);
                finish();
            }

        }
    };

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {


        }

        @Override
        public void afterTextChanged(Editable s) {

            long currentTime = System.currentTimeMillis();
            // Changes within 200 ms of the last filter run are deferred, so the list catches up
            // with the latest text once the 200 ms have passed.
            keywordEditText.removeCallbacks(searchRunnable);
            // Example: a filter ran at t = 1000 ms. A change at 1150 is only 150 ms later, so a
            // run is posted for 1350. A further change at 1250 removes it and posts one for 1450.
            if (currentTime - lastSearchTime > 200) {
                filterCountries( s.toString() );
                lastSearchTime = System.currentTimeMillis();
            } else {
                keywordEditText.postDelayed(searchRunnable, 200);
            }
        }
    };

    private void filterCountries(String filter) {

        if (countries == null) {
            return;
        }

        // An empty filter, for example after the clear button, rebuilds the adapter from the full
        // list.
        if (TextUtils.isEmpty(filter)) {
            showAllCountries();
            return;
        }

        Locale locale = Locale.getDefault();
        List<Country> results = new ArrayList<Country>();

        final int N = countries.size();
        for (int index = 0; index < N; ++index) {
            Country country = countries.get(index);
            // Matching is a case-insensitive prefix test in the default locale on any of the three
            // fields. For example, "zh" matches an entry whose pinyin starts with "Zh", but not
            // one where "zh" only appears in the middle.
            if ((country.name != null && country.name.toLowerCase(locale).startsWith(
                    filter.toLowerCase(locale)))
                    || (country.pinyin != null && country.pinyin.toLowerCase(locale)
                            .startsWith(filter.toLowerCase(locale)))
                    || (country.initials != null && country.initials.toLowerCase(locale)
                            .startsWith(filter.toLowerCase(locale)))) {

                // An entry equal to an earlier match, by Country's equals, replaces it, so each
                // country appears once, at its last position in load order.
                if (results.contains(country)) {
                    results.remove(country);
                }
                results.add(country);
            }
        }

        // A new adapter is built for each filter, and the click listener is set again so positions
        // refer to the filtered list.
        adapter = new CountryListAdapter(this, results);
        countryListView.setAdapter(adapter);
        countryListView.setOnItemClickListener(itemClickListener);
    }

    public void onClearKeywordClick(View v) {
        if (keywordEditText != null) {
            keywordEditText.setText("");
        }
    }
}

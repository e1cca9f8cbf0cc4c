/*
 * Reads the country and region list from a raw UTF-8 text resource, one entry per line, into
 * Country objects kept in file order. A line without "|" becomes a section header whose name is
 * the line plus SECTION_MARKER. A line with four "|"-separated fields becomes a country: name,
 * pinyin, initials, area code. Blank lines and comment lines are skipped, and any other field
 * count fails the whole load.
 */
package com.yy.yyudbsec.adapter;

import android.content.Context;

import com.yy.android.udbsec.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The countries and regions a mobile number can belong to, read from res/raw/country_codes.txt,
 * in sections by initial. A section header is an entry whose name is the letter followed by
 * the header marker.
 */
public class CountryData {
    private static final String SECTION_MARKER = "-----123---321-----";

    public static class Country implements Serializable {
        public String name;
        public String areaCode;
        public String pinyin;
        public String initials;
    }

    public static List<Country> load(Context context) throws IOException {
        List<Country> countries = new ArrayList<Country>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.country_codes), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // A lone "#" is not skipped. It has one part, so it becomes the header "#" plus
                // the marker.
                if (line.isEmpty() || (line.startsWith("#") && line.length() > 1)) {
                    continue;
                }
                Country country = new Country();
                // split drops trailing empty fields, so "Name|py|N|" gives 3 parts and throws, not
                // a country with an empty area code.
                String[] parts = line.split("\\|");
                if (parts.length == 1) {
                    country.name = parts[0] + SECTION_MARKER;
                } else if (parts.length == 4) {
                    country.name = parts[0];
                    country.pinyin = parts[1];
                    country.initials = parts[2];
                    country.areaCode = parts[3];
                } else {
                    throw new IOException("bad country line: " + line);
                }
                countries.add(country);
            }
        } finally {
            // Closes the reader even when a bad line throws, so no countries come back on failure.
            reader.close();
        }
        return countries;
    }

    public static boolean isSameInitial(char a, char b) {
        return Character.toUpperCase(a) == Character.toUpperCase(b);
    }
}

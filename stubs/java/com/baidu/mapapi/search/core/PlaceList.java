// Helper of the Baidu search SDK stand-in (no SDK counterpart): the place list that SuggestionSearch
// and GeoCoder answer from, read once from the class-path resource /baidu-places.tsv (UTF-8,
// tab-separated, header line: name province city district street latitude longitude). A place with
// empty coordinates has no point, like the SDK's suggestions of a whole district.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceList {
    public static final class Place {
        public final String name, province, city, district, street;
        public final LatLng pt;

        Place(String[] f) {
            name = f[0];
            province = f[1];
            city = f[2];
            district = f[3];
            street = f[4];
            pt = f[5].isEmpty() ? null : new LatLng(Double.parseDouble(f[5]), Double.parseDouble(f[6]));
        }
    }

    private static List<Place> places;

    private PlaceList() { }

    public static synchronized List<Place> all() {
        if (places == null) places = Collections.unmodifiableList(load());
        return places;
    }

    private static List<Place> load() {
        List<Place> list = new ArrayList<>();
        InputStream in = PlaceList.class.getResourceAsStream("/baidu-places.tsv");
        if (in == null) return list;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            r.readLine(); // header
            for (String line; (line = r.readLine()) != null; ) {
                String[] f = line.split("\t", -1);
                if (f.length >= 7) list.add(new Place(f));
            }
        } catch (IOException | NumberFormatException e) {
            throw new IllegalStateException("bad /baidu-places.tsv", e);
        }
        return list;
    }
}

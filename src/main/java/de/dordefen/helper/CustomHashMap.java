/*
 * Keeps query parameters as a map from each key to a list of values and renders them for requests.
 * put toggles a value in a key's list, except for a fixed set of keys that hold a single value and
 * are replaced instead. Keys containing "pf_" count as filter facets, which getFilterFacet
 * extracts and getURLMapWithoutFilterFacet removes. getURLString builds one encoded query string,
 * while getURLMap builds per-key strings into a reused field map.
 */
package de.dordefen.helper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomHashMap {
    private final String TAG = this.getClass().getName();
    private final Map<String, List<String>> mStringListMap;
    private final HashMap<String, String> mStringStringHashMap;

    public CustomHashMap(){
        this.mStringListMap = new HashMap<>();
        this.mStringStringHashMap = new HashMap<>();
    }

    public Map<String, List<String>> put(String key, String value) {
        // These keys hold one value: the old list is dropped first, so the new value replaces it
        // rather than being toggled in.
        if (key.equals("sortMethod") || key.equals("category_id") || key.equals("nextPage") || key.equals("search_query_keyword") || key.equals("pf_category") || key.equals("category_id_old") || key.equals("category_name_old")) {
            mStringListMap.remove(key);
        }

        if (!mStringListMap.containsKey(key)) {
            List<String> vl = new ArrayList<>();
            vl.add(value);
            mStringListMap.put(key, vl);
        } else {
            List<String> vl = mStringListMap.get(key);

            if (vl != null) {
                // Putting a value that is already present removes it instead, so two identical put
                // calls cancel out. A list that becomes empty drops its key, so size and
                // containsKey ignore it.
                if (vl.contains(value)) {
                    vl.remove(value);
                    if (vl.size() == 0) {
                        mStringListMap.remove(key);
                    }
                    return mStringListMap;
                }
                vl.add(value);
                mStringListMap.put(key, vl);
            }
        }
        return mStringListMap;
    }

    public void remove(String filterName) {
        if (filterName != null) {
            mStringListMap.remove(filterName);
        }
    }

    public List<String> getValue(String key) {
        return mStringListMap.get(key);
    }

    public void clear() {
        mStringListMap.clear();
    }

    public int size() {
        return mStringListMap.size();
    }

    public Map<String, List<String>> getMap() {
        return mStringListMap;
    }

    public boolean containsKey(String key) {
        return mStringListMap.containsKey(key);
    }

    /**
     * Joins every key and value as key=value separated by '&'. Each value is URL-encoded as UTF-8
     * but the key is not. A key with two values appears twice, e.g. color=red&color=blue, in
     * HashMap iteration order.
     */
    public String getURLString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> me : mStringListMap.entrySet()) {
            for (String vle : me.getValue()) {
                if (sb.length() > 0) {
                    sb.append(String.format("&%s=%s", me.getKey(), getEncodedValue(vle)));
                } else {
                    sb.append(String.format("%s=%s", me.getKey(), getEncodedValue(vle)));
                }
            }
        }
        return sb.toString();
    }

    private String getEncodedValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Clears and refills the shared field map, so a map returned earlier changes on the next call.
     * The first value stands alone and later ones are appended as &key=value, e.g. [red, blue]
     * under color gives red&color=blue. Values are not encoded here.
     */
    public Map<String, String> getURLMap() {
        mStringStringHashMap.clear();
        for (Map.Entry<String, List<String>> me : mStringListMap.entrySet()) {
            StringBuilder sb = new StringBuilder();
            for (String vle : me.getValue()) {
                if (sb.length() > 0) {
                    sb.append(String.format("&%s=%s", me.getKey(), vle));
                } else {
                    sb.append(String.format("%s", vle));
                }
            }
            mStringStringHashMap.put(me.getKey(), sb.toString());
        }
        return mStringStringHashMap;
    }

    public Map<String, String> getURLMapWithoutFilterFacet() {
        // Works on a copy so removing facet keys leaves the shared field map intact.
        Map<String, String> mStringStringHashMap = new HashMap<>(getURLMap());
        for (Map.Entry<String, ArrayList<String>> mapEntry : getFilterFacet().entrySet()) {
            mStringStringHashMap.remove(mapEntry.getKey());
        }
        return mStringStringHashMap;
    }

    public Map<String, ArrayList<String>> getFilterFacet() {
        Map<String, ArrayList<String>> mStringArrayListHashMap = new HashMap<>();
        for (Map.Entry<String, List<String>> me : mStringListMap.entrySet()) {
            // A key containing pf_ anywhere counts as a facet, including pf_category. Each list is
            // copied, so changing the result leaves the stored lists untouched.
            if (me.getKey().contains("pf_")) {
                ArrayList<String> ls = new ArrayList<>(me.getValue());
                mStringArrayListHashMap.put(me.getKey(), ls);
            }
        }
        return mStringArrayListHashMap;
    }
}

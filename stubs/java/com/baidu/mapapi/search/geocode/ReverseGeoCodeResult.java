// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the address found near a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    public static class AddressComponent {
        public String province = "";
        public String city = "";
        public String district = "";
        public String street = "";
    }

    private final AddressComponent addressDetail;
    private final String sematicDescription;

    ReverseGeoCodeResult(AddressComponent addressDetail, String sematicDescription) {
        this.addressDetail = addressDetail;
        this.sematicDescription = sematicDescription;
    }

    /** Null when error is RESULT_NOT_FOUND. */
    public AddressComponent getAddressDetail() { return addressDetail; }

    /** The place name plus "附近"; null when error is RESULT_NOT_FOUND. */
    public String getSematicDescription() { return sematicDescription; }
}

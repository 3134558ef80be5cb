// Stands in for the Baidu search SDK's com.baidu.mapapi.search.geocode.ReverseGeoCodeResult: the
// address and city of the nearest place in the stand-in's place table.
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {
    private final String address;
    private final AddressComponent addressDetail;

    ReverseGeoCodeResult(String address, String city) {
        this.address = address;
        this.addressDetail = new AddressComponent(city);
    }

    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    /**
     * Only the city is filled here, while the Baidu SDK's address component also gives province,
     * district and street.
     */
    public static class AddressComponent {
        public String city;

        AddressComponent(String city) {
            this.city = city;
        }
    }
}

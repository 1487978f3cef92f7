// Stand-in for the Baidu location SDK's BDLocation: one position fix.
package com.baidu.location;

public class BDLocation {
    private double latitude, longitude;
    private float radius, direction;
    private String city;

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }

    /** Accuracy radius in metres. */
    public float getRadius() { return radius; }
    public void setRadius(float radius) { this.radius = radius; }

    /** Heading in degrees. */
    public float getDirection() { return direction; }
    public void setDirection(float direction) { this.direction = direction; }

    /** Always null from LocationClient (no address lookup). */
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
}

/*
 * Holds an immutable city whose identity is its id alone: equals matches any ICity with the same
 * id, and hashCode is that id, so the two stay consistent. getCity and toString both give the
 * name.
 */
package cn.briletia.common.location;

import java.io.Serializable;

/**
 * A city of the city list: id, name, province and centre.
 */
public class City implements ICity, Serializable {
    private static final long serialVersionUID = 1L;

    private final int id;
    private final String name;
    private final String province;
    private final double latitude;
    private final double longitude;

    public City(int id, String name, String province, double latitude, double longitude) {
        this.id = id;
        this.name = name;
        this.province = province;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Copies every field; a null city throws NullPointerException.
     */
    public City(City city) {
        this(city.id, city.name, city.province, city.latitude, city.longitude);
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getCity() {
        return name;
    }

    public String getProvince() {
        return province;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object o) {
        // Names are not compared, so two cities with the same id but different names are equal.
        return o instanceof ICity && ((ICity) o).getId() == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        // Anything that prints a City shows only its name.
        return name;
    }
}

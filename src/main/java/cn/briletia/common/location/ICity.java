/*
 * City contract shared by both screen generations; getName and getCity each give the name.
 */
package cn.briletia.common.location;

/**
 * A city; two cities are equal when their ids are.
 */
public interface ICity {
    int getId();

    /** The city's name (the old screens' word for it). */
    String getName();

    /** The city's name (the new screens' word for it). */
    String getCity();
}

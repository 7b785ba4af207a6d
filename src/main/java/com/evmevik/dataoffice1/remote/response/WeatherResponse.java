/*
 * Weather reading with temperature and description as strings, plus an icon key used to choose a
 * local image.
 */
package com.evmevik.dataoffice1.remote.response;

/**
 * 天气
 */
public class WeatherResponse {
    private String temperature;
    private String weather;
    private String icon; //对应图片 weather_icon_<icon>

    public String getTemperature() {
        return temperature;
    }

    public String getWeather() {
        return weather;
    }

    public String getIcon() {
        return icon;
    }
}

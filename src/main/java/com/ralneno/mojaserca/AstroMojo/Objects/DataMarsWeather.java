/*
 * Holds one report as a plain bean: every setter stores its argument unchanged and every getter
 * returns it, with no checks, so null or empty text and any number, negative temperatures
 * included, pass straight through. Code elsewhere fills it field by field and a screen reads it
 * back; nothing ties the fields to each other, so a report can be partly filled.
 */
package com.ralneno.mojaserca.AstroMojo.Objects;

/**
 * One Mars weather report. Dates, status, season and the sun's times are plain text, null until
 * set; pressure and temperatures are numbers, 0 until set.
 */
public class DataMarsWeather {

    private String terrestrialDate;
    private String marsDate;
    private String wethaerStatus;
    private String season;
    private String sunRise;
    private String sunSet;
    /**
     * Doubles turn into text with a decimal part, so a pressure of 745 reads as 745.0 when shown
     * with String.valueOf.
     */
    private double pressure;
    private double minTemp;
    private double maxTemp;

    public String getTerrestrialDate() {
        return terrestrialDate;
    }

    public String getMarsDate() {
        return marsDate;
    }

    public String getWethaerStatus() {
        return wethaerStatus;
    }

    public String getSeason() {
        return season;
    }

    public String getSunRise() {
        return sunRise;
    }

    public String getSunSet() {
        return sunSet;
    }

    public double getPressure() {
        return pressure;
    }

    public double getMinTemp() {
        return minTemp;
    }

    public double getMaxTemp() {
        return maxTemp;
    }

    public void setTerrestrialDate(String terrestrialDate) {
        this.terrestrialDate = terrestrialDate;
    }

    public void setMarsDate(String marsDate) {
        this.marsDate = marsDate;
    }

    public void setWethaerStatus(String wethaerStatus) {
        this.wethaerStatus = wethaerStatus;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public void setSunRise(String sunRise) {
        this.sunRise = sunRise;
    }

    public void setSunSet(String sunSet) {
        this.sunSet = sunSet;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    public void setMinTemp(double minTemp) {
        this.minTemp = minTemp;
    }

    public void setMaxTemp(double maxTemp) {
        this.maxTemp = maxTemp;
    }
}

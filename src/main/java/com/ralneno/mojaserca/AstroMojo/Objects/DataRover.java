/*
 * Carries one rover photo's image URL, camera name and Earth date as plain strings, stored and
 * returned unchanged; unset values stay null.
 */
package com.ralneno.mojaserca.AstroMojo.Objects;

public class DataRover {

    private String imgUrl;
    private String cameraName;
    private String earthDate;

    public String getCameraName() {
        return cameraName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getEarthDate() {
        return earthDate;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setEarthDate(String erathDate) {
        // The parameter name differs from the field, so the assignment needs no this qualifier.
        earthDate = erathDate;
    }
}

/*
 * Holds one asteroid's description as six text values. Each value is written by a setter and read
 * back by its matching getter with no conversion or checks. Every field starts null until its
 * setter runs, so readers must handle null for any value not yet set.
 */
package com.ralneno.mojaserca.AstroMojo.Objects;

public class DataAsteroid {

    private String asteroidName;
    private String Diameter;
    private String closeApprocheDate;
    private String missDistance;
    private String orbitingBody;
    private String velocity;

    public String getAsteroidName() {
        return asteroidName;
    }

    public String getDiameter() {
        return Diameter;
    }

    public String getCloseApprocheDate() {
        return closeApprocheDate;
    }

    public String getMissDistance() {
        return missDistance;
    }

    public String getOrbitingBody() {
        return orbitingBody;
    }

    public String getVelocity() {
        return velocity;
    }

    public void setAsteroidName(String asteroidName) {
        this.asteroidName = asteroidName;
    }

    public void setDiameter(String diameter) {
        // The lowercase parameter differs from the capitalized field, so this unqualified
        // assignment reaches the field without needing this.
        Diameter = diameter;
    }

    public void setCloseApprocheDate(String closeApprocheDate) {
        this.closeApprocheDate = closeApprocheDate;
    }

    public void setMissDistance(String missDistance) {
        this.missDistance = missDistance;
    }

    public void setOrbitingBody(String orbitingBody) {
        this.orbitingBody = orbitingBody;
    }

    public void setVelocity(String velocity) {
        this.velocity = velocity;
    }

}

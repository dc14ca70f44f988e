/*
 * Holds the description of one watch movement: a name fixed at construction, its beats per hour
 * and lift angle, and whether it has been cleaned and lubricated.
 */
package com.ixsavio.chronocomp.common.processor;

/**
 * Calibre d'un mouvement
 */
public class Calibre
{
    private String  name;
    /**
     * Boxed so that null means not yet set; the setters take a primitive double, so once set the
     * value cannot be put back to null.
     */
    private Double  beatsPerHour;
    private Double  liftAngle;
    private Boolean cleaned;        // null si non renseigné
    private Boolean lubricated;     // null si non renseigné

    /**
     * Leaves every field null, including the name, which has no setter.
     */
    public Calibre()
    {
    }

    public Calibre(String name)
    {
        this.name = name;
    }

    public Double getBeatsPerHour() {
        return beatsPerHour;
    }

    public void setBeatsPerHour(double beatsPerHour) {
        this.beatsPerHour = beatsPerHour;
    }

    public Double getLiftAngle() {
        return liftAngle;
    }

    public void setLiftAngle(double liftAngle) {
        this.liftAngle = liftAngle;
    }

    public String getName() {
        return name;
    }

    public Boolean getCleaned()
    {
        return cleaned;
    }

    public void setCleaned(Boolean cleaned)
    {
        this.cleaned = cleaned;
    }

    public Boolean getLubricated()
    {
        return lubricated;
    }

    public void setLubricated(Boolean lubricated)
    {
        this.lubricated = lubricated;
    }
}

package com.ixsavio.chronocomp.ui;

/**
 * La vue principale, telle que les dialogues la pilotent.
 */
public interface ViewInterface {

    /**
     * Fixe la vitesse de référence (alternances par heure) du calibre mesuré.
     */
    void setReferenceBeatRate(int beatsPerHour);
}

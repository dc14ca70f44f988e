package com.ixsavio.chronocomp.ent;

public final class WeightsManager
{
    public enum PORT_MODE
    {
        PORT_INDIFFERENT,
        PORT_DROIT,
        PORT_DROIT_DESSOUS,
        PORT_GAUCHE,
        PORT_GAUCHE_DESSOUS,
        PORT_MONTRE_POCHE,
        PORT_MANUEL;
    }
}

package com.ixsavio.chronocomp.common.lib.audio;

import java.io.Serializable;

/**
 * Description d'un mixer audio indépendante de javax.sound ; le peer garde le
 * Mixer.Info d'origine pour l'implémentation du processeur.
 */
public class MixerInfo implements Serializable
{
    private final String name, vendor, description, version;

    private transient Object peer;

    public MixerInfo(String name, String vendor, String description, String version)
    {
        this.name = name;
        this.vendor = vendor;
        this.description = description;
        this.version = version;
    }

    public Object getPeer()
    {
        return peer;
    }

    public void setPeer(Object peer)
    {
        this.peer = peer;
    }
}

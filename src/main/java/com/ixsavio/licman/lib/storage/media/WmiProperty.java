package com.ixsavio.licman.lib.storage.media;

/**
 * Marker of the enums naming WMI properties.
 */
public interface WmiProperty
{
}

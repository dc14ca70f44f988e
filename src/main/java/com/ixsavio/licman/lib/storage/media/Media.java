package com.ixsavio.licman.lib.storage.media;

/**
 * A storage medium.
 */
public abstract class Media
{
	public enum MEDIA_TYPE
	{
		REMOVABLE
	}

	protected final MEDIA_TYPE type;

	protected Media(final MEDIA_TYPE type)
	{
		this.type = type;
	}
}

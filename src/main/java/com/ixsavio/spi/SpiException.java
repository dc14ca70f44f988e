package com.ixsavio.spi;

/**
 * Represents an SPI-related exception
 */
public class SpiException extends RuntimeException
{
    /**
     * Creates a SPI-related exception
     *
     * @param message the exception message
     */
    public SpiException(String message)
    {
        super(message);
    }
}

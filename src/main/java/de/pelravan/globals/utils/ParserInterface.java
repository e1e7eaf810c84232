package de.pelravan.globals.utils;

/**
 * Reads data that arrives in a packet, from offset on; BMXConnection hands its EnOcean data to it.
 */
public interface ParserInterface
{
	void parse(byte[] packet, int offset);
}

/*
 * The start and end character offsets of a span in source text.
 */
package net.portswigger.javatooling.api;

public record Range(int start, int end)
{
}

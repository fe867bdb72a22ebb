/*
 * Describes one method parameter, with a flag for a varargs one.
 */
package net.portswigger.javatooling.api;

public record Parameter(String type, String name, boolean varargs)
{
}

/*
 * One compiler diagnostic, located by a one-based line and character offsets.
 */
package net.portswigger.javatooling.api;

public record Problem(String message, Severity severity, int line, Range range)
{
}

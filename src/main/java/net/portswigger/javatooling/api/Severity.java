/*
 * The severity levels a Problem can carry, from ERROR down to NONE.
 */
package net.portswigger.javatooling.api;

public enum Severity
{
  ERROR, WARNING, INFO, NONE
}

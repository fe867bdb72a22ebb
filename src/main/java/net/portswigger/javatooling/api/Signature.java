package net.portswigger.javatooling.api;

import java.util.List;

// type is the return type of a method and the whole type otherwise; parameters is null for a non-method
public record Signature(String type, List<Parameter> parameters)
{
}

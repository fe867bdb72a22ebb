/*
 * Holds one code-completion proposal in plain types, free of JDT classes.
 */
package net.portswigger.javatooling.api;

import java.util.EnumSet;

public record CompletionProposal(Kind kind, String completion, int relevance, String name, String declarationSignature,
    Signature signature, Range range, EnumSet<Flag> flags)
{
}

/*
 * Checks JdtConverter's conversions against problems from real parses, proposals built by hand,
 * and a Javadoc tree from a parsed comment. Sources go through JdtConverterExample.parse as
 * A.java, so they share its Java 17 and JDK-only resolution settings. The expected values pin down
 * the mapping rules, such as one-based lines, dotted type names, flag sets and nulls for absent
 * fields.
 */
package burp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.portswigger.javatooling.api.CompletionProposal;
import net.portswigger.javatooling.api.Flag;
import net.portswigger.javatooling.api.JavadocNode;
import net.portswigger.javatooling.api.Kind;
import net.portswigger.javatooling.api.Parameter;
import net.portswigger.javatooling.api.Problem;
import net.portswigger.javatooling.api.Range;
import net.portswigger.javatooling.api.Severity;
import net.portswigger.javatooling.api.Signature;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.compiler.CategorizedProblem;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.junit.jupiter.api.Test;

class JdtConverterTest
{
  private static CompilationUnit parse(String source)
  {
    return JdtConverterExample.parse("A.java", source);
  }

  @Test
  void toProblemsGivesSeverityMessageLineAndRange()
  {
    // JDT reports unused imports only for a unit without errors, so each problem gets its own unit
    String source = "class A\n{\n  Missing field;\n}\n";
    // Missing has seven letters, yet the range ends at start + 6, so a Problem range ends at the
    // offset of its last character.
    int start = source.indexOf("Missing");
    assertEquals(Set.of(new Problem("Missing cannot be resolved to a type", Severity.ERROR, 3, new Range(start, start + 6))),
        JdtConverter.toProblems((CategorizedProblem[]) parse(source).getProblems()));
    assertEquals(Set.of(new Problem("The import java.util.List is never used", Severity.WARNING, 1, new Range(7, 20))),
        JdtConverter.toProblems((CategorizedProblem[]) parse("import java.util.List;\nclass A\n{\n}\n").getProblems()));
    assertEquals(Set.of(), JdtConverter.toProblems(null));
  }

  @Test
  void toProposalConvertsMethodRef()
  {
    org.eclipse.jdt.core.CompletionProposal proposal = org.eclipse.jdt.core.CompletionProposal.create(
        org.eclipse.jdt.core.CompletionProposal.METHOD_REF, 10);
    proposal.setCompletion("format()".toCharArray());
    proposal.setName("format".toCharArray());
    // The signature has two parameters, String and Object[], and nothing in it marks varargs; only
    // the flag below does.
    proposal.setSignature("(Ljava.lang.String;[Ljava.lang.Object;)Ljava.lang.String;".toCharArray());
    proposal.setDeclarationSignature("Ljava.lang.String;".toCharArray());
    proposal.setFlags(Flags.AccPublic | Flags.AccStatic | Flags.AccVarargs);
    proposal.setParameterNames(new char[][] {"format".toCharArray(), "args".toCharArray()});
    proposal.setReplaceRange(4, 10);
    proposal.setRelevance(42);

    // The signatures become dotted type names, the array is written as java.lang.Object[], and
    // only the last parameter gets varargs true.
    assertEquals(new CompletionProposal(Kind.METHOD_REF, "format()", 42, "format", "java.lang.String",
        new Signature("java.lang.String", List.of(
            new Parameter("java.lang.String", "format", false),
            new Parameter("java.lang.Object[]", "args", true))),
        // AccVarargs is the same bit as AccTransient, so Flags.isTransient holds too
        new Range(4, 10), EnumSet.of(Flag.PUBLIC, Flag.STATIC, Flag.TRANSIENT)), JdtConverter.toProposal(proposal));
  }

  @Test
  void toProposalGivesPlainSignatureForFieldAndNullsWhenEmpty()
  {
    org.eclipse.jdt.core.CompletionProposal field = org.eclipse.jdt.core.CompletionProposal.create(
        org.eclipse.jdt.core.CompletionProposal.FIELD_REF, 0);
    field.setSignature("I".toCharArray());
    assertEquals(new Signature("int", null), JdtConverter.toProposal(field).signature());

    org.eclipse.jdt.core.CompletionProposal bare = org.eclipse.jdt.core.CompletionProposal.create(
        org.eclipse.jdt.core.CompletionProposal.METHOD_REF, 0);
    // The completion is cleared explicitly so that every text field of this proposal is absent.
    bare.setCompletion(null);
    CompletionProposal empty = JdtConverter.toProposal(bare);
    assertNull(empty.completion());
    assertNull(empty.name());
    assertNull(empty.declarationSignature());
    assertNull(empty.signature());
    assertTrue(empty.flags().isEmpty());
  }

  @Test
  void toJavadocNodeGivesTreeOfTextNodes()
  {
    CompilationUnit unit = parse("/** Says hello {@custom x} */\nclass A\n{\n}\n");
    // The class Javadoc is read from the type declaration, not from the comment list.
    TypeDeclaration type = (TypeDeclaration) unit.types().get(0);

    JavadocNode node = JdtConverter.toJavadocNode(type.getJavadoc());

    // The root is untagged, and its first child holds the description, split into plain text and
    // the inline tag.
    assertEquals(Optional.empty(), node.tag());
    JavadocNode description = node.children().get(0);
    assertEquals(Optional.empty(), description.tag());
    assertEquals("Says hello ", description.children().get(0).text());
    JavadocNode inline = description.children().get(1);
    // An inline tag such as @custom still converts, with an empty tag and its text " x" keeping
    // the leading space.
    assertEquals(Optional.empty(), inline.tag());
    assertEquals(List.of(new JavadocNode(" x")), inline.children());
  }

  @Test
  void kindForTypeNameOfNullIsTypeRef()
  {
    // A null type name falls back to TYPE_REF instead of failing.
    assertEquals(Kind.TYPE_REF, JdtConverter.kindForTypeName(null));
  }
}

/*
 * Converts Eclipse JDT compiler objects into the javatooling API types: completion proposals,
 * Javadoc trees and compile problems. toProposal first maps the JDT kind integer to a Kind, and
 * that Kind then decides which signature helpers run and whether declaration and type signatures
 * are produced at all. Javadoc trees are converted recursively, with tag names matched against
 * strings returned by decodeString. decodeString reads from two static arrays that the static
 * initializer fills once, and it caches each decoded entry afterwards. kindForTypeName uses the
 * same decoded strings and is also callable from outside the class.
 */
package burp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.portswigger.javatooling.api.CompletionProposal;
import net.portswigger.javatooling.api.Flag;
import net.portswigger.javatooling.api.JavadocNode;
import net.portswigger.javatooling.api.JavadocTag;
import net.portswigger.javatooling.api.Kind;
import net.portswigger.javatooling.api.Parameter;
import net.portswigger.javatooling.api.Problem;
import net.portswigger.javatooling.api.Range;
import net.portswigger.javatooling.api.Severity;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.compiler.CategorizedProblem;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.TagElement;

import static org.eclipse.jdt.core.CompletionProposal.*;

/**
 * Holds only static methods and the two string tables, so it is used without instances and all
 * callers share the same decode cache.
 */
class JdtConverter
{
  /**
   * Kind is computed before the constructor call because toDeclarationSignature and toSignature
   * both switch on it. When toKind returns null for an unrecognised JDT kind, both signatures
   * become null, while completion, name, relevance, range and flags are still copied.
   */
  static CompletionProposal toProposal(org.eclipse.jdt.core.CompletionProposal proposal)
  {
    Kind kind = toKind(proposal.getKind(), proposal.getCompletion());
    return new CompletionProposal(
        kind,
        toNullableString(proposal.getCompletion()),
        proposal.getRelevance(),
        toNullableName(proposal.getName()),
        toDeclarationSignature(kind, proposal),
        toSignature(kind, proposal),
        toRange(proposal.getReplaceStart(), proposal.getReplaceEnd()),
        toFlags(proposal.getFlags()));
  }

  /**
   * The root node keeps the whole comment's text from Javadoc.toString and has no tag of its own.
   * Its children are built from the top-level tag elements.
   */
  static JavadocNode toJavadocNode(Javadoc javadoc)
  {
    return new JavadocNode(javadoc.toString(), Optional.empty(), toJavadocNodes(javadoc.tags()));
  }

  /**
   * Accepts a raw list because the JDT DOM lists are untyped. Each element is converted on its own
   * and the result keeps the source order; Stream.toList permits nulls, so null elements survive
   * as null entries.
   */
  private static List<JavadocNode> toJavadocNodes(List<?> list)
  {
    return list.stream()
        .map(JdtConverter::toJavadocElement)
        .toList();
  }

  /**
   * TagElement children recurse through toJavadocNodes on their fragments, so nested inline tags
   * become nested nodes, and an unrecognised tag name yields Optional.empty rather than failing.
   * Any other fragment becomes a leaf holding only its toString text.
   */
  private static JavadocNode toJavadocElement(Object value)
  {
    if (value instanceof TagElement tag)
      return new JavadocNode(value.toString(), Optional.ofNullable(toJavadocTag(tag.getTagName())), toJavadocNodes(tag.fragments()));
    else if (value == null)
      return null;
    else
      return new JavadocNode(value.toString());
  }

  /**
   * A null array gives an empty set. Otherwise results are collected into a Set, so problems that
   * are equal under Problem equality collapse into one and the compiler's ordering is not kept.
   */
  static Set<Problem> toProblems(CategorizedProblem[] problems)
  {
    return problems == null ? Collections.emptySet() : Arrays.stream(problems)
        .map(JdtConverter::toProblem)
        .collect(Collectors.toSet());
  }

  private static Problem toProblem(CategorizedProblem problem)
  {
    // Line number and start and end offsets are passed through exactly as the compiler reports
    // them.
    return new Problem(problem.getMessage(), toSeverity(problem), problem.getSourceLineNumber(), new Range(problem.getSourceStart(), problem.getSourceEnd()));
  }

  private static Severity toSeverity(CategorizedProblem problem)
  {
    // Checks run in the order error, warning, info, so a problem reporting more than one is
    // labelled with the first that matches; one reporting none becomes NONE.
    return problem.isError() ? Severity.ERROR : problem.isWarning() ? Severity.WARNING : problem.isInfo() ? Severity.INFO : Severity.NONE;
  }

  /**
   * TYPE_REF is the only kind whose result depends on the completion text: kindForTypeName splits
   * type completions into exception references and ordinary type references.
   */
  private static Kind toKind(int kind, char[] completion)
  {
    return switch (kind)
        {
          case ANONYMOUS_CLASS_DECLARATION -> Kind.ANONYMOUS_CLASS_DECLARATION;
          case FIELD_REF -> Kind.FIELD_REF;
          case KEYWORD -> Kind.KEYWORD;
          case LABEL_REF -> Kind.LABEL_REF;
          case LOCAL_VARIABLE_REF -> Kind.LOCAL_VARIABLE_REF;
          case METHOD_REF -> Kind.METHOD_REF;
          case METHOD_DECLARATION -> Kind.METHOD_DECLARATION;
          case PACKAGE_REF -> Kind.PACKAGE_REF;
          case TYPE_REF -> kindForTypeName(completion);
          case VARIABLE_DECLARATION -> Kind.VARIABLE_DECLARATION;
          case POTENTIAL_METHOD_DECLARATION -> Kind.POTENTIAL_METHOD_DECLARATION;
          case METHOD_NAME_REFERENCE -> Kind.METHOD_NAME_REFERENCE;
          case ANNOTATION_ATTRIBUTE_REF -> Kind.ANNOTATION_ATTRIBUTE_REF;
          case JAVADOC_FIELD_REF -> Kind.JAVADOC_FIELD_REF;
          case JAVADOC_METHOD_REF -> Kind.JAVADOC_METHOD_REF;
          case JAVADOC_TYPE_REF -> Kind.JAVADOC_TYPE_REF;
          case JAVADOC_VALUE_REF -> Kind.JAVADOC_VALUE_REF;
          case JAVADOC_PARAM_REF -> Kind.JAVADOC_PARAM_REF;
          case JAVADOC_BLOCK_TAG -> Kind.JAVADOC_BLOCK_TAG;
          case JAVADOC_INLINE_TAG -> Kind.JAVADOC_INLINE_TAG;
          case FIELD_IMPORT -> Kind.FIELD_IMPORT;
          case METHOD_IMPORT -> Kind.METHOD_IMPORT;
          case TYPE_IMPORT -> Kind.TYPE_IMPORT;
          case METHOD_REF_WITH_CASTED_RECEIVER -> Kind.METHOD_REF_WITH_CASTED_RECEIVER;
          case FIELD_REF_WITH_CASTED_RECEIVER -> Kind.FIELD_REF_WITH_CASTED_RECEIVER;
          case CONSTRUCTOR_INVOCATION -> Kind.CONSTRUCTOR_INVOCATION;
          case ANONYMOUS_CLASS_CONSTRUCTOR_INVOCATION -> Kind.ANONYMOUS_CLASS_CONSTRUCTOR_INVOCATION;
          case MODULE_DECLARATION -> Kind.MODULE_DECLARATION;
          case MODULE_REF -> Kind.MODULE_REF;
          case LAMBDA_EXPRESSION -> Kind.LAMBDA_EXPRESSION;
          // unknown proposal kinds map to null
          default -> null;
        };
  }

  static Kind kindForTypeName(char[] type_name)
  {
    // A null name cannot be inspected, so it falls back to the plain TYPE_REF.
    if (type_name == null)
      return Kind.TYPE_REF;

    // Normalized and lower-cased first so the suffix and equality checks below ignore case.
    // EXCEPTION_REF is chosen when the text ends with either of two decoded strings or equals a
    // third.
    String s = TextNormalizer.normalize(new String(type_name)).toLowerCase();
    return s.endsWith(decodeString(-9863, 16736)) || s.endsWith(decodeString(-9885, -9051)) || s.equals(decodeString(-9880, -24315)) ? Kind.EXCEPTION_REF : Kind.TYPE_REF;
  }

  private static String toNullableString(char[] chars)
  {
    // Returns null rather than an empty string when JDT supplies no completion text.
    return chars == null ? null : String.valueOf(chars);
  }

  private static String toNullableName(char[] chars)
  {
    return chars == null ? null : String.valueOf(chars);
  }

  private static Range toRange(int replaceStart, int replaceEnd)
  {
    return new Range(replaceStart, replaceEnd);
  }

  /**
   * Member-like kinds carry a JDT-encoded signature of the declaring type, which
   * Signature.toString turns into readable Java; for example "Ljava/util/List;" becomes
   * "java.util.List". Package, type, module and type-import kinds keep the raw characters. Kinds
   * in neither group, such as KEYWORD or LOCAL_VARIABLE_REF, get null, as does a null kind or a
   * missing signature.
   */
  private static String toDeclarationSignature(Kind kind, org.eclipse.jdt.core.CompletionProposal proposal)
  {
    char[] declaration_signature = proposal.getDeclarationSignature();
    return kind == null || declaration_signature == null ? null : switch (kind)
    {
      case ANNOTATION_ATTRIBUTE_REF, FIELD_REF, METHOD_REF, METHOD_REF_WITH_CASTED_RECEIVER, METHOD_DECLARATION,
          METHOD_NAME_REFERENCE, FIELD_REF_WITH_CASTED_RECEIVER, FIELD_IMPORT, METHOD_IMPORT, JAVADOC_FIELD_REF,
          JAVADOC_VALUE_REF, JAVADOC_METHOD_REF, CONSTRUCTOR_INVOCATION, POTENTIAL_METHOD_DECLARATION,
          ANONYMOUS_CLASS_CONSTRUCTOR_INVOCATION, ANONYMOUS_CLASS_DECLARATION,
          LAMBDA_EXPRESSION -> Signature.toString(String.valueOf(declaration_signature));

      case PACKAGE_REF, TYPE_REF, MODULE_REF, EXCEPTION_REF, JAVADOC_TYPE_REF,
          TYPE_IMPORT -> String.valueOf(declaration_signature);

      default -> null;
    };
  }

  /**
   * Method-like kinds get a return type plus a parameter list, while field, type and variable
   * kinds get a single type with null parameters. POTENTIAL_METHOD_DECLARATION takes the plain
   * route here, although it takes the member route for the declaration signature.
   */
  private static net.portswigger.javatooling.api.Signature toSignature(Kind kind, org.eclipse.jdt.core.CompletionProposal proposal)
  {
    char[] signature = proposal.getSignature();
    return kind == null || signature == null ? null : switch (kind)
    {
      // findParameterNames is called with a null progress monitor, and toParameters treats a null
      // result as having no names.
      case ANNOTATION_ATTRIBUTE_REF, METHOD_REF, METHOD_REF_WITH_CASTED_RECEIVER, METHOD_DECLARATION,
          METHOD_NAME_REFERENCE, METHOD_IMPORT, JAVADOC_METHOD_REF, CONSTRUCTOR_INVOCATION,
          ANONYMOUS_CLASS_CONSTRUCTOR_INVOCATION, ANONYMOUS_CLASS_DECLARATION,
          LAMBDA_EXPRESSION -> toMethodSignature(signature, proposal.findParameterNames(null), Flags.isVarargs(proposal.getFlags()));

      case FIELD_REF, FIELD_REF_WITH_CASTED_RECEIVER, FIELD_IMPORT, JAVADOC_FIELD_REF, JAVADOC_VALUE_REF,
          POTENTIAL_METHOD_DECLARATION, TYPE_REF, EXCEPTION_REF, JAVADOC_TYPE_REF, LOCAL_VARIABLE_REF,
          VARIABLE_DECLARATION -> toPlainSignature(signature);

      default -> null;
    };
  }

  /**
   * For example "(ILjava/lang/String;)V" gives return type "void" and parameters of type int and
   * java.lang.String.
   */
  private static net.portswigger.javatooling.api.Signature toMethodSignature(char[] full_signature, char[][] parameter_names, boolean is_varargs)
  {
    String return_type = Signature.toString(String.valueOf(Signature.getReturnType(full_signature)));
    List<Parameter> parameters = toParameters(full_signature, parameter_names, is_varargs);
    return new net.portswigger.javatooling.api.Signature(return_type, parameters);
  }

  /**
   * The whole signature is one type; for example "I" gives "int". Parameters are null here,
   * whereas a method with no parameters gets an empty list from toParameters.
   */
  private static net.portswigger.javatooling.api.Signature toPlainSignature(char[] full_signature)
  {
    return new net.portswigger.javatooling.api.Signature(Signature.toString(String.valueOf(full_signature)), null);
  }

  /**
   * Names are looked up by the same index as types, so a non-null names array must have at least
   * as many entries as the signature has parameters; a null array or a null entry leaves that name
   * null. Only the last parameter is marked varargs. For example, "(I[Ljava/lang/String;)V" with
   * the varargs flag marks the second parameter, typed "java.lang.String[]".
   */
  private static List<Parameter> toParameters(char[] full_signature, char[][] parameter_names, boolean is_varargs)
  {
    char[][] parameter_types = Signature.getParameterTypes(full_signature);
    List<Parameter> parameters = new LinkedList<>();
    for (int i = 0; i < parameter_types.length; i++)
    {
      char[] parameter_name = parameter_names == null ? null : parameter_names[i];
      parameters.add(new Parameter(Signature.toString(String.valueOf(parameter_types[i])),
          parameter_name == null ? null : String.valueOf(parameter_name),
          is_varargs && i == parameter_types.length - 1));
    }
    return parameters;
  }

  /**
   * Each JDT modifier bit is tested separately, so any combination maps through, and bits without
   * a matching test are dropped.
   */
  private static EnumSet<Flag> toFlags(int flags)
  {
    List<Flag> results = new ArrayList<>();
    if (Flags.isAbstract(flags)) results.add(Flag.ABSTRACT);
    if (Flags.isAnnotation(flags)) results.add(Flag.ANNOTATION);
    if (Flags.isAnnnotationDefault(flags)) results.add(Flag.ANNOTATION_DEFAULT);
    if (Flags.isDefaultMethod(flags)) results.add(Flag.DEFAULT_METHOD);
    if (Flags.isDeprecated(flags)) results.add(Flag.DEPRECATED);
    if (Flags.isEnum(flags)) results.add(Flag.ENUM);
    if (Flags.isFinal(flags)) results.add(Flag.FINAL);
    if (Flags.isInterface(flags)) results.add(Flag.INTERFACE);
    if (Flags.isModule(flags)) results.add(Flag.MODULE);
    if (Flags.isNative(flags)) results.add(Flag.NATIVE);
    if (Flags.isNonSealed(flags)) results.add(Flag.NON_SEALED);
    if (Flags.isPrivate(flags)) results.add(Flag.PRIVATE);
    if (Flags.isProtected(flags)) results.add(Flag.PROTECTED);
    if (Flags.isPublic(flags)) results.add(Flag.PUBLIC);
    if (Flags.isRecord(flags)) results.add(Flag.RECORD);
    if (Flags.isSealed(flags)) results.add(Flag.SEALED);
    if (Flags.isStatic(flags)) results.add(Flag.STATIC);
    if (Flags.isStrictfp(flags)) results.add(Flag.STRICTFP);
    if (Flags.isSynchronized(flags)) results.add(Flag.SYNCHRONIZED);
    if (Flags.isTransient(flags)) results.add(Flag.TRANSIENT);
    if (Flags.isVolatile(flags)) results.add(Flag.VOLATILE);
    // EnumSet.copyOf throws on an empty collection, so the empty case builds the set with noneOf
    // instead.
    return results.isEmpty() ? EnumSet.noneOf(Flag.class) : EnumSet.copyOf(results);
  }

  /**
   * Returns null for a null name, for a name whose hash matches no case, and for a name whose hash
   * matches but whose text differs. toJavadocElement wraps that null in Optional.empty.
   */
  private static JavadocTag toJavadocTag(String tag_name)
  {
    if (tag_name == null)
      return null;
    // tag names are stored encoded, so match on the hash first and confirm with equals
    return switch (tag_name.hashCode())
      {
        case -440667701 -> tag_name.equals(decodeString(-9857, -27976)) ? JavadocTag.AUTHOR : null;
        case 62164525 -> tag_name.equals(decodeString(-9916, 700)) ? JavadocTag.CODE : null;
        case -673114637 -> tag_name.equals(decodeString(-9859, -14646)) ? JavadocTag.DEPRECATED : null;
        case 1698584058 -> tag_name.equals(decodeString(-9869, -23381)) ? JavadocTag.DOCROOT : null;
        case 1789663247 -> tag_name.equals(decodeString(-9876, 8168)) ? JavadocTag.EXCEPTION : null;
        case -251826710 -> tag_name.equals(decodeString(-9888, -19261)) ? JavadocTag.HIDDEN : null;
        case 1932611730 -> tag_name.equals(decodeString(-9887, -24751)) ? JavadocTag.INDEX : null;
        case -74889603 -> tag_name.equals(decodeString(-9858, 10502)) ? JavadocTag.INHERITDOC : null;
        case 62427194 -> tag_name.equals(decodeString(-9884, -18246)) ? JavadocTag.LINK : null;
        case -1300800048 -> tag_name.equals(decodeString(-9877, -29705)) ? JavadocTag.LINKPLAIN : null;
        case 53172335 -> tag_name.equals(decodeString(-9875, 2471)) ? JavadocTag.LITERAL : null;
        case 1938702413 -> tag_name.equals(decodeString(-9864, -17420)) ? JavadocTag.PARAM : null;
        case -700463566 -> tag_name.equals(decodeString(-9871, 15308)) ? JavadocTag.PROVIDES : null;
        case 31264112 -> tag_name.equals(decodeString(-9881, 23061)) ? JavadocTag.RETURN : null;
        case 2020371 -> tag_name.equals(decodeString(-9879, -13648)) ? JavadocTag.SEE : null;
        case 59821620 -> tag_name.equals(decodeString(-9883, -28603)) ? JavadocTag.SERIAL : null;
        case 360118270 -> tag_name.equals(decodeString(-9860, -22372)) ? JavadocTag.SERIALDATA : null;
        case -1719164122 -> tag_name.equals(decodeString(-9865, 9470)) ? JavadocTag.SERIALFIELD : null;
        case 1941707514 -> tag_name.equals(decodeString(-9882, -30031)) ? JavadocTag.SINCE : null;
        case -1986928794 -> tag_name.equals(decodeString(-9872, -17896)) ? JavadocTag.SUMMARY : null;
        case 91227789 -> tag_name.equals(decodeString(-9866, -2249)) ? JavadocTag.THROWS : null;
        case 62704652 -> tag_name.equals(decodeString(-9878, -23656)) ? JavadocTag.USES : null;
        case 1944238385 -> tag_name.equals(decodeString(-9868, 18052)) ? JavadocTag.VALUE : null;
        case 222319768 -> tag_name.equals(decodeString(-9867, -11463)) ? JavadocTag.VERSION : null;
        case -929875732 -> tag_name.equals(decodeString(-9870, -3363)) ? JavadocTag.API_NOTE : null;
        case -139035077 -> tag_name.equals(decodeString(-9862, 2452)) ? JavadocTag.IMPL_SPEC : null;
        case -139184526 -> tag_name.equals(decodeString(-9861, -24695)) ? JavadocTag.IMPL_NOTE : null;
        case 2104043741 -> tag_name.equals(decodeString(-9873, 22378)) ? JavadocTag.SNIPPET : null;
        case -373173132 -> tag_name.equals(decodeString(-9874, -8419)) ? JavadocTag.HIGHLIGHT : null;
        case 965208692 -> tag_name.equals(decodeString(-9886, 17621)) ? JavadocTag.REPLACE : null;

        default -> null;
      };
  }

  /**
   * Holds the encoded entries in the order the static initializer produced them; decodeString
   * indexes it by slot.
   */
  private static final String[] strings = new String[33];
  /**
   * Parallel to strings. Each slot is decoded on first request and served from here afterwards.
   */
  private static final String[] decodedCache = new String[strings.length];

  /**
   * key1 selects the slot and key2 seeds the two running keys, so a given pair always yields the
   * same interned string.
   */
  private static String decodeString(int key1, int key2)
  {
    // Only the low 16 bits of the XOR survive, so the slot depends solely on the low half of key1.
    int slot = (key1 ^ 0xFFFFD964) & 0xFFFF;

    if (decodedCache[slot] == null)
    {
      // toCharArray returns a fresh array, so decoding in place leaves the encoded entry in
      // strings untouched.
      char[] charArray = strings[slot].toCharArray();
      // The low byte of the first character picks a base value from this table; only 0xFF falls to
      // the default.
      int k = switch (charArray[0] & 0xFF)
      {
        case 0x0 -> 0xA3;
        case 0x1 -> 0xD0;
        case 0x2 -> 0x5F;
        case 0x3 -> 0x2C;
        case 0x4 -> 0x8A;
        case 0x5 -> 0xD5;
        case 0x6 -> 0xF1;
        case 0x7 -> 0x1;
        case 0x8 -> 0xBC;
        case 0x9 -> 0xC2;
        case 0xA -> 0x51;
        case 0xB -> 0xC1;
        case 0xC -> 0x1C;
        case 0xD -> 0x1F;
        case 0xE -> 0x41;
        case 0xF -> 0x4E;
        case 0x10 -> 0x7A;
        case 0x11 -> 0xC4;
        case 0x12 -> 0xFF;
        case 0x13 -> 0x82;
        case 0x14 -> 0xA9;
        case 0x15 -> 0x54;
        case 0x16 -> 0x64;
        case 0x17 -> 0xB1;
        case 0x18 -> 0xD6;
        case 0x19 -> 0x33;
        case 0x1A -> 0x9C;
        case 0x1B -> 0x35;
        case 0x1C -> 0xE8;
        case 0x1D -> 0x98;
        case 0x1E -> 0x9B;
        case 0x1F -> 0x3D;
        case 0x20 -> 0x52;
        case 0x21 -> 0x6F;
        case 0x22 -> 0x83;
        case 0x23 -> 0xDE;
        case 0x24 -> 0xEC;
        case 0x25 -> 0x56;
        case 0x26 -> 0x58;
        case 0x27 -> 0x13;
        case 0x28 -> 0xBF;
        case 0x29 -> 0xFC;
        case 0x2A -> 0x48;
        case 0x2B -> 0x8E;
        case 0x2C -> 0xD8;
        case 0x2D -> 0xCD;
        case 0x2E -> 0x6C;
        case 0x2F -> 0x5C;
        case 0x30 -> 0xEE;
        case 0x31 -> 0x4B;
        case 0x32 -> 0x6E;
        case 0x33 -> 0x9D;
        case 0x34 -> 0x49;
        case 0x35 -> 0x78;
        case 0x36 -> 0xF3;
        case 0x37 -> 0xEA;
        case 0x38 -> 0x59;
        case 0x39 -> 0xD7;
        case 0x3A -> 0xC9;
        case 0x3B -> 0xAE;
        case 0x3C -> 0xBD;
        case 0x3D -> 0xF6;
        case 0x3E -> 0xD3;
        case 0x3F -> 0xD1;
        case 0x40 -> 0x24;
        case 0x41 -> 0x50;
        case 0x42 -> 0x88;
        case 0x43 -> 0xC;
        case 0x44 -> 0x4D;
        case 0x45 -> 0x44;
        case 0x46 -> 0x3F;
        case 0x47 -> 0xEB;
        case 0x48 -> 0x6B;
        case 0x49 -> 0x15;
        case 0x4A -> 0xF0;
        case 0x4B -> 0x45;
        case 0x4C -> 0x9;
        case 0x4D -> 0x3A;
        case 0x4E -> 0x93;
        case 0x4F -> 0x4F;
        case 0x50 -> 0x8F;
        case 0x51 -> 0xA4;
        case 0x52 -> 0xDB;
        case 0x53 -> 0x10;
        case 0x54 -> 0x70;
        case 0x55 -> 0x20;
        case 0x56 -> 0xF5;
        case 0x57 -> 0xC7;
        case 0x58 -> 0x47;
        case 0x59 -> 0x3C;
        case 0x5A -> 0x4C;
        case 0x5B -> 0x37;
        case 0x5C -> 0x55;
        case 0x5D -> 0xA6;
        case 0x5E -> 0x3;
        case 0x5F -> 0x4;
        case 0x60 -> 0x1D;
        case 0x61 -> 0xA2;
        case 0x62 -> 0x4A;
        case 0x63 -> 0x27;
        case 0x64 -> 0x66;
        case 0x65 -> 0x26;
        case 0x66 -> 0x81;
        case 0x67 -> 0x72;
        case 0x68 -> 0xD2;
        case 0x69 -> 0x7F;
        case 0x6A -> 0x87;
        case 0x6B -> 0x73;
        case 0x6C -> 0x9E;
        case 0x6D -> 0x67;
        case 0x6E -> 0x7C;
        case 0x6F -> 0x96;
        case 0x70 -> 0xA;
        case 0x71 -> 0x99;
        case 0x72 -> 0xB5;
        case 0x73 -> 0xC0;
        case 0x74 -> 0xE1;
        case 0x75 -> 0x95;
        case 0x76 -> 0x2E;
        case 0x77 -> 0x3B;
        case 0x78 -> 0x43;
        case 0x79 -> 0xD4;
        case 0x7A -> 0xCC;
        case 0x7B -> 0xE2;
        case 0x7C -> 0x57;
        case 0x7D -> 0xA0;
        case 0x7E -> 0xCA;
        case 0x7F -> 0x23;
        case 0x80 -> 0x75;
        case 0x81 -> 0x84;
        case 0x82 -> 0xDA;
        case 0x83 -> 0xF8;
        case 0x84 -> 0xBE;
        case 0x85 -> 0x7E;
        case 0x86 -> 0x2F;
        case 0x87 -> 0xF7;
        case 0x88 -> 0x21;
        case 0x89 -> 0x79;
        case 0x8A -> 0x9A;
        case 0x8B -> 0xE5;
        case 0x8C -> 0xA8;
        case 0x8D -> 0x71;
        case 0x8E -> 0xCE;
        case 0x8F -> 0xDF;
        case 0x90 -> 0x2A;
        case 0x91 -> 0x34;
        case 0x92 -> 0xF2;
        case 0x93 -> 0xB3;
        case 0x94 -> 0xAC;
        case 0x95 -> 0xFE;
        case 0x96 -> 0x8C;
        case 0x97 -> 0x65;
        case 0x98 -> 0x8D;
        case 0x99 -> 0x92;
        case 0x9A -> 0xDC;
        case 0x9B -> 0x2B;
        case 0x9C -> 0x17;
        case 0x9D -> 0x40;
        case 0x9E -> 0x19;
        case 0x9F -> 0xE4;
        case 0xA0 -> 0xE7;
        case 0xA1 -> 0x7;
        case 0xA2 -> 0xC8;
        case 0xA3 -> 0x1B;
        case 0xA4 -> 0xC5;
        case 0xA5 -> 0xE6;
        case 0xA6 -> 0x86;
        case 0xA7 -> 0x11;
        case 0xA8 -> 0x36;
        case 0xA9 -> 0xF;
        case 0xAA -> 0x6D;
        case 0xAB -> 0x80;
        case 0xAC -> 0x76;
        case 0xAD -> 0xBA;
        case 0xAE -> 0xE;
        case 0xAF -> 0x5;
        case 0xB0 -> 0xAA;
        case 0xB1 -> 0x25;
        case 0xB2 -> 0x8B;
        case 0xB3 -> 0xA1;
        case 0xB4 -> 0x6A;
        case 0xB5 -> 0x22;
        case 0xB6 -> 0x63;
        case 0xB7 -> 0x5E;
        case 0xB8 -> 0x42;
        case 0xB9 -> 0xFB;
        case 0xBA -> 0xE9;
        case 0xBB -> 0x53;
        case 0xBC -> 0x61;
        case 0xBD -> 0xB8;
        case 0xBE -> 0x91;
        case 0xBF -> 0xD;
        case 0xC0 -> 0x38;
        case 0xC1 -> 0x5B;
        case 0xC2 -> 0xF4;
        case 0xC3 -> 0x62;
        case 0xC4 -> 0x14;
        case 0xC5 -> 0x0;
        case 0xC6 -> 0xAF;
        case 0xC7 -> 0xE0;
        case 0xC8 -> 0xA5;
        case 0xC9 -> 0x3E;
        case 0xCA -> 0xCB;
        case 0xCB -> 0x30;
        case 0xCC -> 0x85;
        case 0xCD -> 0x32;
        case 0xCE -> 0x46;
        case 0xCF -> 0xB6;
        case 0xD0 -> 0x5D;
        case 0xD1 -> 0xD9;
        case 0xD2 -> 0xAB;
        case 0xD3 -> 0x39;
        case 0xD4 -> 0x6;
        case 0xD5 -> 0xB7;
        case 0xD6 -> 0x1E;
        case 0xD7 -> 0xB4;
        case 0xD8 -> 0x60;
        case 0xD9 -> 0x12;
        case 0xDA -> 0xEF;
        case 0xDB -> 0x7D;
        case 0xDC -> 0xBB;
        case 0xDD -> 0x2;
        case 0xDE -> 0xFA;
        case 0xDF -> 0x74;
        case 0xE0 -> 0xC6;
        case 0xE1 -> 0xFD;
        case 0xE2 -> 0x31;
        case 0xE3 -> 0x2D;
        case 0xE4 -> 0x90;
        case 0xE5 -> 0xED;
        case 0xE6 -> 0x9F;
        case 0xE7 -> 0xC3;
        case 0xE8 -> 0x28;
        case 0xE9 -> 0x8;
        case 0xEA -> 0xB2;
        case 0xEB -> 0x16;
        case 0xEC -> 0x18;
        case 0xED -> 0x1A;
        case 0xEE -> 0xB;
        case 0xEF -> 0xB9;
        case 0xF0 -> 0x69;
        case 0xF1 -> 0x89;
        case 0xF2 -> 0x77;
        case 0xF3 -> 0xDD;
        case 0xF4 -> 0x29;
        case 0xF5 -> 0xAD;
        case 0xF6 -> 0xB0;
        case 0xF7 -> 0x68;
        case 0xF8 -> 0xF9;
        case 0xF9 -> 0x94;
        case 0xFA -> 0x5A;
        case 0xFB -> 0xE3;
        case 0xFC -> 0x97;
        case 0xFD -> 0xA7;
        case 0xFE -> 0x7B;
        default -> 0xCF;
      };
      // The subtraction wraps modulo 256. For example, a low key2 byte of 0x10 with a base of 0x20
      // gives -16, which is corrected to 240.
      int low = (key2 & 0xFF) - k;
      if (low < 0)
        low += 256;

      // The same wrap applies to the second byte of key2, after the bits above 16 have been masked
      // off.
      int high = ((key2 & 0xFFFF) >>> 8) - k;
      if (high < 0)
        high += 256;

      // Even positions use the low running key and odd positions the high one, so the two keys
      // evolve independently.
      for (int i = 0; i < charArray.length; i++)
      {
        if (i % 2 == 0)
        {
          charArray[i] ^= low;
          // After each character the key rotates right by 3 within a byte and mixes in the
          // just-decoded character, so each output depends on all earlier characters of the same
          // parity. For example, a key of 0x01 rotates to 0x20 before the XOR.
          low = (low >>> 3 | low << (8 - 3)) ^ charArray[i];
          // The mask drops the bits pushed above a byte by the left shift and by wide characters,
          // keeping the key in 0..255.
          low &= 0xFF;
        }
        else
        {
          charArray[i] ^= high;
          high = (high >>> 3 | high << (8 - 3)) ^ charArray[i];
          high &= 0xFF;
        }
      }

      // Interned so that equal decoded texts share one instance.
      decodedCache[slot] = new String(charArray).intern();
    }
    return decodedCache[slot];
  }

  /**
   * Runs once at class load, so strings is filled before any decodeString call can index it.
   */
  static
  {
    // each packed literal holds length-prefixed parts, every part XOR-scrambled with a 7 byte key
    String packed = "";
    int packedLength = "".length();
    // Only the first part's length is fixed here; each later length is read from the character
    // that follows the previous part.
    char partLength = 5;
    int count = 0;
    boolean secondPass = false;
    // pos starts at -1 because each iteration increments it first, which lands on the first
    // character of the part and, on later iterations, skips the length character.
    for (int pos = -1; pos < packedLength - 1; )
    {
      pos++;
      char[] part = packed.substring(pos, pos + partLength).toCharArray();
      int j = 0;
      // Position j uses key byte j % 7, so the key restarts at its beginning for every part
      // instead of continuing across parts.
      do
      {
        part[j] = (char) (part[j] ^
            switch (j % 7)
            {
              case 0x0 -> 0x1F;
              case 0x1 -> 0xF;
              case 0x2 -> 0x12;
              case 0x3 -> 0x14;
              case 0x4 -> 0x61;
              case 0x5 -> 0x7A;
              default -> 0x6D;
            });
        j++;
      }
      while (j < part.length);
      // Parts are stored in the order they appear, and count keeps advancing across both literals,
      // so the second literal's parts follow the first's.
      strings[count++] = new String(part).intern();

      pos += partLength;
      // When text remains, the character just past the part gives the next part's length.
      if (pos < packedLength)
      {
        partLength = packed.charAt(pos);
        continue;
      }
      // Ends the loop once the second literal is exhausted; after the first literal it falls
      // through and switches to the second.
      if (secondPass)
        break;

      packed = "";
      packedLength = "".length();
      // The second literal's first part is 9 characters long, written as the tab character.
      partLength = '\t';
      // Reset to -1 so the next increment starts at index 0 of the new literal.
      pos = -1;
      secondPass = true;
    }
  }
}

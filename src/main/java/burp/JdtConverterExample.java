/*
 * Reads each path given on the command line, parses its text with bindings resolved, and prints
 * the path, then the converted problems, then each Javadoc comment's tree, then one proposal per
 * method declaration. For methods, the visitor hands each declaration to toMethodRef. toMethodRef
 * builds a JDT proposal from the resolved binding and the source names, and toProposal converts
 * it. Files are handled one after another with no shared state. A file that cannot be read throws
 * IOException and ends the run.
 */
package burp;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.eclipse.jdt.core.CompletionProposal;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.compiler.CategorizedProblem;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;

// Plays JdtConverter's caller: prints the problems, Javadoc trees and method proposals of each Java file named
public class JdtConverterExample
{
  public static void main(String[] args) throws IOException
  {
    for (String arg : args)
    {
      Path path = Path.of(arg);
      CompilationUnit unit = parse(path.getFileName().toString(), Files.readString(path));

      System.out.println(arg);
      JdtConverter.toProblems((CategorizedProblem[]) unit.getProblems()).forEach(System.out::println);
      // The comment list also holds line and block comments, which are skipped here.
      for (Object comment : unit.getCommentList())
      {
        if (comment instanceof Javadoc javadoc)
          System.out.println(JdtConverter.toJavadocNode(javadoc));
      }
      unit.accept(new ASTVisitor()
      {
        @Override
        public boolean visit(MethodDeclaration method)
        {
          System.out.println(JdtConverter.toProposal(toMethodRef(method)));
          // Returning true keeps descending, so methods of nested, local and anonymous classes are
          // printed too.
          return true;
        }
      });
    }
  }

  // with bindings, against the running JDK's classes, at Java 17
  static CompilationUnit parse(String unit_name, String source)
  {
    ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
    Map<String, String> options = JavaCore.getOptions();
    // Sets the compliance, source and target levels to 17 together, in the map that is then handed
    // to the parser.
    JavaCore.setComplianceOptions(JavaCore.VERSION_17, options);
    parser.setCompilerOptions(options);
    parser.setUnitName(unit_name);
    // There is no classpath and there are no source paths, only the running VM's boot classpath,
    // so JDK types resolve and any other type name yields a problem.
    parser.setEnvironment(null, null, null, true);
    parser.setResolveBindings(true);
    parser.setSource(source.toCharArray());
    return (CompilationUnit) parser.createAST(null);
  }

  // the METHOD_REF proposal that code assist would offer for a declared method
  private static CompletionProposal toMethodRef(MethodDeclaration method)
  {
    IMethodBinding binding = method.resolveBinding();
    int name_start = method.getName().getStartPosition();
    String name = method.getName().getIdentifier();
    CompletionProposal proposal = CompletionProposal.create(CompletionProposal.METHOD_REF, name_start);
    proposal.setCompletion((name + "()").toCharArray());
    proposal.setName(name.toCharArray());
    ITypeBinding[] parameter_types = binding.getParameterTypes();
    String[] parameter_signatures = new String[parameter_types.length];
    for (int i = 0; i < parameter_types.length; i++)
      parameter_signatures[i] = toTypeSignature(parameter_types[i]);
    // For example, a void method taking one String gets (Ljava.lang.String;)V.
    proposal.setSignature(Signature.createMethodSignature(parameter_signatures, toTypeSignature(binding.getReturnType())).toCharArray());
    proposal.setDeclarationSignature(toTypeSignature(binding.getDeclaringClass()).toCharArray());
    proposal.setFlags(binding.getModifiers() | (binding.isVarargs() ? Flags.AccVarargs : 0));
    char[][] parameter_names = new char[method.parameters().size()][];
    for (int i = 0; i < parameter_names.length; i++)
      parameter_names[i] = ((SingleVariableDeclaration) method.parameters().get(i)).getName().getIdentifier().toCharArray();
    proposal.setParameterNames(parameter_names);
    proposal.setReplaceRange(name_start, name_start + method.getName().getLength());
    return proposal;
  }

  /**
   * Passing true asks for a resolved signature, so java.lang.String gives Ljava.lang.String; and
   * int gives I.
   */
  private static String toTypeSignature(ITypeBinding type)
  {
    return Signature.createTypeSignature(type.getQualifiedName(), true);
  }
}

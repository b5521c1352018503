/*
 * Wraps another CodeWriter so that class and package imports are collected in sorted sets instead
 * of being written at once. writeImport sends the collected packages and then the classes to the
 * wrapped writer in one pass. Every other call, including static imports, goes straight through to
 * the wrapped writer. The import block therefore appears wherever the wrapped writer's output
 * stands when writeImport is called, and only imports gathered before that call are in it.
 */
package net.evsavan.codegen.core;

import com.querydsl.codegen.utils.CodeWriter;
import com.querydsl.codegen.utils.model.Parameter;
import com.querydsl.codegen.utils.model.Type;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

import net.evsavan.commons.lang.Checks;
import net.evsavan.commons.lang.Comparators;

class OrderableImportCodeWriter implements CodeWriter {

    /**
     * Receives all output. Delegating methods return whatever this writer returns, not this
     * wrapper. Chaining off such a result (for example line(...).importClasses(...)) reaches the
     * wrapped writer directly, and the import skips the buffering here.
     */
    private final CodeWriter writer;
    /**
     * Fully qualified class names from imports(Class...) and importClasses. Names the comparator
     * ranks equal are held once, so importing the same class twice writes it once.
     */
    private final Set<String> classImports;
    /**
     * Package names from imports(Package...) and importPackages, kept apart from class names so
     * they can be written before them.
     */
    private final Set<String> packageImports;

    OrderableImportCodeWriter(CodeWriter writer) {
        this.writer = writer;
        // Sorts into three groups: java.* first, then javax.*, then everything else, each group
        // ordered by Comparators.compare. The prefixes include the dot, so javax.* never falls
        // into the java.* group. Example: {net.evsavan.A, javax.inject.Inject, java.util.List}
        // comes out as java.util.List, javax.inject.Inject, net.evsavan.A.
        Comparator<String> comparator = (o1, o2) -> {
            if (o1.startsWith("java.")) {
                if (!o2.startsWith("java.")) {
                    return -1;
                }
                return Comparators.compare(o1, o2);
            }
            if (o2.startsWith("java.")) {
                return 1;
            }
            if (o1.startsWith("javax.")) {
                if (!o2.startsWith("javax.")) {
                    return -1;
                }
                return Comparators.compare(o1, o2);
            }
            if (o2.startsWith("javax.")) {
                return 1;
            }
            return Comparators.compare(o1, o2);
        };
        // Both sets share the one comparator, so each sorts by the same java, javax, other
        // grouping on its own.
        classImports = new TreeSet<>(comparator);
        packageImports = new TreeSet<>(comparator);
    }

    /**
     * Packages go out before classes, each as a single call holding its whole sorted set. An empty
     * set makes no call to the wrapped writer. The sets are not cleared, so a second call writes
     * the same names again.
     */
    void writeImport() throws IOException {
        if (Checks.isNotEmpty(packageImports)) {
            writer.importPackages(packageImports.toArray(new String[0]));
        }
        if (Checks.isNotEmpty(classImports)) {
            writer.importClasses(classImports.toArray(new String[0]));
        }
    }

    @Override
    public String getRawName(Type type) {
        return writer.getRawName(type);
    }

    @Override
    public String getGenericName(boolean asArgType, Type type) {
        return writer.getGenericName(asArgType, type);
    }

    @Override
    public String getClassConstant(String className) {
        return writer.getClassConstant(className);
    }

    @Override
    public CodeWriter annotation(Annotation type) throws IOException {
        return writer.annotation(type);
    }

    @Override
    public CodeWriter annotation(Class<? extends Annotation> annotation) throws IOException {
        return writer.annotation(annotation);
    }

    @Override
    public CodeWriter beginClass(Type type) throws IOException {
        return writer.beginClass(type);
    }

    @Override
    public CodeWriter beginClass(Type type, Type superClass, Type... interfaces) throws IOException {
        return writer.beginClass(type, superClass, interfaces);
    }

    @Override
    public <T> CodeWriter beginConstructor(Collection<T> params, Function<T, Parameter> transformer) throws IOException {
        return writer.beginConstructor(params, transformer);
    }

    @Override
    public CodeWriter beginConstructor(Parameter... params) throws IOException {
        return writer.beginConstructor(params);
    }

    @Override
    public CodeWriter beginInterface(Type type, Type... interfaces) throws IOException {
        return writer.beginInterface(type, interfaces);
    }

    @Override
    public CodeWriter beginLine(String... segments) throws IOException {
        return writer.beginLine(segments);
    }

    @Override
    public <T> CodeWriter beginPublicMethod(Type type, String name, Collection<T> params, Function<T, Parameter> transformer) throws IOException {
        return writer.beginPublicMethod(type, name, params, transformer);
    }

    @Override
    public CodeWriter beginPublicMethod(Type returnType, String methodName, Parameter... args) throws IOException {
        return writer.beginPublicMethod(returnType, methodName, args);
    }

    @Override
    public <T> CodeWriter beginStaticMethod(Type type, String name, Collection<T> params, Function<T, Parameter> transformer) throws IOException {
        return writer.beginStaticMethod(type, name, params, transformer);
    }

    @Override
    public CodeWriter beginStaticMethod(Type returnType, String methodName, Parameter... args) throws IOException {
        return writer.beginStaticMethod(returnType, methodName, args);
    }

    @Override
    public CodeWriter end() throws IOException {
        return writer.end();
    }

    @Override
    public CodeWriter field(Type type, String name) throws IOException {
        return writer.field(type, name);
    }

    /**
     * Class.getName gives the binary name, so a nested class is recorded with a dollar sign. For
     * example, java.util.Map.Entry is stored as java.util.Map$Entry, not with a dot.
     */
    public CodeWriter imports(Class<?>... classes) throws IOException {
        for (Class<?> cl : classes) {
            // Each name only goes into the set here. Nothing reaches the wrapped writer until
            // writeImport.
            classImports.add(cl.getName());
        }
        return this;
    }

    /**
     * Stores only the package's name. The sort places it by that string, so java.util lands in the
     * java group with the other java.* entries.
     */
    public CodeWriter imports(Package... packages) throws IOException {
        for (Package p : packages) {
            packageImports.add(p.getName());
        }
        return this;
    }

    @Override
    public CodeWriter importClasses(String... classes) throws IOException {
        // The whole array is added in one call. Its order does not matter, because the TreeSet
        // re-sorts it with the grouping comparator.
        classImports.addAll(Arrays.asList(classes));
        return this;
    }

    @Override
    public CodeWriter importPackages(String... packages) throws IOException {
        // Same buffering as importClasses but into the package set, which writeImport emits first.
        packageImports.addAll(Arrays.asList(packages));
        return this;
    }

    @Override
    public CodeWriter javadoc(String... lines) throws IOException {
        return writer.javadoc(lines);
    }

    @Override
    public CodeWriter line(String... segments) throws IOException {
        return writer.line(segments);
    }

    @Override
    public CodeWriter nl() throws IOException {
        return writer.nl();
    }

    @Override
    public CodeWriter packageDecl(String packageName) throws IOException {
        return writer.packageDecl(packageName);
    }

    @Override
    public CodeWriter privateField(Type type, String name) throws IOException {
        return writer.privateField(type, name);
    }

    public CodeWriter privateFinal(Type type, String name) throws IOException {
        return writer.privateFinal(type, name);
    }

    @Override
    public CodeWriter privateFinal(Type type, String name, String value) throws IOException {
        return writer.privateFinal(type, name, value);
    }

    @Override
    public CodeWriter privateStaticFinal(Type type, String name, String value) throws IOException {
        return writer.privateStaticFinal(type, name, value);
    }

    @Override
    public CodeWriter protectedField(Type type, String name) throws IOException {
        return writer.protectedField(type, name);
    }

    public CodeWriter protectedFinal(Type type, String name) throws IOException {
        return writer.protectedFinal(type, name);
    }

    @Override
    public CodeWriter protectedFinal(Type type, String name, String value) throws IOException {
        return writer.protectedFinal(type, name, value);
    }

    @Override
    public CodeWriter publicField(Type type, String name) throws IOException {
        return writer.publicField(type, name);
    }

    @Override
    public CodeWriter publicField(Type type, String name, String value) throws IOException {
        return writer.publicField(type, name, value);
    }

    @Override
    public CodeWriter publicFinal(Type type, String name) throws IOException {
        return writer.publicFinal(type, name);
    }

    @Override
    public CodeWriter publicFinal(Type type, String name, String value) throws IOException {
        return writer.publicFinal(type, name, value);
    }

    @Override
    public CodeWriter publicStaticFinal(Type type, String name, String value) throws IOException {
        return writer.publicStaticFinal(type, name, value);
    }

    /**
     * Static imports are not buffered. They are written at the wrapped writer's current position
     * at once, so they can come before the sorted block that writeImport emits later.
     */
    @Override
    public CodeWriter staticimports(Class<?>... imports) throws IOException {
        return writer.staticimports(imports);
    }

    @Override
    public CodeWriter suppressWarnings(String type) throws IOException {
        return writer.suppressWarnings(type);
    }

    @Override
    public CodeWriter suppressWarnings(String... types) throws IOException {
        return writer.suppressWarnings(types);
    }

    /**
     * Raw text is appended to the wrapped writer immediately, in the order of the calls,
     * independent of any imports still held in the sets.
     */
    @Override
    public Appendable append(CharSequence csq) throws IOException {
        return writer.append(csq);
    }

    @Override
    public Appendable append(CharSequence csq, int start, int end) throws IOException {
        return writer.append(csq, start, end);
    }

    @Override
    public Appendable append(char c) throws IOException {
        return writer.append(c);
    }

}

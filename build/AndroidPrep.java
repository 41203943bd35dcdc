/*
 * Prepares Android resources and classes for a build that has no Android plugin. main reads
 * key=value arguments, unpacks each AAR and merges its jars into a class folder, and rewrites
 * every library's res tree into out/res. It then merges assets, runs aapt once over all res
 * folders and writes a properties file that points at the results. frameworkAttrs and
 * collectMacros must both finish before copyRes, because writeValues and the text rewrites depend
 * on the complete attribute set and the complete macro map. Every output folder is deleted first,
 * so each run rebuilds it from scratch.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * The Android steps Maven has no plugin for. pom.xml runs it as `java build/AndroidPrep.java key=value...` in
 * generate-sources, after maven-dependency-plugin has copied the compile-scope AARs to aars=DIR and the test ones
 * to testAars=DIR.
 *
 *  1. Each AAR is unzipped beside itself (DIR/NAME/); its classes.jar and libs/*.jar are extracted into classes=
 *     (target/classes, on the class path of kotlinc, javac and surefire), those of test AARs into testLibClasses=.
 *  2. Each library's res/ is copied to out=/res/NAME with the rewrites Debian's aapt 1 needs (BUILD-NOTES.md).
 *  3. The libraries' assets, then the app's over them, go to out=/assets.
 *  4. aapt writes R.java for the app package and every library's manifest package into gen=, and out=/resources.ap_.
 *  5. testClasses=/com/android/tools/test_config.properties tells Robolectric where the resources, manifest and
 *     assets are.
 */
public class AndroidPrep {
    /**
     * Matches a whole qualifier such as v30 and captures its number; keepFolder applies it to each
     * dash-separated part of a folder name.
     */
    static final Pattern VERSION_QUALIFIER = Pattern.compile("^v(\\d+)$");

    public static void main(String[] args) throws Exception {
        Map<String, String> o = new HashMap<>();
        // Each argument is split at its first '=', so "res=a=b" gives key res and value "a=b". A
        // later duplicate key replaces an earlier one, and an argument without '=' makes substring
        // throw.
        for (String a : args) o.put(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
        // A missing key makes the map return null and Path.of throw, so every key that is turned
        // into a Path here is required.
        Path aars = Path.of(o.get("aars")), classes = Path.of(o.get("classes")), out = Path.of(o.get("out"));
        Path gen = Path.of(o.get("gen")), testClasses = Path.of(o.get("testClasses"));
        Path manifest = Path.of(o.get("manifest")), appRes = Path.of(o.get("res")), appAssets = Path.of(o.get("assets"));
        String framework = o.get("framework"), pkg = o.get("package");

        // The timestamps t0 to t3 mark the phases reported in the summary line at the end.
        long t0 = System.nanoTime();
        // 1. unpack each AAR to a folder beside it; its classes go onto the class path
        List<Path> libs = unpackAars(aars, classes);
        // Test AARs are unpacked the same way but only contribute classes, into testLibClasses.
        // Their res, assets and manifests take no part in the later steps.
        unpackAars(Path.of(o.get("testAars")), Path.of(o.get("testLibClasses")));

        long t1 = System.nanoTime();
        // 2. library res, rewritten
        Set<String> fwAttrs = frameworkAttrs(framework);
        Map<String, String> macros = new HashMap<>();
        // Macros from every library go into one map before anything is copied, so a @macro/ use is
        // resolved whichever library defines it. A name defined twice keeps the value read last,
        // which comes from the library that sorts last.
        for (Path lib : libs) collectMacros(lib.resolve("res"), macros);
        // Clears the res output of an earlier run, so a library that has been removed leaves no
        // folder behind.
        deleteTree(out.resolve("res"));
        List<Path> resDirs = new ArrayList<>();
        if (Files.isDirectory(appRes)) resDirs.add(appRes);                   // app first: with -S the first wins
        List<String> packages = new ArrayList<>();
        for (Path lib : libs) {
            String p = manifestPackage(lib.resolve("AndroidManifest.xml"));
            // Each library's manifest package is added once, skipping a missing package and the
            // app's own, for --extra-packages. The check comes before the res test, so a library
            // without res still gets an R class.
            if (p != null && !p.equals(pkg) && !packages.contains(p)) packages.add(p);
            if (!Files.isDirectory(lib.resolve("res"))) continue;
            // Each library gets out/res/NAME, where NAME is the AAR file name without .aar, so no
            // two libraries write into the same folder.
            Path dst = out.resolve("res").resolve(lib.getFileName());
            copyRes(lib.resolve("res"), dst, fwAttrs, macros);
            // Libraries follow the app in sorted AAR name order, so for the same resource an
            // earlier library name takes precedence over a later one.
            resDirs.add(dst);
        }

        // 3. assets: libraries', then the app's over them
        Path assets = out.resolve("assets");
        // Deleted and recreated so that no asset from an earlier run is carried over.
        deleteTree(assets);
        Files.createDirectories(assets);
        // copyTree replaces existing files, so for the same relative path a later library
        // overwrites an earlier one. The app's assets are copied last and overwrite them all.
        for (Path lib : libs) copyTree(lib.resolve("assets"), assets);
        copyTree(appAssets, assets);

        long t2 = System.nanoTime();
        // 4. aapt
        Path apk = out.resolve("resources.ap_");
        Files.createDirectories(gen);
        // -f overwrites existing output, -m creates package folders under the -J folder for each
        // R.java, and --auto-add-overlay lets later -S folders add resources that the earlier ones
        // lack.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-J", gen.toString(), "-M", manifest.toString()));
        // One -S per folder, in resDirs order: the app first, then the libraries.
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        // The packages are joined with colons, so [a.b, c.d] becomes "a.b:c.d", and the value is
        // an empty string when no library has a package of its own. -I supplies the framework
        // package that android: references resolve against.
        cmd.addAll(List.of("--extra-packages", String.join(":", packages), "-I", framework,
                "-A", assets.toString(), "-F", apk.toString()));
        // inheritIO sends aapt's output and errors to this process's console.
        Process proc = new ProcessBuilder(cmd).inheritIO().start();
        // A nonzero exit prints the full command line and stops the build with status 1.
        if (proc.waitFor() != 0) {
            System.err.println("aapt failed: " + String.join(" ", cmd));
            System.exit(1);
        }

        long t3 = System.nanoTime();
        // 5. Robolectric's test config
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // Paths are written as absolute paths, so the file does not depend on the working
        // directory of the test run.
        Files.writeString(cfg, "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_merged_assets=" + assets.toAbsolutePath() + "\n"
                + "android_custom_package=" + pkg + "\n");
        // R classes are generated for every extra package plus the app's own package, hence size +
        // 1. Each time is a nanoTime difference divided by 1e9, so 2,500,000,000 ns prints as
        // 2.5s.
        System.out.println("AndroidPrep: " + libs.size() + " AARs, " + (resDirs.size()) + " res dirs, R for "
                + (packages.size() + 1) + " packages, " + apk + String.format(" (unpack %.1fs, res %.1fs, aapt %.1fs)",
                (t1 - t0) / 1e9, (t2 - t1) / 1e9, (t3 - t2) / 1e9));
    }

    /** Unzips every DIR/NAME.aar into DIR/NAME/ and extracts its classes.jar and libs/*.jar into classes. */
    static List<Path> unpackAars(Path dir, Path classes) throws IOException {
        List<Path> aars, libs = new ArrayList<>();
        // AARs are handled in sorted path order. That order fixes the order of the returned list,
        // and through it the precedence of res folders and the overwrite order of classes and
        // assets.
        try (Stream<Path> s = Files.list(dir)) { aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
        for (Path aar : aars) {
            // Only a trailing .aar is removed, so foo-1.0.aar unpacks to DIR/foo-1.0.
            Path lib = dir.resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
            // Removes the previous unpack, so entries that are no longer in the AAR do not linger.
            deleteTree(lib);
            extract(aar, lib);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(lib.resolve("classes.jar"))) jars.add(lib.resolve("classes.jar"));
            if (Files.isDirectory(lib.resolve("libs")))
                try (Stream<Path> s = Files.list(lib.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add); }
            // All jars extract into the same classes folder with REPLACE_EXISTING, so a class
            // present in two jars ends up as the copy from the jar extracted last.
            for (Path jar : jars) extract(jar, classes);
            // The folder is returned even when it has no res, assets or manifest; callers check
            // for each of these themselves.
            libs.add(lib);
        }
        return libs;
    }

    /**
     * Copies every file entry of a zip into dir, keeping the entry paths. Module descriptors, the
     * jar manifest and signature files (.SF, .RSA or .DSA directly under META-INF) are skipped,
     * because many jars share one target folder.
     */
    static void extract(Path jar, Path dir) throws IOException {
        try (ZipInputStream z = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || n.equals("module-info.class") || n.endsWith("module-info.class")
                        || n.equalsIgnoreCase("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
                // normalize collapses .. segments, and the startsWith check drops any entry whose
                // path would fall outside dir, such as ../x.class.
                Path t = dir.resolve(n).normalize();
                if (!t.startsWith(dir)) continue;
                // Parent folders are created on demand, because directory entries are skipped and
                // need not be present in the zip at all.
                Files.createDirectories(t.getParent());
                // Reads the current entry from the zip stream up to its end; REPLACE_EXISTING lets
                // a later jar overwrite a file that an earlier one wrote.
                Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Attributes of the framework (API 29), from `aapt dump resources`. */
    static Set<String> frameworkAttrs(String framework) throws Exception {
        // Error output is merged into standard output, so the single read below drains both
        // streams before waitFor.
        Process p = new ProcessBuilder("aapt", "dump", "resources", framework).redirectErrorStream(true).start();
        Set<String> attrs = new HashSet<>();
        // Captures NAME from each line of the form "spec resource 0x… android:attr/NAME:"; \w+
        // covers letters, digits and underscores.
        Matcher m = Pattern.compile("spec resource 0x\\w+ android:attr/(\\w+):")
                .matcher(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) attrs.add(m.group(1));
        // A failing exit or an empty result is an error, because an empty set would make
        // writeValues treat every android: attribute as unknown.
        if (p.waitFor() != 0 || attrs.isEmpty()) throw new IllegalStateException("cannot read attrs of " + framework);
        return attrs;
    }

    /**
     * Returns the package attribute of the manifest's root element, or null when the file is
     * missing or the attribute is absent or empty.
     */
    static String manifestPackage(Path manifest) throws Exception {
        if (!Files.exists(manifest)) return null;
        String p = parse(manifest).getDocumentElement().getAttribute("package");
        return p.isEmpty() ? null : p;
    }

    /** Rule 1: folders qualified -v30 and higher are dropped. */
    static boolean keepFolder(String name) {
        // Every dash-separated part is tested: drawable-night-v31 is dropped, while values-v29 and
        // layout-land are kept. A part such as v30abc does not match the pattern and is kept.
        for (String q : name.split("-")) {
            Matcher m = VERSION_QUALIFIER.matcher(q);
            if (m.matches() && Integer.parseInt(m.group(1)) >= 30) return false;
        }
        return true;
    }

    /**
     * Puts the trimmed text of each macro element under the root of a values file into the shared
     * map; a library without res adds nothing.
     */
    static void collectMacros(Path res, Map<String, String> macros) throws Exception {
        if (!Files.isDirectory(res)) return;
        // xmlFiles with valuesOnly limits the walk to files inside values and values-* folders.
        for (Path f : xmlFiles(res, true))
            for (Element e : children(parse(f).getDocumentElement(), "macro")) macros.put(e.getAttribute("name"), e.getTextContent().trim());
    }

    /**
     * Copies one library's res folder into dst folder by folder, skipping the folders keepFolder
     * rejects. Non-XML files are copied as they are, values XML goes through writeValues, and
     * other XML gets text rewrites.
     */
    static void copyRes(Path src, Path dst, Set<String> fwAttrs, Map<String, String> macros) throws Exception {
        List<Path> folders;
        // Only direct subfolders of res are read; files lying directly in res are not copied.
        try (Stream<Path> s = Files.list(src)) { folders = s.filter(Files::isDirectory).sorted().collect(Collectors.toList()); }
        for (Path folder : folders) {
            String name = folder.getFileName().toString();
            if (!keepFolder(name)) continue;
            Path to = dst.resolve(name);
            Files.createDirectories(to);
            List<Path> files;
            // Only regular files are copied, so nested subfolders of a resource folder are left
            // out.
            try (Stream<Path> s = Files.list(folder)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
            for (Path f : files) {
                Path t = to.resolve(f.getFileName().toString());
                // Files.copy without REPLACE_EXISTING throws if the target exists; main deleted
                // out/res beforehand, so each target starts absent.
                if (!f.toString().endsWith(".xml")) Files.copy(f, t);
                else if (name.equals("values") || name.startsWith("values-")) writeValues(f, t, fwAttrs, macros);
                else {
                    // Rule 7: aapt 1 rejects forward references, so "@id/ becomes "@+id/; rule 6: macros inlined.
                    String x = Files.readString(f).replace("\"@id/", "\"@+id/");
                    // The whole file is inlined as text, so @macro/ references in attributes are
                    // replaced too. Unknown macro names are left as written.
                    Files.writeString(t, inlineMacros(x, macros));
                }
            }
        }
    }

    /**
     * Parses a values file, rewrites its top-level elements by tag, inlines macros into text nodes
     * and serializes the DOM to t.
     */
    static void writeValues(Path f, Path t, Set<String> fwAttrs, Map<String, String> macros) throws Exception {
        Document d = parse(f);
        Element root = d.getDocumentElement();
        // children returns a snapshot list, so replacing or removing children of root inside the
        // loop does not disturb the iteration.
        for (Element e : children(root, null)) {
            switch (e.getTagName()) {
                case "id":                                      // rule 2: <id name="x"/> -> <item type="id" name="x"/>
                    Element item = d.createElement("item");
                    item.setAttribute("type", "id");
                    NamedNodeMap at = e.getAttributes();
                    // Every attribute is copied, name included. The children are then moved one at
                    // a time, because appendChild detaches each one from e.
                    for (int i = 0; i < at.getLength(); i++) item.setAttribute(at.item(i).getNodeName(), at.item(i).getNodeValue());
                    while (e.getFirstChild() != null) item.appendChild(e.getFirstChild());
                    root.replaceChild(item, e);
                    break;
                case "macro":                                   // rule 6: macros are inlined at each use
                    root.removeChild(e);
                    break;
                case "style":                                   // rule 4: items of attributes the framework lacks go
                    // Also a snapshot, so removing items from e inside this loop does not skip any
                    // siblings.
                    for (Element i : children(e, "item")) {
                        String n = i.getAttribute("name");
                        // substring(8) strips the eight-character "android:" prefix, so
                        // android:textAllCaps is looked up as textAllCaps.
                        if (n.startsWith("android:") && !fwAttrs.contains(n.substring(8))) e.removeChild(i);
                    }
                    break;
                case "declare-styleable":
                    for (Element a : children(e, "attr")) {
                        String n = a.getAttribute("name");
                        if (!n.startsWith("android:")) continue;
                        if (fwAttrs.contains(n.substring(8))) a.removeAttribute("format");   // rule 3
                        else {                                  // rule 5: a local attr, keeping R.styleable.*_android_X
                            a.setAttribute("name", "android_" + n.substring(8));
                            // A local attr needs a format, and one that has none is given a list
                            // of value types so that each of these kinds of value is accepted.
                            if (!a.hasAttribute("format")) a.setAttribute("format", "reference|color|boolean|integer|float|dimension|string");
                        }
                    }
                    break;
                case "attr":
                    if (e.getAttribute("name").startsWith("android:")) e.removeAttribute("format"); // rule 3
                    break;
                default:
            }
        }
        // Skipped when no library defined a macro; otherwise every text node under root is
        // visited.
        if (!macros.isEmpty()) inlineMacros(root, macros);
        // An identity Transformer with default settings writes the modified DOM to t.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(d), new StreamResult(t.toFile()));
    }

    /**
     * Recurses depth-first and changes only text nodes; attribute values and CDATA nodes are left
     * as they are.
     */
    static void inlineMacros(Node n, Map<String, String> macros) {
        if (n.getNodeType() == Node.TEXT_NODE) n.setNodeValue(inlineMacros(n.getNodeValue(), macros));
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) inlineMacros(c, macros);
    }

    static String inlineMacros(String s, Map<String, String> macros) {
        // The contains check skips the regex for the common case of text without a macro.
        if (!s.contains("@macro/")) return s;
        Matcher m = Pattern.compile("@macro/(\\w+)").matcher(s);
        StringBuilder b = new StringBuilder();
        while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
        return m.appendTail(b).toString();
    }

    /**
     * Returns the direct element children of parent, or only those with the given tag when tag is
     * not null. They are collected into a new list, so callers may remove or replace children
     * while looping.
     */
    static List<Element> children(Element parent, String tag) {
        List<Element> l = new ArrayList<>();
        for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof Element && (tag == null || tag.equals(((Element) c).getTagName()))) l.add((Element) c);
        return l;
    }

    /**
     * Walks res recursively and returns the .xml files sorted. With valuesOnly, the parent folder
     * name must match values or values-… as a whole, so a folder named valuesx is excluded.
     */
    static List<Path> xmlFiles(Path res, boolean valuesOnly) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            return s.filter(p -> p.toString().endsWith(".xml"))
                    .filter(p -> !valuesOnly || p.getParent().getFileName().toString().matches("values(-.*)?"))
                    .sorted().collect(Collectors.toList());
        }
    }

    /**
     * Builds a fresh default builder for each call; a parse error propagates and stops the run.
     */
    static Document parse(Path f) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f.toFile());
    }

    /**
     * Mirrors src into dst, creating folders and replacing files. A missing src does nothing,
     * which is how libraries without assets are passed over.
     */
    static void copyTree(Path src, Path dst) throws IOException {
        if (!Files.isDirectory(src)) return;
        try (Stream<Path> s = Files.walk(src)) {
            // The walk visits each folder before its contents, so a target folder exists before
            // any file is copied into it.
            for (Path p : (Iterable<Path>) s::iterator) {
                Path t = dst.resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse sorting puts every child path before its parent, so each folder is already
            // empty when it is deleted.
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}

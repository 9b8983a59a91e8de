// Build step run by pom.xml (maven-antrun-plugin) before kapt: Maven puts no AAR on a class path, so
// this jetifies each AAR that target/aars-*.txt lists, unpacks its classes into target/classes (test
// only AARs into target/test-classes), runs Debian's aapt over the app's and the libraries'
// resources, writes one R class per library package with the merged ids, and writes the
// test_config.properties that tells Robolectric where the manifest and resources are.
// Usage: java -cp <jetifier-processor class path> tools/AarResources.java <project dir> <framework-res.apk>
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AarResources {
    private static final String APP_PACKAGE = "br.com.zenmetor";

    /**
     * The steps run in this order: clear old outputs, jetify, unpack classes, run aapt over the
     * app and compile AARs, rewrite library R classes with the merged ids, then write the
     * Robolectric config. Each step reads files the step before wrote.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = base.resolve("target");
        // Clearing these first means classes or resources from an AAR dropped since the last run
        // cannot linger.
        for (String dir : new String[]{"classes", "test-classes", "kotlin-classes", "kapt-classes", "generated-sources", "aar", "aapt"}) {
            delete(target.resolve(dir));
        }
        List<String> compileAars = lines(target.resolve("aars-compile.txt"));
        Set<FileMapping> mappings = new LinkedHashSet<>();
        Files.createDirectories(target.resolve("aar"));
        // Only AARs named in aars-test.txt are jetified and unpacked. An AAR listed solely in
        // aars-compile.txt is never processed, so the test list must hold the compile ones too.
        for (String aar : lines(target.resolve("aars-test.txt"))) {
            mappings.add(new FileMapping(new File(aar), target.resolve("aar").resolve(Paths.get(aar).getFileName()).toFile()));
        }
        // Jetifier rewrites old support-library references with its default config. Each rewritten
        // AAR lands in target/aar under its file name.
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)
            .transform2(mappings, true, false);

        // aapt takes the app's res first. With several -S folders, the first match wins, so app
        // resources take precedence over library ones, and --auto-add-overlay lets later folders
        // add new names.
        List<String> aapt = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
            "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[1],
            "-S", base.resolve("src/main/res").toString()));
        Map<String, Path> libraryRTxt = new TreeMap<>();
        for (FileMapping mapping : mappings) {
            // Compares the original path string exactly as written in aars-compile.txt.
            boolean compile = compileAars.contains(mapping.getFrom().getPath());
            Path dir = Paths.get(mapping.getTo().getPath().replaceAll("\\.aar$", ""));
            unzip(mapping.getTo().toPath(), dir);
            Path classes = target.resolve(compile ? "classes" : "test-classes");
            // classes.jar plus every jar under libs. The exists check skips an AAR that ships no
            // classes.jar.
            List<Path> jars = new ArrayList<>(Collections.singletonList(dir.resolve("classes.jar")));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                    libs.forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                if (Files.exists(jar)) unzip(jar, classes);
            }
            // Test-only AARs give classes but no resources or R class.
            if (!compile) continue;
            for (String kind : new String[]{"res", "assets"}) {
                if (Files.isDirectory(dir.resolve(kind))) {
                    aapt.add(kind.equals("res") ? "-S" : "-A");
                    aapt.add(dir.resolve(kind).toString());
                }
            }
            // The package comes from the first package="..." in the AAR manifest. Without that or
            // an R.txt, no R class is written for the library.
            Matcher pkg = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml"))));
            if (pkg.find() && Files.exists(dir.resolve("R.txt"))) libraryRTxt.put(pkg.group(1), dir.resolve("R.txt"));
        }
        Path rSources = Files.createDirectories(target.resolve("generated-sources/r"));
        Path aaptOut = Files.createDirectories(target.resolve("aapt"));
        // --output-text-symbols writes the merged R.txt into target/aapt, and -J writes the app's
        // own R.java.
        aapt.addAll(Arrays.asList("--output-text-symbols", aaptOut.toString(), "-J", rSources.toString(),
            "-F", aaptOut.resolve("resources.ap_").toString()));
        Process process = new ProcessBuilder(aapt).inheritIO().start();
        if (process.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Symbol "type name" -> "java-type value", with the ids that aapt gave the merged resources.
        Map<String, String[]> merged = new HashMap<>();
        // Each R.txt line reads java-type, type, name, value. For example, "int string app_name
        // 0x7f0e0001" maps the key "string app_name" to {"int", "0x7f0e0001"}. The limit of 4
        // keeps a styleable array value such as "{ 0x..., 0x... }" whole.
        for (String line : lines(aaptOut.resolve("R.txt"))) {
            String[] parts = line.split(" ", 4);
            merged.put(parts[1] + " " + parts[2], new String[]{parts[0], parts[3]});
        }
        for (Map.Entry<String, Path> library : libraryRTxt.entrySet()) {
            // aapt -J already wrote the app package's R class.
            if (library.getKey().equals(APP_PACKAGE)) continue;
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String line : lines(library.getValue())) {
                String[] parts = line.split(" ", 4);
                // The library's own R.txt holds ids from its own build, so only the name is taken
                // from it and the id comes from the merge.
                String[] symbol = merged.get(parts[1] + " " + parts[2]);
                // Symbols that the merge lacks belong to older support-library names.
                if (symbol == null) continue;
                // The TreeMap keeps the nested classes sorted by resource type.
                types.computeIfAbsent(parts[1], type -> new StringBuilder())
                    .append("    public static final ").append(symbol[0]).append(' ').append(parts[2])
                    .append(" = ").append(symbol[1]).append(";\n");
            }
            StringBuilder r = new StringBuilder("package " + library.getKey() + ";\n\npublic final class R {\n");
            types.forEach((type, fields) -> r.append("  public static final class ").append(type).append(" {\n").append(fields).append("  }\n"));
            Path file = rSources.resolve(library.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.write(file, r.append("}\n").toString().getBytes());
        }

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, ("android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
            + "\nandroid_resource_apk=" + aaptOut.resolve("resources.ap_")
            + "\nandroid_custom_package=" + APP_PACKAGE + "\n").getBytes());
    }

    /**
     * Dependency lists are class-path style lines split on the platform path separator: on Unix,
     * "a.aar:b.aar" gives two entries. R.txt lines are kept whole, since readAllLines leaves no
     * newline in them. Blank items are dropped and the rest trimmed.
     */
    private static List<String> lines(Path file) throws IOException {
        List<String> result = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            for (String item : line.split(file.toString().endsWith("R.txt") ? "\n" : File.pathSeparator)) {
                if (!item.trim().isEmpty()) result.add(item.trim());
            }
        }
        return result;
    }

    private static void unzip(Path zip, Path into) throws IOException {
        try (InputStream in = Files.newInputStream(zip); ZipInputStream entries = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = entries.getNextEntry()) != null; ) {
                // Later archives overwrite same-named files, so when two jars hold the same class,
                // the one unpacked last wins.
                Path out = into.resolve(entry.getName());
                if (entry.isDirectory()) continue;
                Files.createDirectories(out.getParent());
                Files.copy(entries, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void delete(Path path) throws IOException {
        if (!Files.exists(path)) return;
        try (Stream<Path> walk = Files.walk(path)) {
            // Reverse order deletes children before their folders. A path that can't be deleted is
            // left without an error.
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}

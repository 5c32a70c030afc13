/*
 * Collects the Java sources of three module folders, leaving out any path that pom.xml lists in an
 * exclude element, and scans them with two regular expressions. One test resolves each I18N_ field
 * named before getString by reflection on I18nTexts and checks that its bundle holds the key. The
 * other turns each quoted image name into a class-path resource and checks that it resolves. Both
 * gather every miss into a sorted set, so a failure reports them all at once.
 */
package com.raltalin.jpm.i18n;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Walks the sources that the build compiles and checks that every bundle key they read, and every
 * image path they name, is there at run time.
 */
public class BundleKeysTest {

    /**
     * Group 1 is the I18N_ field name and group 2 the literal key, allowing whitespace around the
     * dot and parentheses. Keys built from variables or concatenation are not matched.
     */
    private static final Pattern KEY = Pattern.compile("(I18N_\\w+)\\s*\\.\\s*getString\\s*\\(\\s*\"([^\"]+)\"\\s*\\)");
    /**
     * Matches a quoted path of word characters, dots, slashes and hyphens that ends in png, gif or
     * jpg, with or without a leading slash.
     */
    private static final Pattern IMAGE = Pattern.compile("\"(/?[\\w./-]+\\.(?:png|gif|jpg))\"");

    private static List<Path> builtSources() throws IOException {
        String pom = new String(Files.readAllBytes(Paths.get("pom.xml")), StandardCharsets.UTF_8);
        Set<String> excluded = new HashSet<String>();
        // Each exclude value is taken literally: it drops a source only when it equals that
        // source's relative path with forward slashes, such as 003_jpm/src/main/java/a/B.java.
        Matcher m = Pattern.compile("<exclude>(.*?)</exclude>").matcher(pom);
        while (m.find()) {
            excluded.add(m.group(1));
        }
        List<Path> files = new ArrayList<Path>();
        for (String part : new String[] { "001_raltalin", "002_raltalin", "003_jpm" }) {
            // Paths are relative to the working directory, so the test must run from the folder
            // that holds pom.xml and the three module folders.
            try (Stream<Path> walk = Files.walk(Paths.get(part, "src/main/java"))) {
                files.addAll(walk.filter(p -> p.toString().endsWith(".java"))
                        .filter(p -> !excluded.contains(p.toString().replace('\\', '/')))
                        .collect(Collectors.toList()));
            }
        }
        return files;
    }

    @Test
    public void everyKeyTheCodeReadsIsInItsBundle() throws Exception {
        I18nTexts.initI18N();
        Set<String> missing = new TreeSet<String>();
        for (Path file : builtSources()) {
            Matcher m = KEY.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            while (m.find()) {
                // getField throws if the matched name is not a public field of I18nTexts. initI18N
                // is called first so that the fields hold their bundles.
                ResourceBundle bundle = (ResourceBundle) I18nTexts.class.getField(m.group(1)).get(null);
                if (!bundle.containsKey(m.group(2))) {
                    missing.add(m.group(1) + " " + m.group(2) + " (" + file.getFileName() + ")");
                }
            }
        }
        assertTrue("keys read by the code and held by no bundle: " + missing, missing.isEmpty());
    }

    @Test
    public void everyImageTheCodeNamesIsOnTheClassPath() throws Exception {
        Set<String> missing = new TreeSet<String>();
        for (Path file : builtSources()) {
            Matcher m = IMAGE.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            while (m.find()) {
                String name = m.group(1);
                // A name with a leading slash is used as it is, and another name containing a
                // slash gets one put in front. A bare file name is looked up in the ui images
                // package, so open.png becomes /com/raltalin/jpm/ui/images/open.png.
                String path = name.startsWith("/") ? name : name.contains("/") ? "/" + name : "/com/raltalin/jpm/ui/images/" + name;
                if (getClass().getResource(path) == null) {
                    missing.add(path);
                }
            }
        }
        assertTrue("images named by the code and not on the class path: " + missing, missing.isEmpty());
    }
}

package com.renvitix.host;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import dalvik.system.DexFile;

/**
 * Stands in for the runtime's dex reader under Robolectric, where the app has no dex: the
 * entries are the names of the app's built classes (target/classes, or the folder named by the
 * system property app.classes).
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    /**
     * The file name is ignored, so every dex path yields the same entries.
     */
    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() {
        // The default is relative and resolves against the working directory of the test run.
        Path root = new File(System.getProperty("app.classes", "target/classes")).toPath();
        try (Stream<Path> files = Files.walk(root)) {
            // A path like com/x/A.class becomes com.x.A; nested classes keep their $ part. Sorting
            // gives a fixed order on every platform.
            List<String> names = files.map(root::relativize).map(Path::toString)
                    .filter(name -> name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - 6).replace(File.separatorChar, '.'))
                    .sorted().collect(Collectors.toList());
            return Collections.enumeration(names);
        } catch (IOException e) {
            // A folder that cannot be walked gives no entries instead of failing the load.
            return Collections.emptyEnumeration();
        }
    }
}

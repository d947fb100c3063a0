// Rewrites, in place, each AAR given whose classes use the old support library (android/support/) and not androidx.
// Run: java -cp "target/jetifier/*" tools/Jetify.java target/aar/*.aar
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.nio.file.*;
import java.util.Collections;
import java.util.zip.ZipFile;

public class Jetify {
    public static void main(String[] args) throws Exception {
        // One processor, built from the jetifier's default mapping config, is reused for every AAR
        // named on the command line.
        Processor p = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        for (String a : args) {
            if (!needsJetify(a)) continue;
            // The jetified copy is written beside the input first, then moved over it, so the AAR
            // being read is never the one being written.
            File out = new File(a + ".jetified");
            p.transform(Collections.singleton(new FileMapping(new File(a), out)), false);
            Files.move(out.toPath(), Paths.get(a), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("jetified " + a);
        }
    }

    /**
     * Returns true only when some class in classes.jar mentions android/support/ and none mentions
     * androidx/; an AAR with no classes.jar, or one already using androidx, is left as it is.
     */
    static boolean needsJetify(String aar) throws Exception {
        try (ZipFile z = new ZipFile(aar)) {
            if (z.getEntry("classes.jar") == null) return false;
            byte[] jar = z.getInputStream(z.getEntry("classes.jar")).readAllBytes();
            // ZipFile opens only files on disk, so the nested jar is copied out to a temp file
            // first.
            File tmp = File.createTempFile("jet", ".jar");
            Files.write(tmp.toPath(), jar);
            boolean old = false, x = false;
            try (ZipFile j = new ZipFile(tmp)) {
                for (java.util.Enumeration<? extends java.util.zip.ZipEntry> e = j.entries(); e.hasMoreElements(); ) {
                    java.util.zip.ZipEntry en = e.nextElement();
                    if (!en.getName().endsWith(".class")) continue;
                    // ISO-8859-1 maps each byte to one char, so package paths in the class bytes
                    // can be found as plain substrings.
                    String c = new String(j.getInputStream(en).readAllBytes(), "ISO-8859-1");
                    old |= c.contains("android/support/");
                    x |= c.contains("androidx/");
                }
            }
            tmp.delete();
            return old && !x;
        }
    }
}

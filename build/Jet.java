/*
 * Runs jetifier with its default config over each library file in the input folder whose output
 * copy is missing or older, and runs nothing when all outputs are current.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** Build step: rewrites the support-library references of each library in args[0] to androidx, into args[1]. */
public class Jet {
    public static void main(String[] args) {
        Set<FileMapping> files = new HashSet<>();
        for (File in : new File(args[0]).listFiles()) {
            File out = new File(args[1], in.getName());
            // lastModified is 0 for a missing file, so an output not yet written is always
            // rebuilt, as is one older than its input.
            if (out.lastModified() < in.lastModified()) files.add(new FileMapping(in, out));
        }
        if (files.isEmpty()) return;
        Processor p = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        p.transform2(files, true, false);
    }
}

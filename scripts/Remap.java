// Build step: rewrites android.support.* references in the given classes folder to their androidx
// names, for served libraries that were compiled against the old support library.
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Runs once over a folder of compiled classes and rewrites in place each class file that mentions
 * android/support/. Every other file on disk is left byte for byte unchanged.
 */
public class Remap {
    /**
     * Pairs of an old internal name or package prefix and its replacement, tried top to bottom;
     * the first hit wins. So a specific class such as the v7 RecyclerView must come before the
     * broader android/support/v7/widget/ prefix, and view/animation/ must come before view/.
     */
    static final String[][] NAMES = {
        {"android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat"},
        {"android/support/v4/view/NestedScrollingParent", "androidx/core/view/NestedScrollingParent"},
        {"android/support/v4/view/NestedScrollingChild", "androidx/core/view/NestedScrollingChild"},
        {"android/support/v4/view/NestedScrollingParentHelper", "androidx/core/view/NestedScrollingParentHelper"},
        {"android/support/v4/view/NestedScrollingChildHelper", "androidx/core/view/NestedScrollingChildHelper"},
        {"android/support/v4/view/ScrollingView", "androidx/core/view/ScrollingView"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
        {"android/support/v4/widget/ScrollerCompat", "androidx/core/widget/ScrollerCompat"},
        {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
        {"android/support/v4/graphics/ColorUtils", "androidx/core/graphics/ColorUtils"},
        {"android/support/v4/view/animation/", "androidx/interpolator/view/animation/"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/v7/widget/", "androidx/appcompat/widget/"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/design/widget/", "com/google/android/material/appbar/"},
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
        {"android/support/v4/app/FragmentActivity", "androidx/fragment/app/FragmentActivity"},
        {"android/support/v4/app/FragmentManager", "androidx/fragment/app/FragmentManager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/", "androidx/core/widget/"},
    };

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // An entry without a trailing slash matches only that class and its nested
                // classes, so the Fragment entry does not catch FragmentActivity and leaves it to
                // its own entry.
                for (String[] pair : NAMES) {
                    if (name.equals(pair[0]) || (pair[0].endsWith("/") && name.startsWith(pair[0]))
                            || name.startsWith(pair[0] + "$")) {
                        // The unmatched tail is kept; for example,
                        // android/support/v7/widget/RecyclerView$Adapter becomes
                        // androidx/recyclerview/widget/RecyclerView$Adapter.
                        return pair[1] + name.substring(pair[0].length());
                    }
                }
                return name;
            }
        };
        // The walk is collected into a list and closed before any file is rewritten.
        List<Path> files = new ArrayList<>();
        // args[0] is the root folder; every .class file below it, at any depth, is visited.
        try (var walk = Files.walk(Paths.get(args[0]))) {
            walk.filter(p -> p.toString().endsWith(".class")).forEach(files::add);
        }
        for (Path file : files) {
            byte[] bytes = Files.readAllBytes(file);
            // ISO-8859-1 maps each byte to one char, so the name text in the constant pool can be
            // found without parsing the class; classes without it are skipped and never rewritten.
            if (!new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1).contains("android/support/")) {
                continue;
            }
            ClassReader reader = new ClassReader(bytes);
            // With flags 0, neither the frames nor max stack and locals are recomputed; the values
            // read are copied through, with the type names in them renamed.
            ClassWriter writer = new ClassWriter(0);
            reader.accept(new ClassRemapper(writer, remapper), 0);
            // Overwrites the original class file.
            Files.write(file, writer.toByteArray());
        }
    }
}

// Stand-in for the desugar runtime that Android's build tools add to Java 7 bytecode: written
// for this app from its callers.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}

// Stand-in for the AndroidPdfViewer library, whose renderer runs on native code that no registry
// here serves: written for this app from its callers. It renders nothing; it shows the name and
// size of the PDF file it was given.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.File;

public class PDFView extends TextView {
    private File file;

    public PDFView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public File getFile() {
        return file;
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File source;

        private Configurator(File source) {
            this.source = source;
        }

        public void load() {
            file = source;
            setText("PDF: " + source.getName() + " (" + source.length() + " bytes)");
        }
    }
}

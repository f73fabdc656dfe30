// Part of the stand-in for the feed company's SOAP service (see StubServer): a small XML element
// tree with a reader for the requests and a writer for the answers.
package stubserver;

import java.util.ArrayList;
import java.util.List;

final class Xml {
    final String name;
    final List<Xml> children = new ArrayList<>();
    final StringBuilder text = new StringBuilder();
    boolean nil;

    Xml(String name) {
        this.name = name;
    }

    /** The first child of that local name, or null. */
    Xml child(String name) {
        for (Xml child : children) if (child.name.equals(name)) return child;
        return null;
    }

    /** The text of the named child; null when it is missing or nil. */
    String value(String name) {
        Xml child = child(name);
        return child == null || child.nil ? null : child.text.toString().trim();
    }

    Xml add(String name, Object value) {
        Xml child = new Xml(name);
        if (value == null) child.nil = true;
        else child.text.append(value);
        children.add(child);
        return this;
    }

    Xml add(Xml child) {
        children.add(child);
        return this;
    }

    void write(StringBuilder out) {
        out.append('<').append(name);
        if (nil) {
            out.append(" i:nil=\"true\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"/>");
            return;
        }
        out.append('>').append(escape(text.toString()));
        for (Xml child : children) child.write(out);
        out.append("</").append(name).append('>');
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Reads a document's root element; names lose their prefixes. */
    static Xml parse(String document) {
        int[] at = {0};
        skipProlog(document, at);
        return element(document, at);
    }

    private static void skipProlog(String s, int[] at) {
        while (true) {
            int open = s.indexOf('<', at[0]);
            if (open < 0) throw new IllegalArgumentException("no root element");
            if (s.startsWith("<?", open)) at[0] = s.indexOf("?>", open) + 2;
            else if (s.startsWith("<!--", open)) at[0] = s.indexOf("-->", open) + 3;
            else if (s.startsWith("<!", open)) at[0] = s.indexOf('>', open) + 1;
            else {
                at[0] = open;
                return;
            }
        }
    }

    private static Xml element(String s, int[] at) {
        int end = s.indexOf('>', at[0]);
        if (end < 0) throw new IllegalArgumentException("unclosed tag");
        boolean empty = s.charAt(end - 1) == '/';
        String tag = s.substring(at[0] + 1, empty ? end - 1 : end).trim();
        String qualified = tag.split("\\s+")[0];
        Xml element = new Xml(qualified.substring(qualified.indexOf(':') + 1));
        // Attributes other than nil are dropped, though an XML parser keeps them. A nil attribute
        // set to true counts whatever namespace its prefix is bound to.
        element.nil = tag.matches("(?s).*\\s[\\w.-]*:?nil\\s*=\\s*[\"']true[\"'].*");
        at[0] = end + 1;
        if (empty) return element;
        while (true) {
            int open = s.indexOf('<', at[0]);
            if (open < 0) throw new IllegalArgumentException("unclosed element " + qualified);
            element.text.append(unescape(s.substring(at[0], open)));
            // Any end tag closes the current element, whatever name it carries. An XML parser
            // rejects an end tag that does not match its start tag.
            if (s.startsWith("</", open)) {
                at[0] = s.indexOf('>', open) + 1;
                return element;
            } else if (s.startsWith("<!--", open)) {
                at[0] = s.indexOf("-->", open) + 3;
            } else if (s.startsWith("<![CDATA[", open)) {
                int close = s.indexOf("]]>", open);
                element.text.append(s, open + 9, close);
                at[0] = close + 3;
            } else {
                at[0] = open;
                element.children.add(element(s, at));
            }
        }
    }

    private static String unescape(String text) {
        // Numeric character references are left as written, while an XML parser replaces them with
        // their characters.
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}

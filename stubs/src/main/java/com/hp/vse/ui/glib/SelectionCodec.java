// Stand-in helper of the missing UI framework: encodes the explicit selection carried in the form field glib_selection.
package com.hp.vse.ui.glib;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Text form of a selection, shared by the server, the page script and the selection notifiers:
 * entries separated by ";", each "id,guid,type|type,label" with every part URL-encoded (UTF-8).
 */
public final class SelectionCodec {
    private SelectionCodec() {
    }

    /** Encodes a collection of SelectedObject (null gives ""). */
    public static String encode(Collection<?> selection) {
        StringBuilder sb = new StringBuilder();
        if (selection == null) {
            return "";
        }
        for (Object o : selection) {
            if (!(o instanceof SelectedObject)) {
                continue;
            }
            SelectedObject s = (SelectedObject) o;
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(urlEncode(s.getId())).append(',').append(urlEncode(s.getGuid())).append(',');
            String[] types = s.getTypes();
            for (int i = 0; i < types.length; i++) {
                if (i > 0) {
                    sb.append('|');
                }
                sb.append(urlEncode(types[i]));
            }
            sb.append(',').append(urlEncode(s.getDisplayName()));
        }
        return sb.toString();
    }

    /** Decodes the text form; malformed entries are skipped. */
    public static List<SelectedObject> decode(String text) {
        List<SelectedObject> result = new ArrayList<SelectedObject>();
        if (text == null || text.length() == 0) {
            return result;
        }
        for (String entry : text.split(";")) {
            String[] parts = entry.split(",", -1);
            if (parts.length < 4 || parts[0].length() == 0) {
                continue;
            }
            String guid = dec(parts[1]);
            String[] rawTypes = parts[2].length() == 0 ? new String[0] : parts[2].split("\\|");
            String[] types = new String[rawTypes.length];
            for (int i = 0; i < rawTypes.length; i++) {
                types[i] = dec(rawTypes[i]);
            }
            SelectedObject s = new SelectedObject(dec(parts[0]), guid.length() == 0 ? null : guid,
                    types, dec(parts[3]));
            if (!result.contains(s)) {
                result.add(s);
            }
        }
        return result;
    }

    /** URL-encodes s (UTF-8); null gives "". */
    public static String urlEncode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}

// Stand-in for the missing framework class IconG: an image.
package com.hp.vse.ui.glib;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** {@code <img>} with size and alt/title text; images of the web app live under {@link #getImagePath(Context)}. */
public class IconG extends Gadget {
    private final String src;
    private final int height;
    private final int width;
    private final String altText;
    private Alignment align;
    private String cellValue;

    /** An image; the height comes before the width. */
    public IconG(Context context, String name, String src, int height, int width, String altText) {
        super(context, name);
        this.src = src;
        this.height = height;
        this.width = width;
        this.altText = altText;
    }

    /** URL of the web app's image folder: context path + "/images". */
    public static String getImagePath(Context context) {
        return context.getContextPath() + "/images";
    }

    /** URL of one image file in the image folder. */
    public static String getImagePath(Context context, String file) {
        return getImagePath(context) + "/" + file;
    }

    /** Aligns the image relative to the surrounding text (top, bottom, center...). */
    public void setAlignText(Alignment align) {
        this.align = align;
    }

    /** Sets the value used to sort/compare this icon as a table cell. */
    public void setCellValue(String value) {
        this.cellValue = value;
    }

    /** The cell value if set, else the alt text. */
    public String getCellValue() {
        return cellValue != null ? cellValue : altText == null ? "" : altText;
    }

    /** Renders the img element. */
    @Override
    public NodeList getNodeList(Document document) {
        Element img = document.createElement("img");
        if (getName() != null) {
            img.setAttribute("id", getName());
        }
        img.setAttribute("src", src == null ? "" : src);
        if (height > 0) {
            img.setAttribute("height", Integer.toString(height));
        }
        if (width > 0) {
            img.setAttribute("width", Integer.toString(width));
        }
        img.setAttribute("border", "0");
        String alt = altText == null ? "" : altText;
        img.setAttribute("alt", alt);
        if (alt.length() > 0) {
            img.setAttribute("title", alt);
        }
        if (align != null) {
            String a = align.toString();
            img.setAttribute("style", "vertical-align:" + ("center".equals(a) ? "middle" : a));
        }
        return WidgetDom.single(document, img);
    }
}

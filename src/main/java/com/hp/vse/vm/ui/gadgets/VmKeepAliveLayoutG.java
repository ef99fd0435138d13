/*
 * Layout that always carries a hidden keep-alive frame. It is a one-column outer table with the
 * VmKeepAliveG in row 0 and an inner LayoutG in row 1; the inner layout has the caller's column
 * count. Every cell, row, column, table, div and fieldset call is forwarded to the inner layout.
 * Callers therefore address the inner layout's coordinates, and cell 0,0 from outside is the inner
 * layout's first cell, not the keep-alive frame.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.LayoutG;

public class VmKeepAliveLayoutG extends LayoutG {

    private LayoutG subLayout;
    /**
     * Both suffixes are appended to the caller's gadget name, so the inner layout and the frame
     * get names derived from it.
     */
    private final static String SUB_NAME = "_keepaliveSublayout";
    private final static String KEEPALIVE_NAME = "_keepAliveGadget";

    public VmKeepAliveLayoutG(Context aContext, String aGname, int aNumCols) {
        super(aContext, aGname, 1);
        subLayout = new LayoutG(aContext, aGname + SUB_NAME, aNumCols);
        // These calls must use super.setCell, because this class's setCell override forwards to
        // the inner layout and would place the frame inside it.
        super.setCell(0, 0, new VmKeepAliveG(aContext, aGname + KEEPALIVE_NAME));
        super.setCell(1, 0, subLayout);
    }

    public VmKeepAliveLayoutG(Context aContext, String aGname, int aNumCols, boolean aDefault) {
        super(aContext, aGname, 1);
        // The extra flag is applied only to the inner layout; the outer one uses the plain
        // one-column constructor.
        subLayout = new LayoutG(aContext, aGname + SUB_NAME, aNumCols, aDefault);
        super.setCell(0, 0, new VmKeepAliveG(aContext, aGname + KEEPALIVE_NAME));
        super.setCell(1, 0, subLayout);
    }

    @Override
    public void addCellAttr(int aRow, int aCol, String aAttrName, String aAttrValue) {
        subLayout.addCellAttr(aRow, aCol, aAttrName, aAttrValue);
    }

    @Override
    public void addColAttr(int aCol, String aAttrName, String aAttrValue) {
        subLayout.addColAttr(aCol, aAttrName, aAttrValue);
    }

    @Override
    public void addDiv(boolean aHidden) {
        subLayout.addDiv(aHidden);
    }

    @Override
    public void addRowAttr(int aRow, String aAttrName, String aAttrValue) {
        subLayout.addRowAttr(aRow, aAttrName, aAttrValue);
    }

    @Override
    public void addTableAttr(String aAttrName, String aAttrValue) {
        subLayout.addTableAttr(aAttrName, aAttrValue);
    }

    @Override
    public String getDivName() {
        return subLayout.getDivName();
    }

    @Override
    public void makeFieldSet(String aCaption) {
        subLayout.makeFieldSet(aCaption);
    }

    @Override
    public void setCell(int aRow, int aCol, Gadget aContents) {
        subLayout.setCell(aRow, aCol, aContents);
    }

    @Override
    public void setRow(int aRow, Gadget[] aRowData) {
        subLayout.setRow(aRow, aRowData);
    }

}

/*
 * Mirrors a RenderScript vertex struct of two float pairs, position then texCoord, and keeps a
 * Java copy of each item. A setter with copyNow writes only that field straight into the
 * allocation. copyAll packs every local item into one buffer and uploads it in a single call.
 */
package com.cysarex.boldoverlay;

import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.Float2;
import android.renderscript.RenderScript;
import android.renderscript.Script;

public class ScriptField_vertex_S extends Script.FieldBase {
    static public class Item {
        /**
         * Two float2 fields of 8 bytes each make a 16-byte stride, so item 3 starts at byte 48 of
         * the packer.
         */
        public static final int sizeof = 16;

        Float2 position;
        Float2 texCoord;

        Item() {
            position = new Float2();
            texCoord = new Float2();
        }
    }

    private Item mItemArray[];
    private FieldPacker mIOBuffer;

    public static Element createElement(RenderScript rs) {
        Element.Builder eb = new Element.Builder(rs);
        eb.add(Element.F32_2(rs), "position");
        eb.add(Element.F32_2(rs), "texCoord");
        return eb.create();
    }

    public ScriptField_vertex_S(RenderScript rs, int count, int usages) {
        mElement = createElement(rs);
        init(rs, count, usages);
    }

    private void copyToArrayLocal(Item i, FieldPacker fp) {
        fp.addF32(i.position);
        fp.addF32(i.texCoord);
    }

    private void copyToArray(Item i, int index) {
        // The buffer is sized for all getX() items of the allocation, made once and reused by
        // later copies.
        if (mIOBuffer == null) mIOBuffer = new FieldPacker(Item.sizeof * getType().getX());
        mIOBuffer.reset(index * Item.sizeof);
        copyToArrayLocal(i, mIOBuffer);
    }

    private Item item(int index) {
        // Items are created lazily, so items never set stay null.
        if (mItemArray == null) mItemArray = new Item[getType().getX()];
        if (mItemArray[index] == null) mItemArray[index] = new Item();
        return mItemArray[index];
    }

    public synchronized void set_position(int index, Float2 v, boolean copyNow) {
        item(index).position = v;
        if (copyNow) {
            FieldPacker fp = new FieldPacker(8);
            fp.addF32(v);
            // The field index follows createElement's order: 0 is position here and 1 is texCoord
            // below.
            mAllocation.setFromFieldPacker(index, 0, fp);
        }
    }

    public synchronized void set_texCoord(int index, Float2 v, boolean copyNow) {
        item(index).texCoord = v;
        if (copyNow) {
            FieldPacker fp = new FieldPacker(8);
            fp.addF32(v);
            mAllocation.setFromFieldPacker(index, 1, fp);
        }
    }

    /**
     * Every item must have been set first: mItemArray is null before any setter runs, and a null
     * item fails inside copyToArray.
     */
    public void copyAll() {
        for (int ct = 0; ct < mItemArray.length; ct++) copyToArray(mItemArray[ct], ct);
        mAllocation.setFromFieldPacker(0, mIOBuffer);
    }
}

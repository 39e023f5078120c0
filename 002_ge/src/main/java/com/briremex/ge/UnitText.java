package com.briremex.ge;

// UnitText- a list of displayable characters

class UnitText extends UnitCharN {

    protected boolean wrap = false;

    public UnitText() {
        super(0, true);
        unwrap = true;
    }

    public String getAbbrev() {
        return ("Text");
    }

    public boolean isEditableInPlace() {
        return (true);
    }

    public boolean isWidthDependent() {
        return (wrap);
    }

    public Object clone() {
        Object newObject = super.clone();
        return (newObject);
    }

    public boolean setArgFlag(char flag) {
        boolean validFlag = true;
        switch (flag) {
        // w: Wrap (optional)- if set, wrap text to the visible width,
        // otherwise one row per line
        case 'w':
            wrap = true;
            break;
        case 't':
        case 'd':
        case 'c':
            validFlag = false;
            break;
        default:
            validFlag = super.setArgFlag(flag);
            break;
        }
        return (validFlag);
    }

    public void appendStructureInfo(StringBuffer buffer, RangeReferenceList unitMap, int indent, String arrayTag,
            boolean termLine) {
        int startMap = buffer.length();
        appendIndent(buffer, indent);
        buffer.append("text\u2026");

        boolean hasFlags = (wrap || readOnly || filler || unicode16 || explicitEndian || macEncoding || winEncoding);
        if (hasFlags) {
            buffer.append("(");

            appendFlag(buffer, wrap, 'w', false);
            appendFlag(buffer, readOnly, 'r', false);
            appendFlag(buffer, filler, 'f', false);
            appendFlag(buffer, unicode16, 'u', false);
            appendFlag(buffer, macEncoding, 'M', false);
            appendFlag(buffer, winEncoding, 'W', false);
            if (explicitEndian) {
                appendFlag(buffer, explicitBigEndian, 'E', false);
                appendFlag(buffer, !explicitBigEndian, 'e', false);
            }

            buffer.append(")");
        }

        appendTags(buffer, arrayTag);

        if (termLine) {
            buffer.append(";\n");
        }

        int lengthMap = buffer.length() - startMap;
        unitMap.add(new RangeReference(startMap, lengthMap, this));
    }

    public RowCol getDataRowCol(Entry entry, long offset, long dataOffset, int visibleWidth, boolean endOfRowOK) {
        RowCol rowCol = null;

        if (entry == null) {
            throw (new ProgramError("null entry"));
        }

        if ((dataOffset < offset) || (dataOffset > (offset + entry.bits))) {
            return (rowCol);
        }

        long firstRowN = entry.row;

        rowCol = new RowCol();

        if (entry.firstChild != null) {
            entry = entry.firstChild;
        }

        long bitOffset = offset - entry.offset;
        long refRowN = entry.row;

        while (((dataOffset > (bitOffset + entry.offset + entry.bits))
                || ((!endOfRowOK) && (dataOffset == (bitOffset + entry.offset + entry.bits))))
                && (entry.nextPeer != null)) {
            entry = entry.nextPeer;
        }

        long rowOffset = entry.row - refRowN;
        long charOffset = ((dataOffset - (bitOffset + entry.offset)) * charsPerPart) / bitsPerPart;

        long row = (charOffset - 1) / visibleWidth;
        if (row < 0) {
            row = 0;
        }

        int col = (int) (charOffset - row * visibleWidth);

        rowCol = new RowCol(rowOffset + row, col);

        return (rowCol);
    }

    public long getDataOffset(Data data, Entry entry, long offset, long unitRow, int unitCol, Flags flags,
            int visibleWidth) {
        int maxBitsPerRow = getMaxBitsPerRow(visibleWidth);
        long col = unitCol;

        if (offset != entry.offset) {
            throw (new ProgramError("offset error"));
        }

        if (entry.firstChild != null) {
            entry = entry.firstChild;
        }

        while ((unitRow > 0) && (entry.nextPeer != null)) {
            entry = entry.nextPeer;
            unitRow -= 1;
        }

        if (col > entry.getParam().toLong()) {
            col = (charsPerPart * entry.bits) / bitsPerPart;
        }

        long dataOffset = entry.offset + (unitRow * maxBitsPerRow) + ((bitsPerPart * col) / charsPerPart);

        return (dataOffset);
    }

    protected PartCount getNextLine(Data data, long offset, long maxPartsPerLine, boolean bigEndian) {
        PartCount partCount = new PartCount();
        partCount.numParts = 0;
        partCount.numDisplayedParts = 0;
        if (explicitEndian) {
            bigEndian = explicitBigEndian;
        }

        boolean found = false;
        boolean full = false;
        while (!found && !full && (offset + bitsPerPart <= data.bitSize())) {
            int v = partValueAt(data, offset, bigEndian);
            if (v == 13) {
                found = true;
                partCount.numParts = partCount.numDisplayedParts + 1;
                if (offset + 2 * bitsPerPart <= data.bitSize()) {
                    v = partValueAt(data, offset + bitsPerPart, bigEndian);
                    if (v == 10) {
                        partCount.numParts += 1;
                    }
                }
            } else if (v == 10) {
                found = true;
                partCount.numParts = partCount.numDisplayedParts + 1;
            } else if (partCount.numDisplayedParts < maxPartsPerLine) {
                partCount.numDisplayedParts += 1;
                offset += bitsPerPart;
            } else {
                full = true;
            }
        }

        if (!found) {
            partCount.numParts = partCount.numDisplayedParts;
        }

        return (partCount);
    }

    public Entry addEntries(Entry parent, Entry previous, int depth, Data data, long offset, int visibleWidth,
            Flags flags, long row, int triangleState, long copies, int indent) throws CancelException {
        boolean bigEndian = flags.endian.big();
        Entry entry = null;
        long numRows = 0;
        long containedRows = 0;
        long bits = 0;

        entry = new EntryParam(parent, previous, depth, this, offset, row, bits, numRows, containedRows, triangleState,
                copies, indent, new NumValue(0));

        long nextOffset = offset;
        long nextRow = row;
        Entry subEntry = null;

        long dataSize = data.bitSize();

        boolean addBlank = true;
        while ((nextOffset + bitsPerPart <= dataSize)) {
            PartCount partCount = getNextLine(data, nextOffset, (wrap ? visibleWidth : 0xffff), bigEndian);

            long subBits = partCount.numParts * bitsPerPart;

            subEntry = new EntryParamMapped(entry, subEntry, depth + 1, this, nextOffset, nextRow, subBits, 1, 0, -1, 1,
                    indent, new NumValue(partCount.numDisplayedParts));
            entry.containedRows += 1;
            nextRow += 1;
            nextOffset += subBits;
            entry.bits += subBits;

            addBlank = (subBits > partCount.numDisplayedParts * bitsPerPart);
        }

        if (addBlank) {
            subEntry = new EntryParam(entry, subEntry, depth + 1, this, nextOffset, nextRow, 0, 1, 0, 0, 1, indent,
                    new NumValue(0));
            entry.containedRows += 1;
        }

        return (entry);
    }

    public Entry getAnchorEntry(Entry entry) {
        Entry anchorEntry = entry;

        if ((entry.parent != null) && (entry.parent.unit == this)) {
            anchorEntry = entry.parent;
        }

        return (anchorEntry);
    }

    public DataString getDataText(Data data, long unitOffset, long unitRowStart, long unitRowEnd, int unitColStart,
            int unitColEnd, Entry entry, Flags flags, int visibleWidth, boolean forEditing) {
        boolean bigEndian = flags.endian.big();
        flags.literals.getLiteralsType();

        if ((unitColStart < 0) || (unitColEnd < 0)) {
            unitColStart = 0;
            unitColEnd = (int) entry.getParam().toLong();
        }

        long thisOffset = getDataOffset(data, entry, unitOffset, unitRowStart, unitColStart, flags, visibleWidth);
        long endOffset = getDataOffset(data, entry, unitOffset, unitRowEnd, unitColEnd, flags, visibleWidth);

        long lastOffset = endOffset;
        if (lastOffset > data.bitSize()) {
            lastOffset = data.bitSize();
        }

        long validParts = (lastOffset - thisOffset) / bitsPerPart;

        DataString dataString = null;
        if ((unitOffset < 0) || (thisOffset < 0) || (validParts >= 0xffff)) {
            dataString = new DataString("\u2026", 1, false);
        } else {
            dataString = new DataString("");
            dataString.setEditable(!readOnly);

            long charIndex = (charsPerPart * (thisOffset - unitOffset)) / bitsPerPart;
            for (int k = 0; k < (int) validParts; k++) {
                appendPartText(dataString, 0, forEditing, data, unitOffset, thisOffset + k * bitsPerPart,
                        bigEndian);
            }
        }

        return (dataString);
    }
}

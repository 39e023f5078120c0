package com.briremex.ge;

// UnitTickTime- a time span stored as a tick count, shown as
// [days ]hours:minutes:seconds.milliseconds
//	bits: 32 or 64 bits of number
//	offset: number or expression added to the stored value
class UnitTickTime extends Unit {

    protected long bits = 0;
    protected long timeOffset = 0;
    protected boolean negativeOffset = false;
    protected boolean filler = false;

    protected boolean macDateTime = false; // 60 ticks per second (also the default)
    protected boolean winDateTime = false; // 100-nanosecond units
    protected boolean unixDateTime = false; // seconds
    protected boolean javaDateTime = false; // milliseconds

    protected UnitExpr argExpression = null; // Expression for the time offset

    public UnitTickTime(int bits) {
        this.bits = bits;
    }

    public String getAbbrev() {
        return ("Tick");
    }

    public Object clone() {
        Object newObject = super.clone();
        return (newObject);
    }

    public void appendStructureInfo(StringBuffer buffer, RangeReferenceList unitMap, int indent, String arrayTag,
            boolean termLine) {
        int startMap = buffer.length();
        appendIndent(buffer, indent);
        buffer.append("tickTime");
        if (bits == 0) {
            buffer.append("C");
        } else if (bits == 64) {
            buffer.append("64");
        }

        boolean semicolon = false;

        boolean hasFlags = (readOnly || filler || macDateTime || winDateTime || unixDateTime || javaDateTime
                || (argExpression != null) || (numArgNumber > 0));
        if (hasFlags) {
            buffer.append("(");

            if (argExpression != null) {
                buffer.append("{");
                argExpression.appendExprInfo(buffer);
                buffer.append("}");
                semicolon = true;
            } else if (numArgNumber > 0) {
                buffer.append(Long.toString(timeOffset));
                semicolon = true;
            }

            semicolon = appendFlag(buffer, readOnly, 'r', semicolon);
            semicolon = appendFlag(buffer, filler, 'f', semicolon);

            semicolon = appendFlag(buffer, macDateTime, 'M', semicolon);
            semicolon = appendFlag(buffer, winDateTime, 'W', semicolon);
            semicolon = appendFlag(buffer, unixDateTime, 'U', semicolon);
            semicolon = appendFlag(buffer, javaDateTime, 'J', semicolon);

            buffer.append(")");
        }

        appendTags(buffer, arrayTag);

        if (termLine) {
            buffer.append(";\n");
        }

        int lengthMap = buffer.length() - startMap;
        unitMap.add(new RangeReference(startMap, lengthMap, this));
    }

    public boolean setArgFlag(char flag) {
        boolean validFlag = true;

        switch (flag) {
        // r: Read/Only
        // f: Filler
        // M: Mac ticks
        // W: Windows ticks
        // U: Unix seconds
        // J: Java milliseconds
        // -: Negate offset

        case 'r':
            readOnly = true;
            break;
        case 'f':
            filler = true;
            break;
        case 'M':
            macDateTime = true;
            break;
        case 'W':
            winDateTime = true;
            break;
        case 'U':
            unixDateTime = true;
            break;
        case 'J':
            javaDateTime = true;
            break;
        case '-':
            negativeOffset = true;
            break;
        default:
            validFlag = false;
            break;
        }

        return (validFlag);
    }

    public boolean setArgNumber(NumValue numValue) {
        boolean valid = false;

        if ((numArgNumber == 0) && (numArgString == 0) && (argExpression == null)) {
            timeOffset = numValue.toLong();
            numArgNumber += 1;
            valid = true;
        }

        return (valid);
    }

    public boolean setArgExpr(UnitExpr expr) {
        boolean valid = ((argExpression == null) && (numArgNumber == 0) && (numArgString == 0));
        if (valid) {
            argExpression = expr;
        }

        return (valid);
    }

    public long getNumBits() {
        return (bits);
    }

    public long getNumRows() {
        return (filler ? (long) 0 : (long) 1);
    }

    public DataString getDataText(Data data, long unitOffset, long unitRowStart, long unitRowEnd, int unitColStart,
            int unitColEnd, Entry entry, Flags flags, int visibleWidth, boolean forEditing) {
        boolean bigEndian = flags.endian.big();
        flags.literals.getLiteralsType();

        DataString dataString;

        if ((bits != 0) && (!data.validBits(unitOffset, bits))) {
            dataString = new DataString("\u00f8", 1, false);
        } else {
            long value = 0;

            if (bits != 0) {
                if (bits == 32) {
                    value = data.bits32At(unitOffset, bits, bigEndian);
                } else if (bits == 64) {
                    value = data.bits64At(unitOffset, bits, bigEndian);
                } else {
                    throw (new ProgramError("Invalid bits in UnitNumber"));
                }
            }

            if (argExpression != null) {
                Entry finalChild = (entry == null ? null : entry.finalChild());
                NumValue numValue = argExpression.getNumValue(finalChild, data, unitOffset, flags, false);
                value += numValue.toLong();
            } else if (negativeOffset) {
                value -= timeOffset;
            } else {
                value += timeOffset;
            }

            long time;
            boolean negative = false;
            if (value < 0) {
                value = -value;
                negative = true;
            }
            if (unixDateTime) {
                // seconds
                time = 1000 * value;
            } else if (javaDateTime) {
                // milliseconds
                time = value;
            } else {
                if (winDateTime) {
                    // 100-nanosecond units
                    time = Math.round(((double) value) / 10000);
                } else {
                    // Do macDateTime by default
                    // 60 ticks/sec
                    time = Math.round((1000 * ((double) value)) / 60);
                }
            }

            int mSec = (int) (time % 1000);
            time /= 1000;
            int sec = (int) (time % 60);
            time /= 60;
            int min = (int) (time % 60);
            time /= 60;
            int hour = (int) (time % 24);
            long days = time / 24;
            String str;

            if (negative) {
                str = "-";
            } else {
                str = "";
            }

            if (days > 0) {
                str += days + " ";
            }
            str += hour + ":";
            if (min < 10) {
                str += "0";
            }
            str += min + ":";
            if (sec < 10) {
                str += "0";
            }
            str += sec + ".";
            if (mSec < 100) {
                str += "0";
            }
            if (mSec < 10) {
                str += "0";
            }
            str += mSec;

            dataString = new DataString(str, 0, !isReadOnlyEntry(entry));
        }

        return (dataString);
    }

    public SetDataTextResults setOrTestDataText(Entry entry, boolean setData, Data data, long offset, long unitRowStart,
            long unitRowEnd, int unitColStart, int unitColEnd, String str, Flags flags, int visibleWidth,
            LongRange oldDataRange, LongRange newDataRange, Data oldData) throws CancelException {
        boolean bigEndian = flags.endian.big();
        flags.literals.getLiteralsType();

        boolean valid = true;

        boolean savedOld = false;

        boolean negative = false;
        str = str.trim();

        int k = 0;
        int len = str.length();
        while ((k < len) && (str.charAt(k) == ' ')) {
            k += 1;
        }

        if ((k < len) && (str.charAt(k) == '-')) {
            negative = true;
            k += 1;
        }

        String dayStr = null;
        String hourStr = null;
        String minStr = null;
        String secStr = null;
        String mSecStr = null;

        while (valid && (k < len)) {
            if (Character.isDigit(str.charAt(k))) {
                int numAt = k;
                while ((k < len) && Character.isDigit(str.charAt(k))) {
                    k += 1;
                }

                char term = (k < len ? str.charAt(k) : 0);
                String numStr = str.substring(numAt, k);
                if ((dayStr == null) && (hourStr == null) && (minStr == null) && (secStr == null) && (mSecStr == null)) {
                    switch (term) {
                    case 0:
                        secStr = numStr;
                        break;
                    case ' ':
                        dayStr = numStr;
                        break;
                    case ':':
                        hourStr = numStr;
                        break;
                    case '.':
                        secStr = numStr;
                        break;
                    default:
                        valid = false;
                        break;
                    }
                } else if ((hourStr == null) && (minStr == null) && (secStr == null) && (mSecStr == null)) {
                    switch (term) {
                    case 0:
                        valid = false;
                        break;
                    case ' ':
                        valid = false;
                        break;
                    case ':':
                        hourStr = numStr;
                        break;
                    case '.':
                        valid = false;
                        break;
                    default:
                        valid = false;
                        break;
                    }
                } else if ((minStr == null) && (secStr == null) && (mSecStr == null)) {
                    switch (term) {
                    case 0:
                        valid = false;
                        break;
                    case ' ':
                        valid = false;
                        break;
                    case ':':
                        minStr = numStr;
                        break;
                    case '.':
                        valid = false;
                        break;
                    default:
                        valid = false;
                        break;
                    }
                } else if ((secStr == null) && (mSecStr == null)) {
                    switch (term) {
                    case 0:
                        secStr = numStr;
                        break;
                    case ' ':
                        valid = false;
                        break;
                    case ':':
                        valid = false;
                        break;
                    case '.':
                        secStr = numStr;
                        break;
                    default:
                        valid = false;
                        break;
                    }
                } else if (mSecStr == null) {
                    switch (term) {
                    case 0:
                        mSecStr = numStr;
                        break;
                    case ' ':
                        valid = false;
                        break;
                    case ':':
                        valid = false;
                        break;
                    case '.':
                        valid = false;
                        break;
                    default:
                        valid = false;
                        break;
                    }
                } else {
                    valid = false;
                }

                k += 1;
            } else {
                valid = false;
            }
        }

        if (valid && setData) {
            long days = 0;
            long hours = 0;
            long min = 0;
            long sec = 0;
            long mSec = 0;

            if (dayStr != null) {
                try {
                    days = (long) Integer.parseInt(dayStr);
                } catch (NumberFormatException e) {
                }
            }
            if (hourStr != null) {
                try {
                    hours = (long) Integer.parseInt(hourStr);
                } catch (NumberFormatException e) {
                }
            }
            if (minStr != null) {
                try {
                    min = (long) Integer.parseInt(minStr);
                } catch (NumberFormatException e) {
                }
            }
            if (secStr != null) {
                try {
                    sec = (long) Integer.parseInt(secStr);
                } catch (NumberFormatException e) {
                }
            }
            if (mSecStr != null) {
                try {
                    mSec = (long) Integer.parseInt(mSecStr);
                } catch (NumberFormatException e) {
                }
                if (mSecStr.length() < 3) {
                    mSec *= 10;
                }
                if (mSecStr.length() < 2) {
                    mSec *= 10;
                }
            }

            long time = mSec + (1000 * (sec + 60 * (min + 60 * (hours + 24 * days))));
            if (negative) {
                time = -time;
            }

            long value;
            if (unixDateTime) {
                // seconds
                value = Math.round(((double) time) / 1000);
            } else if (javaDateTime) {
                value = time;
            } else {
                if (winDateTime) {
                    // 100-nanosecond units
                    value = 10000 * time;
                } else {
                    // Do macDateTime by default
                    // 60 ticks/sec
                    value = Math.round((60 * ((double) time)) / 1000);
                }
            }

            if (argExpression != null) {
                Entry finalChild = entry == null ? null : entry.finalChild();
                NumValue numValue = argExpression.getNumValue(finalChild, data, offset, flags, false);
                value -= numValue.toLong();
            } else if (negativeOffset) {
                value += timeOffset;
            } else {
                value -= timeOffset;
            }

            if (oldData != null) {
                oldData.replaceAllDataFrom(data, offset, bits, bigEndian);
                savedOld = true;
            }
            if (bits == 32) {
                data.setBits32At((int) value, offset, bits, bigEndian);
            } else {
                data.setBits64At(value, offset, bits, bigEndian);
            }
        }

        if (valid && (oldDataRange != null)) {
            oldDataRange.offset = offset;
            oldDataRange.length = bits;
        }
        if (valid && (newDataRange != null)) {
            newDataRange.offset = offset;
            newDataRange.length = bits;
        }

        return (new SetDataTextResults(valid, savedOld));
    }
}

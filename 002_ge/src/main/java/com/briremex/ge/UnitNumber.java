package com.briremex.ge;

class UnitNumber extends Unit
{
   // unsigned, bits and numType are set by constructor
   protected boolean unsigned;
   protected boolean noLeadingZeros = false;
   protected int bits;
   protected int numType;

   // variables set only once to true
   protected boolean numTypeSetByArg = false;

   // variables which may set or reset for specific instances
   protected boolean explicitBigEndian = true;
   protected boolean explicitEndian = false;

   protected boolean filler = false;  // filler takes no row

   protected boolean validArgExpr = false;

   protected int prefixType = 1;
   static final int DEFAULT = 0;
   static final int LEFT    = 1;
   static final int RIGHT   = 2;
   protected int justify = DEFAULT;

   protected UnitExpr argExpression = null;

   // constructor
   public UnitNumber(boolean _unsigned, int _bits, int _numType)
   {
      unsigned = _unsigned;
      bits = _bits;
      numType = _numType;
   }

   public String getAbbrev()  {return "Numb";}

   public Object clone()
   {
      Object newObject = super.clone();
      return newObject;
   }

   // format structure info for unit into buffer
   public void appendStructureInfo(StringBuffer buffer, RangeReferenceList unitMap, int indent, String arrayTag, boolean termLine)
   {
      int startMap = buffer.length();
      appendIndent(buffer, indent);
      buffer.append(unsigned ? "UInt" : "Int");
      // With a numeric argument the bit count is written inside the argument list instead of after
      // the type name.
      if (numArgNumber==0)
         buffer.append(Integer.toString(bits));
      boolean needsSemicolon = false;

      // Any non-default setting means an argument list must be written so that parsing it again
      // gives the same unit.
      boolean hasFlag = readOnly || filler || explicitEndian || noLeadingZeros || prefixType!=1
                     || justify!=DEFAULT || argExpression!=null || numArgNumber>0 || numTypeSetByArg;
      if (hasFlag) {
         buffer.append("(");
         if (argExpression!=null) {
            buffer.append("{");
            argExpression.appendExprInfo(buffer);
            buffer.append("}");
            needsSemicolon = true;
         } else if (numArgNumber>0) {
            buffer.append(Integer.toString(bits));
            needsSemicolon = true;
         }

         needsSemicolon = appendFlag(buffer, readOnly,          'r', needsSemicolon);
         needsSemicolon = appendFlag(buffer, filler,            'f', needsSemicolon);
         needsSemicolon = appendFlag(buffer, noLeadingZeros,    'z', needsSemicolon);
         if (explicitEndian) {
            needsSemicolon = appendFlag(buffer, explicitBigEndian, 'E', needsSemicolon);
            needsSemicolon = appendFlag(buffer, !explicitBigEndian, 'e', needsSemicolon);
         }
         if (justify!=DEFAULT) {
            needsSemicolon = appendFlag(buffer, justify==LEFT,  'L', needsSemicolon);
            needsSemicolon = appendFlag(buffer, justify==RIGHT, 'R', needsSemicolon);
         }
         if (numTypeSetByArg) {
            needsSemicolon = appendFlag(buffer, numType==2, 'h', needsSemicolon);
            needsSemicolon = appendFlag(buffer, numType==1, 'd', needsSemicolon);
            needsSemicolon = appendFlag(buffer, numType==3, 'b', needsSemicolon);
            needsSemicolon = appendFlag(buffer, numType==4, 'o', needsSemicolon);
         }
         needsSemicolon = appendFlag(buffer, prefixType==3,     '$', needsSemicolon);
         needsSemicolon = appendFlag(buffer, prefixType==2,     'x', needsSemicolon);
         needsSemicolon = appendFlag(buffer, prefixType==0,     's', needsSemicolon);
         buffer.append(")");
      }
      appendTags(buffer, arrayTag);
      if (termLine)
         buffer.append(";\n");
      int lengthMap = buffer.length() - startMap;
      unitMap.add(new RangeReference(startMap, lengthMap, this));
   }


   // parsing methods - fill in flags from arguments
   // return false if flag not ok
   public boolean setArgFlag(char flag)
   {
      boolean validFlag = true;
      switch (flag) {
      case 'f':
         filler = true;
         break;
      case 'z':
         noLeadingZeros = true;
         break;
      case 'e':
         explicitBigEndian = false;
         explicitEndian = true;
         break;
      case 'E':
         explicitBigEndian = true;
         explicitEndian = true;
         break;
      case 'L':
         if (justify!=DEFAULT)
            validFlag = false;
         else
            justify = LEFT;
         break;
      case 'R':
         if (justify!=DEFAULT)
            validFlag = false;
         else
            justify = RIGHT;
         break;
      case 's':
         prefixType = 0;
         break;
      case 'x':
         prefixType = 2;
         break;
      case '$':
         prefixType = 3;
         break;
      case 'h':
         // A second number-type flag is rejected, but the later type is still stored.
         if (numTypeSetByArg)
            validFlag = false;
         numType = 2;
         numTypeSetByArg = true;
         break;
      case 'd':
         if (numTypeSetByArg)
            validFlag = false;
         numType = 1;
         numTypeSetByArg = true;
         break;
      case 'b':
         if (numTypeSetByArg)
            validFlag = false;
         numType = 3;
         numTypeSetByArg = true;
         break;
      case 'o':
         if (numTypeSetByArg)
            validFlag = false;
         numType = 4;
         numTypeSetByArg = true;
         break;
      case 'r':
         readOnly = true;
         break;
      default:
         validFlag = false;
         break;
      }
      return validFlag;
   }

   // set a single number argument for a unit
   // return true if ok
  public boolean setArgNumber(int number)
   {
      boolean argOK = false;
      // A numeric bit count is accepted only once, before any expression, and only in the range 1
      // to 64; every call is counted, so a rejected count still blocks later ones.
      if (numArgNumber==0
         && argExpression == null
         && number>=1 && number<=64) {
         bits = number;
         argOK = true;
      }
      numArgNumber++;
      return argOK;
   }

   // return false if arg not ok
   public boolean setArgExpr(UnitExpr expr)
   {
      // An expression and a numeric bit count exclude each other, and only one expression is
      // allowed.
      boolean valid = argExpression==null && numArgNumber==0;
      if (valid)
         argExpression = expr;
      return valid;
   }


   ////////////////// unit functions


   public boolean isFixedSize()
   {
      // A size taken from an expression can change from one occurrence to the next, so only the
      // plain bit count is fixed.
      return argExpression==null;
   }
   public long getNumBits() {return bits;}
   /**
    * A filler unit takes no row of its own.
    */
   public long getNumRows() {return filler ? 0 : 1;}

   public NumValue getNumValue(Entry entry, Data data, long unitOffset, Flags flags, boolean doAssignment)
   {
      // get locals for speed
      boolean bigEndian = flags.endian.big();
      int literalsType = flags.literals.getLiteralsType();

      // An explicit endian flag on the unit overrides the endianness of the current flags.
      if (explicitEndian)
         bigEndian = explicitBigEndian;
      NumValue numValue = UnitNumber.getNumberValue(entry, data, unitOffset, bits, bigEndian, unsigned, numType);
      return numValue;
   }

   // return the data value for the unit
   // return null if invalid bits, else a number value
   // Same as getNumValue(), but can be called from non polymorphed Units.
   static public NumValue getNumberValue(Entry entry, Data data, long unitOffset, int bits, boolean bigEndian, boolean unsigned, int numType)
   {
      NumValue numValue = null;

      if (!data.validBits(unitOffset, bits))
         numValue = null;
      else {
         int base;

         // set base
         switch (numType) {
         // Types 5 and 2 both show in base 16.
         case 5: base = 16; break;
         case 2: base = 16; break;
         case 1: base = 10; break;
         case 3: base = 2;  break;
         case 4: base = 8;  break;
         default:
            throw new ProgramError("Invalid numType in UnitNumber");
         }

         // check type of number
         if (bits <= 32) {
            int intValue = data.bits32At(unitOffset, bits, bigEndian);

            // make intValue positive (i.e. right zero pad), if unsigned
            if (unsigned && bits < 32) {
               int mask = 0xFFFFFFFF >>> (32 - bits);
               intValue = (intValue & mask);
            }

            numValue = new NumValue(intValue, unsigned, base);
         } else if (bits <= 64) {
            long longValue = data.bits64At(unitOffset, bits, bigEndian);

            // make longValue positive (i.e. right zero pad), if unsigned
            if (unsigned && bits < 64) {
               // The same masking for 33 to 64 bits; for 40 bits the mask is 0xFFFFFFFFFF.
               long mask = 0xFFFFFFFFFFFFFFFFL >>> (64 - bits);
               longValue = (longValue & mask);
            }

            numValue = new NumValue(longValue, unsigned, base);
         } else
            throw new ProgramError("Invalid bits in UnitNumber");
      }
      return numValue;
   }

   // return the file offset for the unit char at unitRow, unitCol
   public long getDataOffset(Data data, Entry entry, long offset, long unitRow, int unitCol, Flags flags, int visibleWidth)
   {
      long dataOffset = offset;
      DataString dataString = getDataText(data, offset, 0, 0, 0, 0,
         entry, flags, visibleWidth, false);

      // A column past the end of the shown text maps to the offset just past this unit's bits.
      if (unitCol >= dataString.getString().length())
         dataOffset += entry.bits; // beyond end of line => skip to next line
      return dataOffset;
   }


   // return the data text for the unit.
   public DataString getDataText(Data data, long unitOffset, long unitRowStart, long unitRowEnd, int unitColStart, int unitColEnd, Entry entry, Flags flags, int visibleWidth, boolean forEditing)
   {
      // get locals for speed
      boolean bigEndian = flags.endian.big();
      int literalsType = flags.literals.getLiteralsType();

      DataString dataString;

      // When the unit's bits run past the end of the data, a placeholder char is shown instead of
      // a value.
      if (!data.validBits(unitOffset, bits))
         // display ghosted null char
         dataString = new DataString("ø", 1, false);
      else {
         if (explicitEndian)
            bigEndian = explicitBigEndian;
         NumValue numValue = getNumValue(entry, data, unitOffset, flags, false);
         String str;
         int prefix;
         // Text for editing always uses prefix type 1, whatever prefix the unit shows otherwise.
         if (forEditing)
            prefix = 1;
         else
            prefix = prefixType;

         // calc min width
         int minWidth = 0;
         boolean useMinWidth = true;
         boolean leftJustify;

         // calc leftJustify
         leftJustify = (justify==LEFT || (justify==DEFAULT && leftJustNumbers));

         // if forEditing and not dec or not zero filled, must use pad width
         if (forEditing && numValue.base!=10 && !noLeadingZeros)
            useMinWidth = false;
         else if (!forEditing)
            useMinWidth = leftJustify;

         if (!useMinWidth)
            // we have to use fixed width if not left justified
            minWidth = NumValue.maxIntWidth(numType, bits, unsigned, prefix);

         // get the string value
         str = numValue.toString(
            prefix, numType,
            minWidth, noLeadingZeros);

         dataString = new DataString(str, 0, !isReadOnlyEntry(entry));
      }
      return dataString;
   }

   // Test whether str is a valid number for this unit and, if setData is true,
   // store it in data, saving the old bits into oldData when given.
   // Returns whether the number is valid and whether old data was saved.
   public Unit.SetDataTextResults setOrTestDataText(Entry entry, boolean setData, Data data, long offset, long unitRowStart, long unitRowEnd, int unitColStart, int unitColEnd, String str, Flags flags, int visibleWidth, LongRange oldDataRange, LongRange newDataRange, Data oldData) throws CancelException
   {
      // get locals for speed
      boolean bigEndian = flags.endian.big();
      int literalsType = flags.literals.getLiteralsType();

      boolean valid = true;
      boolean savedOld = false;

      if (explicitEndian)
         bigEndian = explicitBigEndian;

      // set base
      int base;
      switch (numType) {
      case 2: base = 16; break;
      case 1: base = 10; break;
      case 3: base = 2;  break;
      case 4: base = 8;  break;
      default:
         throw new ProgramError("Invalid numType in UnitNumber");
      }

      try {
         if (bits <= 32) {
            NumValue numValue = new NumValue(str, unsigned, 1, base);
            // The range allows both signed and unsigned values for a width; 8 bits accepts -128
            // through 255.
            if (bits==8 && (numValue.i32<-128 || numValue.i32>255))
               valid = false;
            else if (bits==16 && (numValue.i32<-32768 || numValue.i32>65535))
               valid = false;
            else if (bits==24 && (numValue.i32<-8388608 || numValue.i32>16777215))
               valid = false;
            else if (bits<32) {
               // For other widths under 32 the range runs from -2^(bits-1) to 2^bits - 1; for 12
               // bits that is -2048 to 4095.
               int minValue = -(int)Math.pow(2.0, bits-1);
               int maxValue = -1 - 2*minValue;
               valid =  (numValue.i32>=minValue && numValue.i32<=maxValue);
            }
            if (valid && setData) {
               // The old bits are copied before they are overwritten so the change can be undone.
               if (oldData!=null) {
                  oldData.replaceAllDataFrom(data, offset, bits, bigEndian);
                  savedOld = true;
               }
               data.setBits32At(numValue.i32, offset, bits, bigEndian);
            }
         } else {
            NumValue numValue = new NumValue(str, unsigned, 2, base);
            if (bits<64) {
               // The same signed-or-unsigned range for widths from 33 to 63 bits; a full 64-bit
               // value is not range checked here.
               long minValue = -(long)Math.pow(2.0, bits-1);
               long maxValue = -1 - 2*minValue;
               valid =  (numValue.i64>=minValue && numValue.i64<=maxValue);
            }
            if (valid && setData) {
               // The old bits are saved here too, as in the narrower branch.
               if (oldData!=null) {
                  oldData.replaceAllDataFrom(data, offset, bits, bigEndian);
                  savedOld = true;
               }
               data.setBits64At(numValue.i64, offset, bits, bigEndian);
            }
         }
      } catch (NumberFormatException e) {
         valid = false;
      }
      // The ranges are filled only for valid input and always cover exactly this unit's bits.
      if (valid && oldDataRange!=null) {
         oldDataRange.offset = offset;
         oldDataRange.length = bits;
      }
      if (valid && newDataRange!=null) {
         newDataRange.offset = offset;
         newDataRange.length = bits;
      }

      SetDataTextResults results = new SetDataTextResults(valid, savedOld);
      return results;
   }
} // end class UnitNumber

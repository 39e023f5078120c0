package com.briremex.ge;

/**
 * UnitConst The constant unit type.
 * Holds a named or unnamed numeric constant value.
*/

class UnitConst extends UnitExpr
{
protected boolean inStatement=false; // true IFF this is being defined in a statement "const"
protected NumValue numValue = null;
public void setInStatement(boolean b) {this.inStatement = b;}
public UnitConst(boolean inStatement) {this.inStatement = inStatement;}
public UnitConst(String n, int val)
  {
  this.setSymbolName(n);
  this.numValue = new NumValue(val);
  this.inStatement = true;
  }
public String getAbbrev() {return "Cons";}
public Object clone() { Object newObject = super.clone();  // for clearing; not currently needed
  return newObject; }

public void appendStructureInfo(StringBuffer s, RangeReferenceList m, int indent, 
  String tabs, boolean needNewline)
  {
  int startMap = s.length();
  this.appendIndent(s,indent);
  s.append("const ");
  String numValueText = numValue.toString(0,numValue.getNumType()).trim();
  if (numValue.kind==2)
    numValueText = numValueText + "L";
  if (symbolName!=null)
    s.append(symbolName+" = "+numValueText);
  else
    s.append(numValueText);
  if (needNewline)
    s.append(";\n");
  int mapLength = s.length() - startMap;
  m.add( new RangeReference(startMap,mapLength,this));
  }
public void appendExprInfo(StringBuffer s) // used for "{constName}" in other units
  {
  String numValueText = numValue.toString(0,numValue.getNumType()).trim();
  if (symbolName!=null)
    s.append(symbolName);
  else
    {
    if (numValue.kind==2)
      numValueText = numValueText + "L";
    s.append(numValueText);
    }
  }

// returns the constant value, converted for the current literals setting and endianness
public NumValue getNumValue(Entry entry, Data data, long offset, Flags flags, boolean ignoreLeadingZeros) {
  boolean bigEndian = flags.endian.big();
  int literalChar = flags.literals.getLiteralsType();
  return getNumValue(literalChar,bigEndian);
  }
public NumValue getNumValue(int literalChar,boolean bigEndian) {
  NumValue.convertLiteral(literalChar,bigEndian,this.numValue);
  return this.numValue;
  }
// returns the stored value without any literal conversion
public NumValue getNumValue() {
  return this.numValue;
  }

public boolean setArgNumber(NumValue argNumber)
  {
  boolean valid=false;
  if (argNumber.valid() && (numArgNumber==0 && numArgString==0))
    {
    this.numValue = argNumber;
    numArgNumber++;
    valid=true;
    }
  return valid;
  }
public long getNumRows() { return 0; }
}// UnitConst

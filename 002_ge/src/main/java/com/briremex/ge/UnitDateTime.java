package com.briremex.ge;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

class UnitDateTime extends Unit {

protected  long bits=0;
protected long timeOffset=0;
protected boolean negativeOffset=false, abbrevFormat=false, filler=false, fractional=false,
  macDateTime=false, winDateTime=false, unixDateTime=false, javaDateTime=false; // epoch/format selection; Mac epoch when none of win/unix/java is set
protected UnitExpr argExpression=null; // if present, this overrides the timeOffset

public UnitDateTime(int bits)  {
  this.bits=bits;
  }
public String getAbbrev() {return "Date";}
public Object clone()
  { Object newObject = super.clone();  // for clearing; not currently needed
    return newObject;
  }

public void appendStructureInfo(StringBuffer s, RangeReferenceList m, int indent,
  String tabs, boolean needNewline)
  {
  int startMap = s.length();
  this.appendIndent(s,indent);
  s.append("dateTime");
  if (bits==0) s.append("C");
  else if (bits==64) s.append("64");

   // only print the parens if we have bits/flags for them
  boolean prevParam = false;
  if ( (readOnly || filler || fractional || abbrevFormat || macDateTime || winDateTime || unixDateTime || javaDateTime
      || argExpression!=null || numArgNumber>0) )
    {
    s.append("(");
    if (argExpression!=null)
      {
      s.append("{"); this.argExpression.appendExprInfo(s); s.append("}");
      prevParam=true;
      }
    else if (numArgNumber>0)
      { s.append(Long.toString(timeOffset)); prevParam=true; }
    prevParam = appendFlag(s,negativeOffset,'-',prevParam);
    prevParam = appendFlag(s,readOnly,'r',prevParam);
    prevParam = appendFlag(s,filler,'f',prevParam);
    prevParam = appendFlag(s,fractional,'F',prevParam);
    prevParam = appendFlag(s,abbrevFormat,'a',prevParam);
    prevParam = appendFlag(s,macDateTime,'M',prevParam);
    prevParam = appendFlag(s,winDateTime,'W',prevParam);
    prevParam = appendFlag(s,unixDateTime,'U',prevParam);
    prevParam = appendFlag(s,javaDateTime,'J',prevParam);
    s.append(")");
    }

  appendTags(s,tabs);
  if (needNewline)
    s.append(";\n");
  int mapLength = s.length() - startMap;
  m.add( new RangeReference(startMap,mapLength,this));
  }
public boolean setArgFlag(char c)
  {
  boolean validFlag=true;
  switch (c)
    {
    case '-': negativeOffset=true; break;
    case 'a': abbrevFormat=true; break;
    case 'f': filler=true; break;
    case 'F': if (winDateTime || unixDateTime || javaDateTime)
                validFlag = false;
              else fractional=true;
              break;
    case 'M': macDateTime=true; break;
    case 'W': if (fractional) validFlag = false; else winDateTime=true; break;
    case 'U': if (fractional) validFlag = false; else unixDateTime=true; break;
    case 'J': if (fractional) validFlag = false; else javaDateTime=true; break;
    case 'r': readOnly = true; break;
    default: validFlag=false; break;
    }
  return validFlag;
  }
public boolean setArgNumber(NumValue argNumber)
  {
  boolean valid=false;
  if (argNumber.valid() && (numArgNumber==0 && numArgString==0 && argExpression==null))
    {
    timeOffset = argNumber.toLong();
    numArgNumber++;
    valid=true;
    }
  return valid;
  }
public boolean setArgExpr(UnitExpr a)
  {
  boolean valid = (argExpression==null && (numArgNumber==0 && numArgString==0));
  if (valid) this.argExpression = a;
  return valid;
  }

public long getNumBits() { return bits; }
public long getNumRows() { return (filler) ? 0 : 1; }

public DataString getDataText(
  Data curData, long curOffset, long oAbsRowStart, long oAbsRowLast, int oColStart, int oColEnd,
  Entry editEntry,  Flags flags, int extraIgnoredField, boolean getEditText)
  {
  boolean bigEndian = flags.endian.big();
  int literalChar = flags.literals.getLiteralsType();
  DataString result;
  if ( bits!=0 && !curData.validBits(curOffset,bits))
    {
    result = new DataString("\u00f8",1,false);
    }
  else
    {
    long dataValue = 0;
    if (bits!=0)
      {
	    if (bits==32) dataValue = (curData.bits32At(curOffset,bits,bigEndian)) & 0xFFFFFFFFL;
	    else if (bits==64) dataValue = (curData.bits64At(curOffset,bits,bigEndian));
	    else throw new ProgramError("Invalid bits in UnitNumber");
	    }
    if (argExpression!=null)
      {
	    Entry lastEntryOfList = (editEntry==null) ? null : editEntry.finalChild();
	    NumValue val = this.argExpression.getNumValue(lastEntryOfList,curData, curOffset, flags,false);
	    dataValue = dataValue + val.toLong();
      }
    else if (negativeOffset)
      dataValue=dataValue-timeOffset;
    else
      dataValue=dataValue+timeOffset;
    Date thisDate;
    Calendar gregCalendar = Calendar.getInstance();
    if (unixDateTime)
      {
      gregCalendar.clear();
      gregCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
      gregCalendar.set(1970,0,1,0,0);   // init the calendar to 12AM Jan 1, 1970
      Date unixEpoch = gregCalendar.getTime(); // time in msec since Java Epoch
      // dataValue is the seconds since the unix epoch
      thisDate = new Date(unixEpoch.getTime() + 1000*dataValue);
      }
    else if (javaDateTime)
      {
      gregCalendar.clear();
      gregCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
      gregCalendar.set(1970,0,1,0,0);   // init the calendar to 12AM Jan 1, 1970
      Date unixEpoch = gregCalendar.getTime(); // time in msec since Java Epoch
      // dataValue is the msec since the java epoch
      thisDate = new Date(unixEpoch.getTime() + dataValue);
      }
    else if (winDateTime)
      {
      gregCalendar.clear();
      gregCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
      gregCalendar.set(1601,0,1,0,0);   // init the calendar to 12AM Jan 1, 1601
      Date unixEpoch = gregCalendar.getTime(); // time in msec since Java Epoch
      // dataValue is in units of 100 nano-secs since the windows epoch
      thisDate = new Date(unixEpoch.getTime() + (dataValue/10000));
      }
    else
      {
      gregCalendar.clear(); // mac dates are taken in the local timezone
      gregCalendar.set(1904,0,1,0,0);   // init the calendar to 12AM Jan 1, 1904
      Date macEpochDate = gregCalendar.getTime(); // time in msec since Java Epoch
      if (fractional)
        {
        // upper bits are seconds, low 16 bits are the fraction of a second (fff / 0x10000)
        long fff = dataValue & 0xFFFFL;
        long s = dataValue >>> 16;
        thisDate = new Date(macEpochDate.getTime() + s*1000 + 1000*fff/0x10000);
        }
      else
        thisDate = new Date(macEpochDate.getTime() + dataValue*1000);
      }
    SimpleDateFormat formatter = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance();
    String dateString;
    if (javaDateTime || winDateTime || fractional) {
      if (getEditText)
        formatter.applyPattern("d-MMM-yyyy HH:mm:ss.SSS");
      else if (abbrevFormat)
        formatter.applyPattern("EE d-MMM-yyyy HH:mm:ss.SSS");
      else
        formatter.applyPattern("d-MMM-yy HH:mm:ss.SSS");
      }
    else if (getEditText)
      formatter.applyPattern("d-MMM-yyyy HH:mm:ss");
    else if (abbrevFormat)
      formatter.applyPattern("EE d-MMM-yyyy HH:mm:ss");
    else
      formatter.applyPattern("d-MMM-yy HH:mm:ss");
    dateString = formatter.format(thisDate);
    result = new DataString(dateString,0,!this.isReadOnlyEntry(editEntry));
    }
  return result;
  }


public Unit.SetDataTextResults setOrTestDataText(Entry editEntry, boolean doAssignment,
  Data curData, long curOffset, long oAbsRowStart, long oAbsRowLast, int oColStart, int oColEnd,
  String newText, Flags flags, int undoMax, LongRange oldDataRange, LongRange newDataRange,
  Data saveDataSoUndoCanRestoreMultiples)
throws CancelException
  {
  boolean bigEndian = flags.endian.big();
  int literalChar = flags.literals.getLiteralsType();
  boolean valid=true, savedOldData=false;
  // parse the entry; use the milliseconds format if there is a period
  DateFormat formatter = DateFormat.getDateTimeInstance();
  int dP = newText.lastIndexOf('.');
  if (dP<0)
    ((SimpleDateFormat) formatter).applyPattern("d-MMM-yyyy HH:mm:ss");
  else
    {
    int y = newText.length() - dP - 1;
    ((SimpleDateFormat) formatter).applyPattern("d-MMM-yyyy HH:mm:ss.SSS");
    switch (y)
      {
      case 0: newText += "000"; break;
      case 1: newText += "00"; break;
      case 2: newText += "0"; break;
      case 3: break;
      default: newText = newText.substring(0,dP+4); break;
      }
    }
  formatter.setLenient(true);
  Date enteredDate=null;
  try { enteredDate = formatter.parse(newText); }
  catch (ParseException e) { valid=false;  }
  if (valid && doAssignment)
    {
    // construct a (java) gregorian calendar to figure out the start date, and its diff
    long newValue=0;
    Calendar gregCalendar = Calendar.getInstance();
    if (unixDateTime)
      {
      gregCalendar.clear();
      gregCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
      gregCalendar.set(1970,0,1,0,0);   // init the calendar to 12AM Jan 1, 1970
      Date unixEpochDate = gregCalendar.getTime(); // time in msec since Java Epoch
      newValue = Math.round( (enteredDate.getTime() - unixEpochDate.getTime())/1000.0); // msecs->secs
      }
    else if (javaDateTime)
      {
      gregCalendar.clear();
      gregCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
      gregCalendar.set(1970,0,1,0,0);   // init the calendar to 12AM Jan 1, 1970
      Date unixEpochDate = gregCalendar.getTime(); // time in msec since Java Epoch
      newValue = enteredDate.getTime() - unixEpochDate.getTime(); // msecs
      }
    else if (winDateTime)
      {
      gregCalendar.clear();
      gregCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
      gregCalendar.set(1601,0,1,0,0);   // init the calendar to 12AM Jan 1, 1601
      Date unixEpochDate = gregCalendar.getTime(); // time in msec since Java Epoch
      newValue = (enteredDate.getTime() - unixEpochDate.getTime())*10000; // msecs -> 100 nano-secs
      }
    else
      {
      gregCalendar.clear(); // mac dates are taken in the local timezone
      gregCalendar.set(1904,0,1,0,0);   // init the calendar to 12AM Jan 1, 1904
      Date macEpochDate = gregCalendar.getTime(); // time in msec since Java Epoch
      if (fractional)
        {
        // upper bits are seconds, low 16 bits are the rounded fraction of a second
        long s = (enteredDate.getTime() - macEpochDate.getTime())/1000;
        long fff = (enteredDate.getTime() - macEpochDate.getTime())%1000;
        newValue = (s << 16) + ((65536L*fff + 500)/1000);
        }
      else
        newValue = Math.round((enteredDate.getTime() - macEpochDate.getTime())/1000.0); // msecs->secs
      }
    if (this.argExpression!=null)
      {
      Entry lastEntryOfList = (editEntry==null) ? null : editEntry.finalChild();
      NumValue val = this.argExpression.getNumValue(lastEntryOfList,curData, curOffset, flags,false);
      newValue = newValue - val.toLong();
      }
    else if (this.negativeOffset)
      newValue=newValue+timeOffset;
    else
      newValue=newValue-timeOffset;

    if (saveDataSoUndoCanRestoreMultiples!=null)
      {
      saveDataSoUndoCanRestoreMultiples.replaceAllDataFrom(curData,curOffset,bits,bigEndian);
      savedOldData=true;
      }
    if (bits==32) curData.setBits32At((int)newValue,curOffset,bits,bigEndian);
    else curData.setBits64At(newValue,curOffset,bits,bigEndian);
    }
  if (valid && oldDataRange!=null)
    { oldDataRange.offset = curOffset; oldDataRange.length = bits; }
  if (valid && newDataRange!=null)
    { newDataRange.offset = curOffset; newDataRange.length = bits; }
  return new Unit.SetDataTextResults(valid,savedOldData);
  }
}// class UnitDateTime

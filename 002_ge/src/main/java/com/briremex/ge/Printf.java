/*
 * Builds C printf-style text one argument at a time. The format is scanned left to right: literal
 * characters are copied into a shared output buffer, and each nextArg call formats its argument
 * into the next conversion specification found. toNextConversion is the only parser; it advances
 * nextFormatChar, writes literal text, "%%" and unrecognised specifications straight to output,
 * and returns each recognised specification as a Conversion. A '*' width or precision makes the
 * int and long overloads park that Conversion in pendingConversion until enough integer arguments
 * arrive. Arguments must come in format order; getOutput then runs finishOutput to copy the
 * remaining text and flag specifications left without an argument.
 */
package com.briremex.ge;

import java.text.NumberFormat;
import java.util.Locale;

public class Printf {

   private String 		format;
   /**
    * Index of the next unread format character; only toNextConversion moves it forward, and clear
    * puts it back to 0.
    */
   private int 			nextFormatChar;
   private StringBuffer output;

   /**
    * One parsed '%' specification, filled in by toNextConversion and read by the output methods,
    * which may also clamp its width and precision in place.
    */
   private class Conversion {
      boolean leftJustified = false; // '-'
      boolean leadingPlus   = false; // '+'
      boolean leadingSpace  = false; // ' '
      boolean alternateForm = false; // '#'
      boolean padWithZeros  = false; // '0'
      /**
       * NOT_SPECIFIED marks an absent width or precision; PENDING_PARAMETER marks one written as
       * '*', to be replaced by the next integer argument.
       */
      static final int NOT_SPECIFIED   = -1; //width, precision
      static final int PENDING_PARAMETER = -2; //width, precision
      int width             = NOT_SPECIFIED;
      int precision         = NOT_SPECIFIED;
      static final int SHORT_INT = 1; // 'h'
      static final int LONG_INT = 2; // 'l'
      static final int LONG_DOUBLE = 3; // 'L'
      int   dataLength        = NOT_SPECIFIED;
      /**
       * UNKNOWN remains when no recognised type character ends the specification; such a
       * specification is copied to output as written and never returned.
       */
      static final int UNKNOWN        = 0; //type
      static final int SIGNED_DECIMAL = 1; // 'd' or 'i'
      static final int UNSIGNED_DECIMAL = 2; // 'u'
      static final int UNSIGNED_OCTAL  = 3; // 'o'
      static final int UNSIGNED_HEX = 4; // 'x'
      static final int FLOAT_DECIMAL   = 6; // 'f'
      static final int FLOAT_SCIENTIFIC  = 7; // 'e'
      static final int FLOAT_BOTH      = 8; // 'g'
      static final int CHAR  = 9; // 'c'
      static final int C_STRING        = 10; // 's'
      static final int PASCAL_STRING        = 11; // 'P'
      static final int PERCENT        = 12; // '%'
      int type                = UNKNOWN;
      /**
       * Set by 'X', 'E' and 'G'; it selects capital hex digits and "0X", or a capital exponent
       * letter.
       */
      boolean upperCase = false;
   }

   /**
    * Conversion whose '*' width or precision still waits for an integer argument; while set, the
    * next argument fills that value instead of starting a new specification.
    */
   private Conversion pendingConversion = null;
   /**
    * Set only by finishOutput, when a specification had no argument; clear does not reset it.
    */
   private boolean missingConversion = false;

   public Printf(String format) {
      this.format = format;
      output = new StringBuffer(2*format.length());
      clear();
   }

   /**
    * Restarts formatting of the same format from its start; pendingConversion and
    * missingConversion keep their values.
    */
   public void clear() {
      nextFormatChar = 0;
      output.setLength(0);
   }

   /**
    * finishOutput moves nextFormatChar to the end, so later nextArg calls find no specification
    * and write nothing.
    */
   public String getOutput() {
      finishOutput();
      return output.toString();
   }

   /**
    * Example: with format "%*.*d", nextArg(6), nextArg(3), nextArg(42) park the conversion, fill
    * width 6, then precision 3, and only the third call writes, giving "   042".
    */
   public void nextArg(int arg) {
      Conversion conv = null;
      boolean valid = true;
      if (pendingConversion != null) {
         // Must be taken before the slot is filled below, because afterwards the fields no longer
         // show that this argument was a '*' value.
         boolean star = pendingConversion.width == Conversion.PENDING_PARAMETER ||
                        pendingConversion.precision == Conversion.PENDING_PARAMETER;
         // Width is filled before precision, matching the left-to-right order of the '*'
         // characters.
         if (pendingConversion.width == Conversion.PENDING_PARAMETER) {
            // A negative '*' value drops the parked conversion and writes '?' in its place.
            if (arg < 0) valid = false;
            else pendingConversion.width = arg;
         }
         else if (pendingConversion.precision == Conversion.PENDING_PARAMETER) {
            if (arg < 0) valid = false;
            else pendingConversion.precision = arg;
         }
         // This call gave a '*' parameter: keep the conversion pending for the other '*' or the
         // value and print nothing yet.
         if (!valid) pendingConversion = null;
         else if (star) {
         }
         else {
            conv = pendingConversion;
            pendingConversion = null;
         }
      }
      else {
         conv = toNextConversion();
         // A fresh specification containing '*' is parked and the same argument is fed back
         // through the pending branch as its first '*' value.
         if (conv != null && (conv.width == Conversion.PENDING_PARAMETER ||
                              conv.precision == Conversion.PENDING_PARAMETER)) {
            pendingConversion = conv;
            nextArg(arg);
            return;
         }
      }
      if (conv != null) {
         switch (conv.type) {
         case Conversion.CHAR: {
            char[] c = new char[1];
            // The cast keeps only the low 16 bits of the int as the character.
            c[0] = (char) arg;
            valid = outputString(new String(c),conv);
         } break;
         case Conversion.SIGNED_DECIMAL:
         case Conversion.UNSIGNED_DECIMAL:
         case Conversion.UNSIGNED_OCTAL:
         case Conversion.UNSIGNED_HEX:
            valid = outputLong(arg,conv); break;
         case Conversion.FLOAT_DECIMAL:
         case Conversion.FLOAT_SCIENTIFIC:
         case Conversion.FLOAT_BOTH:
            // The int widens exactly to double, so "%.2f" of 3 prints "3.00".
            valid = outputDouble(arg,conv); break;
         case Conversion.C_STRING:
         case Conversion.PASCAL_STRING:
            valid = outputString(Integer.toString(arg),conv);break;
         default:
            valid = false;
         }
      }
      // A rejected argument leaves a single '?'; when no specification remains, conv is null and
      // nothing is written.
      if (!valid) output.append('?');
   }

   /**
    * Same flow as the int overload; '*' values are narrowed to int before they are stored.
    */
   public void nextArg(long arg) {
      Conversion conv = null;
      boolean valid = true;
      if (pendingConversion != null) {
         boolean star = pendingConversion.width == Conversion.PENDING_PARAMETER ||
                        pendingConversion.precision == Conversion.PENDING_PARAMETER;
         if (pendingConversion.width == Conversion.PENDING_PARAMETER) {
            if (arg < 0) valid = false;
            else pendingConversion.width = (int) arg;
         }
         else if (pendingConversion.precision == Conversion.PENDING_PARAMETER) {
            if (arg < 0) valid = false;
            else pendingConversion.precision = (int) arg;
         }
         if (!valid) pendingConversion = null;
         else if (star) {
         }
         else {
            conv = pendingConversion;
            pendingConversion = null;
         }
      }
      else {
         conv = toNextConversion();
         if (conv != null && (conv.width == Conversion.PENDING_PARAMETER ||
                              conv.precision == Conversion.PENDING_PARAMETER)) {
            pendingConversion = conv;
            nextArg(arg);
            return;
         }
      }
      if (conv != null) {
         switch (conv.type) {
         case Conversion.CHAR: {
            char[] c = new char[1];
            c[0] = (char) arg;
            valid = outputString(new String(c),conv);
         } break;
         case Conversion.SIGNED_DECIMAL:
         case Conversion.UNSIGNED_DECIMAL:
         case Conversion.UNSIGNED_OCTAL:
         case Conversion.UNSIGNED_HEX:
            valid = outputLong(arg,conv); break;
         case Conversion.FLOAT_DECIMAL:
         case Conversion.FLOAT_SCIENTIFIC:
         case Conversion.FLOAT_BOTH:
            valid = outputDouble(arg,conv); break;
         case Conversion.C_STRING:
         case Conversion.PASCAL_STRING:
            valid = outputString(Long.toString(arg),conv);break;
         default:
            valid = false;
         }
      }
      if (!valid) output.append('?');
   }

   public void nextArg(NumValue arg) {
      // Dispatches on kind: 1 as int, 2 as long, 3 as double, 4 to 9 as text; any other kind
      // matches no case, so no specification is consumed and nothing is written.
      switch (arg.kind) {
      case 1: nextArg(arg.toInteger()); break;
      case 2: nextArg(arg.toLong()); break;
      case 3: nextArg(arg.toDouble()); break;
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9: nextArg(arg.toString()); break;
      }
   }

   /**
    * A float cannot fill a '*': if a conversion is parked, '?' is written and the conversion stays
    * parked for a later integer. A '*' first met here is not parked, so its width and precision
    * stay PENDING_PARAMETER, add no padding, and a floating conversion falls back to 6 digits.
    */
   public void nextArg(float arg) {
      Conversion conv = null;
      boolean valid = true;
      if (pendingConversion != null) {
           if (pendingConversion.width == Conversion.PENDING_PARAMETER ||
                  pendingConversion.precision == Conversion.PENDING_PARAMETER) {
            valid = false;
         }
         else {
            conv = pendingConversion;
            pendingConversion = null;
         }
      }
      else {
         conv = toNextConversion();
      }
      if (conv != null) {
         switch (conv.type) {
         case Conversion.CHAR:
            valid = false; break;
         case Conversion.SIGNED_DECIMAL:
         case Conversion.UNSIGNED_DECIMAL:
         case Conversion.UNSIGNED_OCTAL:
         case Conversion.UNSIGNED_HEX:
            // Math.round on a float returns an int with halves rounded upward: 2.5f prints as 3
            // and -2.5f as -2.
            valid = outputLong(Math.round(arg),conv); break;
         case Conversion.FLOAT_DECIMAL:
         case Conversion.FLOAT_SCIENTIFIC:
         case Conversion.FLOAT_BOTH:
            valid = outputDouble(arg,conv); break;
         case Conversion.C_STRING:
         case Conversion.PASCAL_STRING:
            // Float.toString gives the shortest decimal that identifies the float, so 0.1f prints
            // as "0.1", not the digits of its widened double.
            valid = outputString(Float.toString(arg),conv);break;
         default:
            valid = false;
         }
      }
      if (!valid) output.append('?');
   }

   public void nextArg(double arg) {
      Conversion conv = null;
      boolean valid = true;
      if (pendingConversion != null) {
         if (pendingConversion.width == Conversion.PENDING_PARAMETER ||
                  pendingConversion.precision == Conversion.PENDING_PARAMETER) {
            valid = false;
         }
         else {
            conv = pendingConversion;
            pendingConversion = null;
         }
      }
      else {
         conv = toNextConversion();
      }
      if (conv != null) {
         switch (conv.type) {
         case Conversion.CHAR:
            valid = false; break;
         case Conversion.SIGNED_DECIMAL:
         case Conversion.UNSIGNED_DECIMAL:
         case Conversion.UNSIGNED_OCTAL:
         case Conversion.UNSIGNED_HEX:
            // Math.round on a double yields a long; values beyond the long range clamp to
            // Long.MIN_VALUE or Long.MAX_VALUE.
            valid = outputLong(Math.round(arg),conv); break;
         case Conversion.FLOAT_DECIMAL:
         case Conversion.FLOAT_SCIENTIFIC:
         case Conversion.FLOAT_BOTH:
            valid = outputDouble(arg,conv); break;
         case Conversion.C_STRING:
         case Conversion.PASCAL_STRING:
            valid = outputString(Double.toString(arg),conv);break;
         default:
            valid = false;
         }
      }
      if (!valid) output.append('?');
   }

   /**
    * A char fits every conversion: as text for 'c', 's' and 'P', and as its numeric code for
    * integer and floating ones, so "%d" of 'A' prints 65.
    */
   public void nextArg(char arg) {
      Conversion conv = null;
      boolean valid = true;
      if (pendingConversion != null) {
         if (pendingConversion.width == Conversion.PENDING_PARAMETER ||
                  pendingConversion.precision == Conversion.PENDING_PARAMETER) {
            valid = false;
         }
         else {
            conv = pendingConversion;
            pendingConversion = null;
         }
      }
      else {
         conv = toNextConversion();
      }
      if (conv != null) {
         switch (conv.type) {
         case Conversion.CHAR:
         case Conversion.C_STRING:
         case Conversion.PASCAL_STRING:
            valid = outputString(new String(new char[] { arg }),conv); break;
         case Conversion.SIGNED_DECIMAL:
         case Conversion.UNSIGNED_DECIMAL:
         case Conversion.UNSIGNED_OCTAL:
         case Conversion.UNSIGNED_HEX:
            valid = outputLong(arg,conv); break;
         case Conversion.FLOAT_DECIMAL:
         case Conversion.FLOAT_SCIENTIFIC:
         case Conversion.FLOAT_BOTH:
            valid = outputDouble(arg,conv); break;
         default:
            valid = false;
         }
      }
      if (!valid) output.append('?');
   }

   /**
    * Text is accepted only by 'c', which takes its first character, and by 's' and 'P', which
    * print it whole; numeric conversions, and an empty string for 'c', write '?'.
    */
   public void nextArg(String arg) {
      Conversion conv = null;
      boolean valid = true;
      if (pendingConversion != null) {
         if (pendingConversion.width == Conversion.PENDING_PARAMETER ||
                  pendingConversion.precision == Conversion.PENDING_PARAMETER) {
            valid = false;
         }
         else {
            conv = pendingConversion;
            pendingConversion = null;
         }
      }
      else {
         conv = toNextConversion();
      }
      if (conv != null) {
         switch (conv.type) {
         case Conversion.SIGNED_DECIMAL:
         case Conversion.UNSIGNED_DECIMAL:
         case Conversion.UNSIGNED_OCTAL:
         case Conversion.UNSIGNED_HEX:
         case Conversion.FLOAT_DECIMAL:
         case Conversion.FLOAT_SCIENTIFIC:
         case Conversion.FLOAT_BOTH:
            valid = false; break;
         case Conversion.CHAR:
            if (arg.length() == 0)
               valid = false;
            else
               valid = outputString(new String(new char[] { arg.charAt(0) }),conv);
            break;
         case Conversion.C_STRING:
         case Conversion.PASCAL_STRING:valid = outputString(arg,conv);break;
         default:
            valid = false;
         }
      }
      if (!valid) output.append('?');
   }

   /**
    * Prefixes enough copies of c to make str width long; a str already at least width long comes
    * back unchanged. Example: padLeft("42",'0',5) gives "00042".
    */
   public static String padLeft(String str, char c, int width) {
      int strLen = str.length();
      StringBuffer buffer = new StringBuffer();
      // setLength creates the fill slots that the loop overwrites with c; max keeps the length
      // from going negative.
      buffer.setLength(Math.max(0,width-strLen));
      for (int k=0; k<width-strLen; k++) buffer.setCharAt(k,c);
      buffer.append(str);
      return buffer.toString();
   }

   /**
    * Mirror of padLeft: padRight("ab",' ',4) gives "ab  ".
    */
   public static String padRight(String str, char c, int width) {
      int strLen = str.length();
      StringBuffer buffer = new StringBuffer(str);
      for (int k=strLen; k<width; k++) buffer.append(c);
      return buffer.toString();
   }

   /**
    * Formats d/i, u, o, x and X, then width, and appends the result to output; width and precision
    * are clamped to 99 inside conv, and every path returns true.
    */
   private boolean outputLong(long arg, Conversion conv) {
      boolean valid = true;
      String str;
      NumValue numValue = null;
      if (conv.width>99) conv.width=99;
      if (conv.precision>99) conv.precision=99;
      switch (conv.type) {
      // Signed branch; 'd' and 'i' land here because only the unsigned types have their own cases.
      default:
         numValue = new NumValue(arg,false,10);
         str = numValue.toString(1,1);
         // Only the digits are padded; a negative number's '-' goes back in front of the zeros.
         if (arg<0) str = str.substring(1);
         // The '0' flag applies only when no precision is given, as in C; the sign slot is
         // reserved, so "%+05d" of 42 gives "+0042" and "%05d" of -42 gives "-0042".
         if (conv.padWithZeros && conv.precision==Conversion.NOT_SPECIFIED && conv.width>0) {
            int width = conv.width;
            if (conv.leadingPlus || conv.leadingSpace || arg<0) width--;
            str = padLeft(str,'0',width);
         }
         else if (conv.precision== 0 && arg==0) {
            // With an explicit precision of 0, a zero value prints no digits, so "%.0d" of 0
            // leaves only width padding.
            str = "";
         }
         else if (conv.precision>0)
            str = padLeft(str,'0',conv.precision);
         // Precision counts digits only: "%.4d" of -42 pads "42" to "0042", and this line gives
         // "-0042".
         if (arg<0) str = "-" + str;
         if (conv.leadingPlus) {
            // Negative numbers already carry their '-', so only non-negative values get '+' or
            // ' '.
            if (arg>=0) str = "+" + str;
         }
         else if (conv.leadingSpace && arg>=0) str = " " + str;
         break;
      // Unsigned conversions ignore '+' and ' ' and keep no sign slot, so '0' padding fills the
      // whole width.
      case Conversion.UNSIGNED_DECIMAL:
         numValue = new NumValue(arg,true,10);
         str = numValue.toString(1,1);
         if (conv.padWithZeros && conv.precision==Conversion.NOT_SPECIFIED && conv.width>0)
            str = padLeft(str,'0',conv.width);
         else if (conv.precision== 0 && arg==0) {
            str = "";
         }
         else if (conv.precision>0)
            str = padLeft(str,'0',conv.precision);
         break;
      case Conversion.UNSIGNED_OCTAL:
         numValue = new NumValue(arg,true,8);
         str = numValue.toString(1,4);
         if (conv.padWithZeros && conv.precision==Conversion.NOT_SPECIFIED && conv.width>0) {
            int width = conv.width;
            // With '#', one slot of the width is kept for the leading '0' added below.
            if (conv.alternateForm) width--;
            str = padLeft(str,'0',width);
         }
         else if (conv.precision== 0 && arg==0) {
            str = "";
         }
         else if (conv.precision>0)
            str = padLeft(str,'0',conv.precision);
         // The prefix is added even for zero, so "%#.0o" of 0 prints "0" rather than nothing.
         if (conv.alternateForm) str = "0" + str;
         break;
      case Conversion.UNSIGNED_HEX:
         numValue = new NumValue(arg,true,16);
         str = numValue.toString(1,2);
         // Lowercasing first gives 'x' its lowercase digits; for 'X' the whole result, prefix
         // included, is uppercased at the end, giving "0X".
         str=str.toLowerCase();
         if (conv.padWithZeros && conv.precision==Conversion.NOT_SPECIFIED && conv.width>0) {
            int width = conv.width;
            // Two slots are kept for "0x", so for a nonzero value "%#08x" pads the digits to 6 and
            // yields 8 characters.
            if (conv.alternateForm) width -= 2;
            str = padLeft(str,'0',width);
         }
         else if (conv.precision== 0 && arg==0) {
            str = "";
         }
         else if (conv.precision>0)
            str = padLeft(str,'0',conv.precision);
         // As in C, zero gets no "0x" prefix.
         if (conv.alternateForm && arg!=0) str = "0x" + str;
         if (conv.upperCase) str=str.toUpperCase();
         break;
      }

      // Space padding comes last and measures the whole string; once '0' padding has reached the
      // width it adds nothing.
      if (conv.width > 0) {
         if (conv.leftJustified)
            str = padRight(str,' ',conv.width);
         else
            str = padLeft(str,' ',conv.width);
      }

      output.append(str);
      return valid;

   }

   /**
    * Formats f, e, E, g and G with a NumberFormat fixed to US conventions, then zero padding, sign
    * flags and width, and appends the result; width and precision are clamped to 99 inside conv,
    * and every path returns true.
    */
   private boolean outputDouble(double arg, Conversion conv) {

      boolean valid = true;
      String str;
      NumberFormat nf;
      boolean negative;
      double a;
      double v;
      int exp;
      boolean scientific;
      if (conv.width>99) conv.width=99;
      if (conv.precision>99) conv.precision=99;

      // Infinity and NaN skip precision and use fixed words, but still pass through the padding
      // and sign steps below.
      if (Double.isInfinite(arg)) {
         str = (arg==Double.NEGATIVE_INFINITY?"-INF":"INF");
      }
      else if (Double.isNaN(arg)) {
         str = "NAN";
      }
      else {
         nf = NumberFormat.getNumberInstance(Locale.US);
         negative = arg < 0;
         a = negative ? -arg : arg;
         // Zero is handled apart because its logarithm is negative infinity.
         if (a == 0) {
            exp = 0;
            v = 0;
         }
         else {
            // Splits a into mantissa v, normally in [1,10), and decimal exponent exp: for 1234.5,
            // exp is 3 and v is 1.2345.
            exp = (int)Math.floor(Math.log(a)/Math.log(10));
            v = a * Math.pow(10,-exp);
         }

         scientific = conv.type == Conversion.FLOAT_SCIENTIFIC;
         // %g turns scientific when exp < -4 or exp reaches the precision; with no precision it
         // stays fixed for exp >= -4. Example: "%.3g" of 12345 has exp 4 >= 3, so it is
         // scientific.
         if (conv.type == Conversion.FLOAT_BOTH) {
            if (exp < -4) {
               scientific = true;
            }
            else if (conv.precision >= 0) {
               scientific = exp >= conv.precision;
            }
         }
         if (scientific) {
            // Precision sets the mantissa's fraction digits, 6 when absent; "%.2e" of 1234.5
            // formats v as "1.23".
            nf.setMinimumFractionDigits(conv.precision >= 0 ? conv.precision : 6);
            nf.setMaximumFractionDigits(conv.precision >= 0 ? conv.precision : 6);
            nf.setGroupingUsed(false);
            // The sign is added by hand because v comes from the absolute value.
            str = (negative ? "-" : "");
            str += nf.format(v);
            str += (conv.upperCase ? "E" : "e");
            // The exponent reuses the same formatter with at least two digits and no fraction,
            // plus '+' when non-negative, so exp 3 gives "e+03" and exp -5 gives "e-05".
            nf.setMinimumFractionDigits(0);
            nf.setMinimumIntegerDigits(2);
            if (exp>=0) str += "+";
            str += nf.format(exp);
         }
         else {
            // Fixed notation formats the signed arg, so NumberFormat supplies any '-'; grouping is
            // off so no thousands separators appear.
            nf.setMinimumFractionDigits(conv.precision >= 0 ? conv.precision : 6);
            nf.setMaximumFractionDigits(conv.precision >= 0 ? conv.precision : 6);
            nf.setGroupingUsed(false);
	    	// NumberFormat is fixed to Locale.US, so the decimal separator is always '.'.
	    	str=nf.format(arg);
            // '#' with precision 0 keeps the decimal point, so "%#.0f" of 3 gives "3.".
            if (conv.precision==0 && conv.alternateForm) {
               str+=".";
            }
         }
	 //Strip trailing zeros and then possibly trailing point
	 if (conv.type == Conversion.FLOAT_BOTH && !scientific) {
	     // Example: "%g" of 2.5 starts as "2.500000" and ends as "2.5"; "100.000000" stops at the
	     // point and ends as "100".
	     int lll = str.length();
	     while (lll>0 && str.charAt(lll-1) == '0') lll--;
	     if (lll>0 && str.charAt(lll-1) == '.') lll--;
	     str=str.substring(0,lll);
	 }
      }

      // Zero padding here ignores precision and goes after any '-', so "%08.2f" of -1.5 gives
      // "-0001.50".
      if (conv.padWithZeros && conv.width>0) {
         int width = conv.width;
         boolean minus = str.startsWith("-");
         if (conv.leadingPlus || conv.leadingSpace || minus) width--;
         str = minus ? "-" + padLeft(str.substring(1),'0',width) : padLeft(str,'0',width);
      }
      // Sign flags go into the slot zero padding kept free: "%+08.2f" of 1.5 becomes "0001.50",
      // then "+0001.50". NaN compares false with 0, so it gets no '+' or ' '.
      if (conv.leadingPlus) {
         if (arg>=0) str = "+" + str;
      }
      else if (conv.leadingSpace && arg>=0) str = " " + str;

      if (conv.width > 0) {
         if (conv.leftJustified)
            str = padRight(str,' ',conv.width);
         else
            str = padLeft(str,' ',conv.width);
      }
      output.append(str);
      return valid;

   }

   /**
    * Only width is applied and clamped to 99; precision is not read, so strings are never
    * shortened.
    */
   private boolean outputString(String arg, Conversion conv) {

      boolean valid = true;
      String str = arg;
      if (conv.width>99) conv.width=99;
      if (conv.width > 0) {
         if (conv.leftJustified)
            str = padRight(str,' ',conv.width);
         else
            str = padLeft(str,' ',conv.width);
      }
      output.append(str);
      return valid;

   }

   /**
    * Meaningful after getOutput or finishOutput, since only finishOutput sets the flag.
    */
   public boolean isMissingConversion() {
      return missingConversion;
   }

   /**
    * Runs the parser to the end of the format so trailing literal text reaches output; each
    * specification met here writes nothing.
    */
   public void finishOutput() {
      Conversion conv;
      while (nextFormatChar<format.length()) {
         conv = toNextConversion();
         // If there is still another conversion specification,
         // it was one for which no parameter was supplied.
         if (conv != null) missingConversion=true;
      }
   }

   /**
    * Scans from nextFormatChar, copying literal characters to output, until it completes a
    * recognised specification, which it returns, or reaches the end and returns null. "%%" writes
    * a single '%', and an unrecognised specification such as "%y" is copied as written; neither is
    * returned.
    */
   private Conversion toNextConversion() {
      Conversion conv;
      char c;
      int startAt;
      // States follow the order of a C specification: flags, width, '.', precision, length letter,
      // type.
      final int FLAGS         = 1;
      final int WIDTH         = 2;
      final int PERIOD        = 3;
      final int PRECISION     = 4;
      final int DATA_LENGTH   = 5;
      final int TYPE          = 6;
      final int DONE          = 7;
      int state;
      // When advance is true the loop reads a new character before running the state; a state that
      // leaves it false hands the same character on to the next state.
      boolean advance;
      conv = null;
      while (conv==null && (nextFormatChar<format.length())) {
         c=format.charAt(nextFormatChar++);
         startAt = nextFormatChar - 1;
         if (c=='%') {
            conv = new Conversion();
            state = FLAGS;
            advance = true;
            while (state != DONE) {
               if (advance) {
                  // If the format ends inside a specification, parsing stops with type UNKNOWN, so
                  // a trailing "%5" is copied to output unchanged.
                  if (nextFormatChar >= format.length()) {
                     state = DONE;
                  } else
                     c=format.charAt(nextFormatChar++);
                  advance = false;
               }
               switch (state) {
               case FLAGS:
                  advance = true;
                  switch (c) {
                  case '-': conv.leftJustified = true; break;
                  case '+': conv.leadingPlus = true; break;
                  case ' ': conv.leadingSpace = true; break;
                  case '#': conv.alternateForm = true; break;
                  case '0': conv.padWithZeros = true; break;
                  // The first non-flag character moves on to WIDTH without being consumed.
                  default: state = WIDTH; advance = false;
                  }
                  break;
               case WIDTH:
                  // '*' counts only as the first width character; after digits it ends the width
                  // and falls through the later states.
                  if ((conv.width == Conversion.NOT_SPECIFIED) &&
                      c == '*') {
                     conv.width = Conversion.PENDING_PARAMETER;
                     advance = true; state = PERIOD;
                  }
                  else if (c < '0' || c > '9') state = PERIOD;
                  else {
                     if (conv.width == Conversion.NOT_SPECIFIED) conv.width = 0;
                     // Digits accumulate left to right: "12" gives 1, then 12.
                     conv.width = conv.width * 10;
                     conv.width += (int) c - (int) '0';
                     advance = true;
                  }
                  break;
               case PERIOD:
                  if (c == '.') { advance = true; state = PRECISION; }
                  else { state = DATA_LENGTH; }
                  break;
               case PRECISION:
                  if ((conv.precision == Conversion.NOT_SPECIFIED) &&
                      c == '*') {
                     conv.precision = Conversion.PENDING_PARAMETER;
                     advance = true; state = DATA_LENGTH;
                  }
                  else if (c < '0' || c > '9') {
                     // A '.' with no digits means precision 0, as in C, so "%.f" of 2.7 prints
                     // "3".
                     if (conv.precision == Conversion.NOT_SPECIFIED) {
                        conv.precision = 0;
                     }
                     state = DATA_LENGTH;
                  }
                  else {
                     if (conv.precision == Conversion.NOT_SPECIFIED) conv.precision = 0;
                     conv.precision = 10 * conv.precision + (int) c - (int) '0';
                     advance = true;
                  }
                  break;
               case DATA_LENGTH:
                  state = TYPE;
                  advance = true;
                  // Only 'h', 'l' and 'L' are consumed here; any other character goes on to TYPE.
                  switch (c) {
                  case 'h': conv.dataLength = Conversion.SHORT_INT; break;
                  case 'l': conv.dataLength = Conversion.LONG_INT; break;
                  case 'L': conv.dataLength = Conversion.LONG_DOUBLE; break;
                  default: advance = false;
                  }
                  break;
               case TYPE:
                  state = DONE;
                  advance = true;
                  // An unlisted character leaves type UNKNOWN but is still consumed, so it belongs
                  // to the text copied back below.
                  switch (c) {
                  case 'd': conv.type = Conversion.SIGNED_DECIMAL; break;
                  case 'i': conv.type = Conversion.SIGNED_DECIMAL; break;
                  case 'u': conv.type = Conversion.UNSIGNED_DECIMAL; break;
                  case 'o': conv.type = Conversion.UNSIGNED_OCTAL; break;
                  case 'x': conv.type = Conversion.UNSIGNED_HEX; break;
                  case 'X': conv.type = Conversion.UNSIGNED_HEX; conv.upperCase = true; break;
                  case 'f': conv.type = Conversion.FLOAT_DECIMAL; break;
                  case 'e': conv.type = Conversion.FLOAT_SCIENTIFIC; break;
                  case 'E': conv.type = Conversion.FLOAT_SCIENTIFIC; conv.upperCase = true; break;
                  case 'g': conv.type = Conversion.FLOAT_BOTH; break;
                  case 'G': conv.type = Conversion.FLOAT_BOTH; conv.upperCase = true; break;
                  case 'c': conv.type = Conversion.CHAR; break;
                  case 's': conv.type = Conversion.C_STRING; break;
                  case 'P': conv.type = Conversion.PASCAL_STRING; break;
                  case '%': conv.type = Conversion.PERCENT; break;
                  }
                  break;
               }
            }
         }
         else { // c != '%'
            output.append(c);
         }
         if (conv != null) { // conv is complete?
            if (conv.type == Conversion.PERCENT) {
               output.append('%');
               conv = null;
            }
            else if (conv.type == Conversion.UNKNOWN) {
               // startAt is the '%' position, so the copy spans the '%' and every character
               // consumed after it.
               output.append(format.substring(startAt,nextFormatChar));
               conv = null;
            }
         }
      }
      return conv;
   }

}

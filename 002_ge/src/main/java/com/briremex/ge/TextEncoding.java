package com.briremex.ge;

///////////////////////////////////////////////////////////////////////////////
//
// TextEncoding
// Utility functions for dealing with endianness and text encodings
//
///////////////////////////////////////////////////////////////////////////////
public class TextEncoding
{
  /**
   * Maps one Windows 8-bit code to its char. Values 0 to 127 pass through unchanged, and anything
   * outside 0 to 255 becomes '?'. Callers mask bytes with 0xFF first, so a signed byte never lands
   * in the default branch.
   */
  static char fromWin(int c)
  {
    if (c >= 0 && c < 128)
      return (char)c;

    switch(c)
    {
    // Codes 129, 141, 143, 144 and 157 map to the control char with the same value, so those bytes
    // survive a round trip through toWin.
    case 128:
      return '\u20ac';
    case 129:
      return '\u0081';
    case 130:
      return '\u201A';
    case 131:
      return '\u0192';
    case 132:
      return '\u201E';
    case 133:
      return '\u2026';
    case 134:
      return '\u2020';
    case 135:
      return '\u2021';
    case 136:
      return '\u02C6';
    case 137:
      return '\u2030';
    case 138:
      return '\u0160';
    case 139:
      return '\u2039';
    case 140:
      return '\u0152';
    case 141:
      return '\u008D';
    case 142:
      return '\u017D';
    case 143:
      return '\u008F';
    case 144:
      return '\u0090';
    case 145:
      return '\u2018';
    case 146:
      return '\u2019';
    case 147:
      return '\u201C';
    case 148:
      return '\u201D';
    case 149:
      return '\u2022';
    case 150:
      return '\u2013';
    case 151:
      return '\u2014';
    case 152:
      return '\u02dc';
    case 153:
      return '\u2122';
    case 154:
      return '\u0161';
    case 155:
      return '\u203A';
    case 156:
      return '\u0153';
    case 157:
      return '\u009D';
    case 158:
      return '\u017E';
    case 159:
      return '\u0178';
    // From 160 up to 255 the table is the identity, and the switch stays exhaustive so that toWin
    // remains its exact inverse.
    case 160:
      return '\u00A0';
    case 161:
      return '\u00A1';
    case 162:
      return '\u00A2';
    case 163:
      return '\u00A3';
    case 164:
      return '\u00A4';
    case 165:
      return '\u00A5';
    case 166:
      return '\u00A6';
    case 167:
      return '\u00A7';
    case 168:
      return '\u00A8';
    case 169:
      return '\u00A9';
    case 170:
      return '\u00AA';
    case 171:
      return '\u00AB';
    case 172:
      return '\u00AC';
    case 173:
      return '\u00AD';
    case 174:
      return '\u00AE';
    case 175:
      return '\u00AF';
    case 176:
      return '\u00B0';
    case 177:
      return '\u00B1';
    case 178:
      return '\u00B2';
    case 179:
      return '\u00B3';
    case 180:
      return '\u00B4';
    case 181:
      return '\u00B5';
    case 182:
      return '\u00B6';
    case 183:
      return '\u00B7';
    case 184:
      return '\u00B8';
    case 185:
      return '\u00B9';
    case 186:
      return '\u00BA';
    case 187:
      return '\u00BB';
    case 188:
      return '\u00BC';
    case 189:
      return '\u00BD';
    case 190:
      return '\u00BE';
    case 191:
      return '\u00BF';
    case 192:
      return '\u00c0';
    case 193:
      return '\u00c1';
    case 194:
      return '\u00c2';
    case 195:
      return '\u00c3';
    case 196:
      return '\u00c4';
    case 197:
      return '\u00c5';
    case 198:
      return '\u00c6';
    case 199:
      return '\u00c7';
    case 200:
      return '\u00c8';
    case 201:
      return '\u00c9';
    case 202:
      return '\u00ca';
    case 203:
      return '\u00cb';
    case 204:
      return '\u00cc';
    case 205:
      return '\u00cd';
    case 206:
      return '\u00ce';
    case 207:
      return '\u00cf';
    case 208:
      return '\u00d0';
    case 209:
      return '\u00d1';
    case 210:
      return '\u00d2';
    case 211:
      return '\u00d3';
    case 212:
      return '\u00d4';
    case 213:
      return '\u00d5';
    case 214:
      return '\u00d6';
    case 215:
      return '\u00d7';
    case 216:
      return '\u00d8';
    case 217:
      return '\u00d9';
    case 218:
      return '\u00da';
    case 219:
      return '\u00db';
    case 220:
      return '\u00dc';
    case 221:
      return '\u00dd';
    case 222:
      return '\u00de';
    case 223:
      return '\u00df';
    case 224:
      return '\u00e0';
    case 225:
      return '\u00e1';
    case 226:
      return '\u00e2';
    case 227:
      return '\u00e3';
    case 228:
      return '\u00e4';
    case 229:
      return '\u00e5';
    case 230:
      return '\u00e6';
    case 231:
      return '\u00e7';
    case 232:
      return '\u00e8';
    case 233:
      return '\u00e9';
    case 234:
      return '\u00ea';
    case 235:
      return '\u00eb';
    case 236:
      return '\u00ec';
    case 237:
      return '\u00ed';
    case 238:
      return '\u00ee';
    case 239:
      return '\u00ef';
    case 240:
      return '\u00f0';
    case 241:
      return '\u00f1';
    case 242:
      return '\u00f2';
    case 243:
      return '\u00f3';
    case 244:
      return '\u00f4';
    case 245:
      return '\u00f5';
    case 246:
      return '\u00f6';
    case 247:
      return '\u00f7';
    case 248:
      return '\u00f8';
    case 249:
      return '\u00f9';
    case 250:
      return '\u00fa';
    case 251:
      return '\u00fb';
    case 252:
      return '\u00fc';
    case 253:
      return '\u00fd';
    case 254:
      return '\u00fe';
    case 255:
      return '\u00ff';
    default:
      return '?';
    }
  }

  /**
   * This is the inverse of fromWin. It returns -1 when the char has no Windows code. Every entry
   * here must match fromWin, or a round trip will change the text.
   */
  static int toWin(char c)
  {
    // A char is unsigned, so this check alone covers 0 to 127 and no lower bound is needed.
    if (c < 128)
      return (int)c;

    switch (c)
    {
     case '\u20ac':
       return 128;
     case '\u0081':
       return 129;
     case '\u201A':
       return 130;
     case '\u0192':
       return 131;
     case '\u201E':
       return 132;
     case '\u2026':
       return 133;
     case '\u2020':
       return 134;
     case '\u2021':
       return 135;
     case '\u02C6':
       return 136;
     case '\u2030':
       return 137;
     case '\u0160':
       return 138;
     case '\u2039':
       return 139;
     case '\u0152':
       return 140;
     case '\u008D':
       return 141;
     case '\u017D':
       return 142;
     case '\u008F':
       return 143;
     case '\u0090':
       return 144;
     case '\u2018':
       return 145;
     case '\u2019':
       return 146;
     case '\u201C':
       return 147;
     case '\u201D':
       return 148;
     case '\u2022':
       return 149;
     case '\u2013':
       return 150;
     case '\u2014':
       return 151;
     case '\u02dc':
       return 152;
     case '\u2122':
       return 153;
     case '\u0161':
       return 154;
     case '\u203A':
       return 155;
     case '\u0153':
       return 156;
     case '\u009D':
       return 157;
     case '\u017E':
       return 158;
     case '\u0178':
       return 159;
     case '\u00A0':
       return 160;
     case '\u00A1':
       return 161;
     case '\u00A2':
       return 162;
     case '\u00A3':
       return 163;
     case '\u00A4':
       return 164;
     case '\u00A5':
       return 165;
     case '\u00A6':
       return 166;
     case '\u00A7':
       return 167;
     case '\u00A8':
       return 168;
     case '\u00A9':
       return 169;
     case '\u00AA':
       return 170;
     case '\u00AB':
       return 171;
     case '\u00AC':
       return 172;
     case '\u00AD':
       return 173;
     case '\u00AE':
       return 174;
     case '\u00AF':
       return 175;
     case '\u00B0':
       return 176;
     case '\u00B1':
       return 177;
     case '\u00B2':
       return 178;
     case '\u00B3':
       return 179;
     case '\u00B4':
       return 180;
     case '\u00B5':
       return 181;
     case '\u00B6':
       return 182;
     case '\u00B7':
       return 183;
     case '\u00B8':
       return 184;
     case '\u00B9':
       return 185;
     case '\u00BA':
       return 186;
     case '\u00BB':
       return 187;
     case '\u00BC':
       return 188;
     case '\u00BD':
       return 189;
     case '\u00BE':
       return 190;
     case '\u00BF':
       return 191;
     case '\u00c0':
       return 192;
     case '\u00c1':
       return 193;
     case '\u00c2':
       return 194;
     case '\u00c3':
       return 195;
     case '\u00c4':
       return 196;
     case '\u00c5':
       return 197;
     case '\u00c6':
       return 198;
     case '\u00c7':
       return 199;
     case '\u00c8':
       return 200;
     case '\u00c9':
       return 201;
     case '\u00ca':
       return 202;
     case '\u00cb':
       return 203;
     case '\u00cc':
       return 204;
     case '\u00cd':
       return 205;
     case '\u00ce':
       return 206;
     case '\u00cf':
       return 207;
     case '\u00d0':
       return 208;
     case '\u00d1':
       return 209;
     case '\u00d2':
       return 210;
     case '\u00d3':
       return 211;
     case '\u00d4':
       return 212;
     case '\u00d5':
       return 213;
     case '\u00d6':
       return 214;
     case '\u00d7':
       return 215;
     case '\u00d8':
       return 216;
     case '\u00d9':
       return 217;
     case '\u00da':
       return 218;
     case '\u00db':
       return 219;
     case '\u00dc':
       return 220;
     case '\u00dd':
       return 221;
     case '\u00de':
       return 222;
     case '\u00df':
       return 223;
     case '\u00e0':
       return 224;
     case '\u00e1':
       return 225;
     case '\u00e2':
       return 226;
     case '\u00e3':
       return 227;
     case '\u00e4':
       return 228;
     case '\u00e5':
       return 229;
     case '\u00e6':
       return 230;
     case '\u00e7':
       return 231;
     case '\u00e8':
       return 232;
     case '\u00e9':
       return 233;
     case '\u00ea':
       return 234;
     case '\u00eb':
       return 235;
     case '\u00ec':
       return 236;
     case '\u00ed':
       return 237;
     case '\u00ee':
       return 238;
     case '\u00ef':
       return 239;
     case '\u00f0':
       return 240;
     case '\u00f1':
       return 241;
     case '\u00f2':
       return 242;
     case '\u00f3':
       return 243;
     case '\u00f4':
       return 244;
     case '\u00f5':
       return 245;
     case '\u00f6':
       return 246;
     case '\u00f7':
       return 247;
     case '\u00f8':
       return 248;
     case '\u00f9':
       return 249;
     case '\u00fa':
       return 250;
     case '\u00fb':
       return 251;
     case '\u00fc':
       return 252;
     case '\u00fd':
       return 253;
     case '\u00fe':
       return 254;
     case '\u00ff':
       return 255;
    default:
       return -1;
    }
  }
 
  /**
   * Maps one Mac 8-bit code to its char. Codes 0 to 126 fall to the default branch and pass
   * through unchanged, and values outside 0 to 255 become '?'.
   */
  static char fromMac(int c)
  {
    switch(c)
    {
    // 127 is listed explicitly because the default branch passes only values below 127.
    case 127:
      return '\u007F';
    case 128:
      return '\u00C4';
    case 129:
      return '\u00C5';
    case 130:
      return '\u00C7';
    case 131:
      return '\u00C9';
    case 132:
      return '\u00D1';
    case 133:
      return '\u00D6';
    case 134:
      return '\u00DC';
    case 135:
      return '\u00E1';
    case 136:
      return '\u00E0';
    case 137:
      return '\u00E2';
    case 138:
      return '\u00E4';
    case 139:
      return '\u00E3';
    case 140:
      return '\u00E5';
    case 141:
      return '\u00E7';
    case 142:
      return '\u00E9';
    case 143:
      return '\u00E8';
    case 144:
      return '\u00EA';
    case 145:
      return '\u00EB';
    case 146:
      return '\u00ED';
    case 147:
      return '\u00EC';
    case 148:
      return '\u00EE';
    case 149:
      return '\u00EF';
    case 150:
      return '\u00F1';
    case 151:
      return '\u00F3';
    case 152:
      return '\u00F2';
    case 153:
      return '\u00F4';
    case 154:
      return '\u00F6';
    case 155:
      return '\u00F5';
    case 156:
      return '\u00FA';
    case 157:
      return '\u00F9';
    case 158:
      return '\u00FB';
    case 159:
      return '\u00FC';
    case 160:
      return '\u2020';
    case 161:
      return '\u00B0';
    case 162:
      return '\u00A2';
    case 163:
      return '\u00A3';
    case 164:
      return '\u00A7';
    case 165:
      return '\u2022';
    case 166:
      return '\u00B6';
    case 167:
      return '\u00DF';
    case 168:
      return '\u00AE';
    case 169:
      return '\u00A9';
    case 170:
      return '\u2122';
    case 171:
      return '\u00B4';
    case 172:
      return '\u00A8';
    case 173:
      return '\u2260';
    case 174:
      return '\u00C6';
    case 175:
      return '\u00D8';
    case 176:
      return '\u221E';
    case 177:
      return '\u00B1';
    case 178:
      return '\u2264';
    case 179:
      return '\u2265';
    case 180:
      return '\u00A5';
    case 181:
      return '\u00B5';
    case 182:
      return '\u2202';
    case 183:
      return '\u2211';
    case 184:
      return '\u220F';
    case 185:
      return '\u03C0';
    case 186:
      return '\u222B';
    case 187:
      return '\u00AA';
    case 188:
      return '\u00BA';
    case 189:
      return '\u2126';
    case 190:
      return '\u00E6';
    case 191:
      return '\u00F8';
    case 192:
      return '\u00BF';
    case 193:
      return '\u00A1';
    case 194:
      return '\u00AC';
    case 195:
      return '\u221A';
    case 196:
      return '\u0192';
    case 197:
      return '\u2248';
    case 198:
      return '\u2206';
    case 199:
      return '\u00AB';
    case 200:
      return '\u00BB';
    case 201:
      return '\u2026';
    case 202:
      return '\u00A0';
    case 203:
      return '\u00C0';
    case 204:
      return '\u00C3';
    case 205:
      return '\u00D5';
    case 206:
      return '\u0152';
    case 207:
      return '\u0153';
    case 208:
      return '\u2013';
    case 209:
      return '\u2014';
    case 210:
      return '\u201C';
    case 211:
      return '\u201D';
    case 212:
      return '\u2018';
    case 213:
      return '\u2019';
    case 214:
      return '\u00F7';
    case 215:
      return '\u25CA';
    case 216:
      return '\u00FF';
    case 217:
      return '\u0178';
    case 218:
      return '\u2044';
    case 219:
      return '\u00A4';
    case 220:
      return '\u2039';
    case 221:
      return '\u203A';
    case 222:
      return '\uFB01';
    case 223:
      return '\uFB02';
    case 224:
      return '\u2021';
    case 225:
      return '\u00B7';
    case 226:
      return '\u201A';
    case 227:
      return '\u201E';
    case 228:
      return '\u2030';
    case 229:
      return '\u00C2';
    case 230:
      return '\u00CA';
    case 231:
      return '\u00C1';
    case 232:
      return '\u00CB';
    case 233:
      return '\u00C8';
    case 234:
      return '\u00CD';
    case 235:
      return '\u00CE';
    case 236:
      return '\u00CF';
    case 237:
      return '\u00CC';
    case 238:
      return '\u00D3';
    case 239:
      return '\u00D4';
    case 240:
      return '\uF8FF';
    case 241:
      return '\u00D2';
    case 242:
      return '\u00DA';
    case 243:
      return '\u00DB';
    case 244:
      return '\u00D9';
    case 245:
      return '\u0131';
    case 246:
      return '\u02C6';
    case 247:
      return '\u02DC';
    case 248:
      return '\u00AF';
    case 249:
      return '\u02D8';
    case 250:
      return '\u02D9';
    case 251:
      return '\u02DA';
    case 252:
      return '\u00B8';
    case 253:
      return '\u02DD';
    case 254:
      return '\u02DB';
    case 255:
      return '\u02C7';
    default:
      if (c >= 0 && c < 127)
        return (char)c;
      return '?';
    }
  }

  /**
   * This is the inverse of fromMac. It returns -1 when the char has no Mac code. Each char here
   * appears in exactly one case, and each entry must mirror fromMac.
   */
  static int toMac(char c)
  {
    switch (c)
    {
    case '\u007F':
      return 127;
    case '\u00C4':
      return 128;
    case '\u00C5':
      return 129;
    case '\u00C7':
      return 130;
    case '\u00C9':
      return 131;
    case '\u00D1':
      return 132;
    case '\u00D6':
      return 133;
    case '\u00DC':
      return 134;
    case '\u00E1':
      return 135;
    case '\u00E0':
      return 136;
    case '\u00E2':
      return 137;
    case '\u00E4':
      return 138;
    case '\u00E3':
      return 139;
    case '\u00E5':
      return 140;
    case '\u00E7':
      return 141;
    case '\u00E9':
      return 142;
    case '\u00E8':
      return 143;
    case '\u00EA':
      return 144;
    case '\u00EB':
      return 145;
    case '\u00ED':
      return 146;
    case '\u00EC':
      return 147;
    case '\u00EE':
      return 148;
    case '\u00EF':
      return 149;
    case '\u00F1':
      return 150;
    case '\u00F3':
      return 151;
    case '\u00F2':
      return 152;
    case '\u00F4':
      return 153;
    case '\u00F6':
      return 154;
    case '\u00F5':
      return 155;
    case '\u00FA':
      return 156;
    case '\u00F9':
      return 157;
    case '\u00FB':
      return 158;
    case '\u00FC':
      return 159;
    case '\u2020':
      return 160;
    case '\u00B0':
      return 161;
    case '\u00A2':
      return 162;
    case '\u00A3':
      return 163;
    case '\u00A7':
      return 164;
    case '\u2022':
      return 165;
    case '\u00B6':
      return 166;
    case '\u00DF':
      return 167;
    case '\u00AE':
      return 168;
    case '\u00A9':
      return 169;
    case '\u2122':
      return 170;
    case '\u00B4':
      return 171;
    case '\u00A8':
      return 172;
    case '\u2260':
      return 173;
    case '\u00C6':
      return 174;
    case '\u00D8':
      return 175;
    case '\u221E':
      return 176;
    case '\u00B1':
      return 177;
    case '\u2264':
      return 178;
    case '\u2265':
      return 179;
    case '\u00A5':
      return 180;
    case '\u00B5':
      return 181;
    case '\u2202':
      return 182;
    case '\u2211':
      return 183;
    case '\u220F':
      return 184;
    case '\u03C0':
      return 185;
    case '\u222B':
      return 186;
    case '\u00AA':
      return 187;
    case '\u00BA':
      return 188;
    case '\u2126':
      return 189;
    case '\u00E6':
      return 190;
    case '\u00F8':
      return 191;
    case '\u00BF':
      return 192;
    case '\u00A1':
      return 193;
    case '\u00AC':
      return 194;
    case '\u221A':
      return 195;
    case '\u0192':
      return 196;
    case '\u2248':
      return 197;
    case '\u2206':
      return 198;
    case '\u00AB':
      return 199;
    case '\u00BB':
      return 200;
    case '\u2026':
      return 201;
    case '\u00A0':
      return 202;
    case '\u00C0':
      return 203;
    case '\u00C3':
      return 204;
    case '\u00D5':
      return 205;
    case '\u0152':
      return 206;
    case '\u0153':
      return 207;
    case '\u2013':
      return 208;
    case '\u2014':
      return 209;
    case '\u201C':
      return 210;
    case '\u201D':
      return 211;
    case '\u2018':
      return 212;
    case '\u2019':
      return 213;
    case '\u00F7':
      return 214;
    case '\u25CA':
      return 215;
    case '\u00FF':
      return 216;
    case '\u0178':
      return 217;
    case '\u2044':
      return 218;
    case '\u00A4':
      return 219;
    case '\u2039':
      return 220;
    case '\u203A':
      return 221;
    case '\uFB01':
      return 222;
    case '\uFB02':
      return 223;
    case '\u2021':
      return 224;
    case '\u00B7':
      return 225;
    case '\u201A':
      return 226;
    case '\u201E':
      return 227;
    case '\u2030':
      return 228;
    case '\u00C2':
      return 229;
    case '\u00CA':
      return 230;
    case '\u00C1':
      return 231;
    case '\u00CB':
      return 232;
    case '\u00C8':
      return 233;
    case '\u00CD':
      return 234;
    case '\u00CE':
      return 235;
    case '\u00CF':
      return 236;
    case '\u00CC':
      return 237;
    case '\u00D3':
      return 238;
    case '\u00D4':
      return 239;
    case '\uF8FF':
      return 240;
    case '\u00D2':
      return 241;
    case '\u00DA':
      return 242;
    case '\u00DB':
      return 243;
    case '\u00D9':
      return 244;
    case '\u0131':
      return 245;
    case '\u02C6':
      return 246;
    case '\u02DC':
      return 247;
    case '\u00AF':
      return 248;
    case '\u02D8':
      return 249;
    case '\u02D9':
      return 250;
    case '\u02DA':
      return 251;
    case '\u00B8':
      return 252;
    case '\u02DD':
      return 253;
    case '\u02DB':
      return 254;
    case '\u02C7':
      return 255;
    default:
      // Only chars below 127 pass through; 127 is caught by the case at the top of the switch.
      if (c < 127)
        return (int)c;
      return -1;
    }
  }
  
  // Convert a byte array to a hex string (default to big endian)
  public static String bytesToHexString(byte[] data)
  {
    // Output is two uppercase hex digits per byte, high nibble first; an empty array gives an
    // empty string.
    StringBuffer result = new StringBuffer(2 * data.length);
    int nib, code;

    for (int i = 0; i < data.length; i++)
    {
      // Masking after the shift drops the sign bits a negative byte carries, so (byte)0xA5 gives
      // nibble 10 ('A') rather than a negative value.
      nib = (data[i] >> 4) & 0x0F;
      if (nib >= 10)
        code = (char)('A' + nib - 10);
      else
        code = (char)('0' + nib);
      result.append((char)code);
      nib = data[i] & 0x0F;
      if (nib >= 10)
        code = (char)('A' + nib - 10);
      else
        code = (char)('0' + nib);
      result.append((char)code);
    }
    
    return result.toString();
  }

  // Convert a hex string to a byte array
  // Ignore any non-hex characters in input string (spaces, etc)
  public static byte[] hexStringToBytes(String data)
  {
    int val;
    int size = 0;
    // This first pass counts only hex digits, so spaces, dashes or other separators do not inflate
    // the output size.
    for (int i = 0; i < data.length(); i++)
    {
      char c = data.charAt(i);
      if (((c >= '0') && (c <= '9'))
          || ((c >= 'A') && (c <= 'F'))
          || ((c >= 'a') && (c <= 'f')))
        size++;    
    }
    // Odd digit counts round down, so "ABC" counts three digits and yields a one-byte array; the
    // trailing digit is dropped by the bounds test below.
    byte[] result = new byte[(int)(size/2)];
    int j = 0;
    for (int i = 0; i < data.length(); i++)
    {
      char c = data.charAt(i);
      if ((c >= '0') && (c <= '9'))
        val = c - '0';
      else if ((c >= 'A') && (c <= 'F'))
          val = c - 'A' + 10;
      else if ((c >= 'a') && (c <= 'f'))
        val = c - 'a' + 10;
      else
        val = -1;
      // A trailing unpaired digit is ignored
      if (val >= 0 && j / 2 < result.length)
      {
        // Even positions start a byte by writing the high nibble, which also clears anything left
        // in that slot; odd positions OR in the low nibble. "1F" gives 0x10 then 0x1F.
        if (j % 2 == 0)
          // High part
          result[j / 2] = (byte)(val << 4);
        else
          // Low part
          result[j / 2] = (byte)(result[j/2] | (byte)(val));
        // j counts accepted digits only, so separators between digits never shift the pairing.
        j++;
      }
    }
    return result;
  }
  
  // Convert an ascii string to a byte array
  public static byte[] asciiStringToBytes(String data)
  {
    byte[] result = new byte[data.length()];
    for (int i = 0; i < data.length(); i++)
      result[i] = (byte)Platform.toNative(data.charAt(i));
    return result;
  }

  // Convert a Mac 8-bit ascii string to a byte array
  public static byte[] mac8BitStringToBytes(String data)
  {
    byte[] result = new byte[data.length()];
    for (int i = 0; i < data.length(); i++)
      result[i] = (byte)toMac(data.charAt(i));
    return result;
  }

  // Convert a Windows 8-bit ascii string to a byte array
  public static byte[] win8BitStringToBytes(String data)
  {
    byte[] result = new byte[data.length()];
    for (int i = 0; i < data.length(); i++)
      result[i] = (byte)toWin(data.charAt(i));
    return result;
  }

  // Convert a Unicode string to a byte array.
  // Use big endian if 'bigEndian' is true
  public static byte[] unicodeStringToBytes(String data, boolean bigEndian)
  {
    // Two bytes per UTF-16 code unit, so a supplementary character stored as a surrogate pair
    // becomes four bytes.
    byte[] result = new byte[2 * data.length()];
    // Each char is split into its high and low byte; only the byte order differs between the two
    // loops.
    int msb, lsb;
    int j = 0;
    if (bigEndian)
    {
      for (int i = 0; i < data.length(); i++)
      {
        msb = (int)data.charAt(i);
        lsb = msb & 0x00FF;
        msb = (msb >> 8) & 0x00FF;
        // Big endian writes the high byte first, so 'A' (0x0041) becomes 0x00 0x41.
        result[j++] = (byte)msb;
        result[j++] = (byte)lsb;
      }
    }
    else
    {
      for (int i = 0; i < data.length(); i++)
      {
        msb = (int)data.charAt(i);
        lsb = msb & 0x00FF;
        msb = (msb >> 8) & 0x00FF;
        // Little endian writes the low byte first, so 'A' (0x0041) becomes 0x41 0x00.
        result[j++] = (byte)lsb;
        result[j++] = (byte)msb;
      }
    }

    return result;
  }

  // Convert an ascii string to a pure hex representation (not an integral number)
  // It uses uppercase ABCDEF digits
  // The value of each character corresponds to two hex digit positions.
  // Thus the total number of digits will be double what the string length is.
  // This function always assumes that characters are bytes and will
  // translate them as such.
  public static String asciiStrToHex(String data)
  {
    StringBuffer result = new StringBuffer(2 * data.length());
    int nib, code, c;

    for (int i = 0; i < data.length(); i++)
    {
      // Platform.toNative supplies the byte value; only its low eight bits reach the output.
      c = Platform.toNative(data.charAt(i)) ;
      nib = (c >> 4) & 0x0F;
      if (nib <= 9)
        code = (char)('0' + nib);
      else
        code = (char)('A' + nib - 10);
      result.append((char)code);
      nib = c & 0x0F;
      if (nib <= 9)
        code = (char)('0' + nib);
      else
        code = (char)('A' + nib - 10);
      result.append((char)code);
    }
    
    return result.toString();
  }

  // Convert a Mac 8-bit ascii string to a pure hex representation (not an integral number)
  // It uses uppercase ABCDEF digits
  // Each character position corresponds to two hex digit positions.
  // Thus the total number of digits will be double what the string length is.
  public static String mac8BitStrToHex(String data)
  {
    StringBuffer result = new StringBuffer(2 * data.length());
    int nib, code, c;

    for (int i = 0; i < data.length(); i++)
    {
      // toMac returns -1 for characters with no Mac code; the nibble masks then turn that into
      // "FF", the same digits as code 255.
      c = toMac(data.charAt(i)) ;
      nib = (c >> 4) & 0x0F;
      if (nib <= 9)
        code = (char)('0' + nib);
      else
        code = (char)('A' + nib - 10);
      result.append((char)code);
      nib = c & 0x0F;
      if (nib <= 9)
        code = (char)('0' + nib);
      else
        code = (char)('A' + nib - 10);
      result.append((char)code);
    }
    
    return result.toString();
  }

  // Convert a Windows 8-bit ascii string to a pure hex representation (not an integral number)
  // It uses uppercase ABCDEF digits
  // Each character position corresponds to two hex digit positions.
  // Thus the total number of digits will be double what the string length is.
  public static String win8BitStrToHex(String data)
  {
    StringBuffer result = new StringBuffer(2 * data.length());
    int nib, code, c;

    for (int i = 0; i < data.length(); i++)
    {
      // toWin returns -1 for characters with no Windows code; the nibble masks then turn that into
      // "FF", the same digits as code 255.
      c = toWin(data.charAt(i)) ;
      nib = (c >> 4) & 0x0F;
      if (nib <= 9)
        code = (char)('0' + nib);
      else
        code = (char)('A' + nib - 10);
      result.append((char)code);
      nib = c & 0x0F;
      if (nib <= 9)
        code = (char)('0' + nib);
      else
        code = (char)('A' + nib - 10);
      result.append((char)code);
    }
    
    return result.toString();
  }
  
  // Convert a Unicode string to a Hex representation (not an integral number)
  // It uses uppercase ABCDEF digits
  // The value of each character corresponds to four hex digit positions.
  // Thus the total number of digits will be four times what the string length is.
  // Use big endian if 'bigEndian' is true
  public static String unicodeStrToHex(String data, boolean bigEndian)
  {
    // Four hex digits per char, which is two bytes at two digits each.
    StringBuffer result = new StringBuffer(2 * 2 * data.length());
    int nib, code, c;

    if (bigEndian)
    {
      for (int i = 0; i < data.length(); i++)
      {
        c = (int)data.charAt(i);
        // Big endian emits the four nibbles from most to least significant, so U+20AC becomes
        // "20AC".
        nib = (c >> 12) & 0x0F;
        if (nib <= 9)
          code = (char)('0' + nib);
        else
          code = (char)('A' + nib - 10);
        result.append((char)code);
        nib = (c >> 8) & 0x0F;
        if (nib <= 9)
          code = (char)('0' + nib);
        else
          code = (char)('A' + nib - 10);
        result.append((char)code);
        nib = (c >> 4) & 0x0F;
        if (nib <= 9)
          code = (char)('0' + nib);
        else
          code = (char)('A' + nib - 10);
        result.append((char)code);
        nib = c & 0x0F;
        if (nib <= 9)
          code = (char)('0' + nib);
        else
          code = (char)('A' + nib - 10);
        result.append((char)code);
      }
    }
    else
    {
      for (int i = 0; i < data.length(); i++)
      {
        c = (int)data.charAt(i);
        // Little endian emits the low byte's two digits before the high byte's, so U+20AC becomes
        // "AC20".
        nib = (c >> 4) & 0x0F;
        if (nib <= 9)
          code = (char)('0' + nib);
        else
          code = (char)('A' + nib - 10);
        result.append((char)code);
        nib = c & 0x0F;
        if (nib <= 9)
          code = (char)('0' + nib);
        else
          code = (char)('A' + nib - 10);
        result.append((char)code);
        nib = (c >> 12) & 0x0F;
        if (nib <= 9)
          code = (char)('0' + nib);
        else
          code = (char)('A' + nib - 10);
        result.append((char)code);
        nib = (c >> 8) & 0x0F;
        if (nib <= 9)
          code = (char)('0' + nib);
        else
          code = (char)('A' + nib - 10);
        result.append((char)code);
      }
    }

    return result.toString();
  }

  // Convert a Hex string (not an integral number) to a Standard Ascii string compatible
  //   with the current system
  // It assumes that the hex digits are in uppercase ABCDEF or lower abcdef or
  //   any mixture of them.
  // Each character corresponds two hex digit positions. Thus the total number of
  //   digits will be double what the string length is.
  // In any case this function will only process sets of 2 hex digits.
  // If there are non-hex digits they will be ignored.
  // If there are extra or not enough digits to fill out the last character,
  //   the extra digits will be ignored.
  // This function always assumes that characters are bytes and will always
  //   translate them as such.
  public static String hexStrToAscii(String data)
  {
    // Odd digit counts and non-hex characters are handled by hexStringToBytes, so this loop sees
    // whole bytes only.
    byte[] bytes = hexStringToBytes(data);
    StringBuffer result = new StringBuffer(bytes.length);
    int i;
    for (i = 0; i < bytes.length; i++)
      result.append(Platform.fromNative(bytes[i] & 0x00FF));
    return result.toString();
  }

  // Convert a Hex string (not an integral number) to a Mac-Roman ascii string
  // It assumes that the hex digits are in uppercase ABCDEF or lower abcdef or
  // any mixture of them.
  // Each character corresponds two hex digit positions. Thus the total number of
  // digits will be double what the string length is.
  // In any case this function will only process sets of 2 hex digits.
  // If there are non-hex digits they will be ignored.
  // If there are extra or not enough digits to fill out the last character,
  // the extra digits will be ignored.
  // This function always assumes that characters are bytes and will always
  // translate them as such.
  public static String hexStrToMac8Bit(String data)
  {
    byte[] bytes = hexStringToBytes(data);
    StringBuffer result = new StringBuffer(bytes.length);
    int i;
    for (i = 0; i < bytes.length; i++)
      result.append(fromMac(bytes[i] & 0x00FF));
    return result.toString();
  }

  // Convert a byte array to a Mac-Roman ascii string, one character per byte
  public static String bytesToMac8Bit(byte[] bytes)
  {
    StringBuffer result = new StringBuffer(bytes.length);
    int i;
    for (i = 0; i < bytes.length ; i++)
      result.append(fromMac(bytes[i] & 0xFF));
    return result.toString();
  }

  // Convert a Hex string (not an integral number) to a Windows-1252 ascii string
  // It assumes that the hex digits are in uppercase ABCDEF or lower abcdef or
  // any mixture of them.
  // Each character corresponds two hex digit positions. Thus the total number of
  // digits will be double what the string length is.
  // In any case this function will only process sets of 2 hex digits.
  // If there are non-hex digits they will be ignored.
  // If there are extra or not enough digits to fill out the last character,
  // the extra digits will be ignored.
  // This function always assumes that characters are bytes and will always
  // translate them as such.
  public static String hexStrToWin8Bit(String data)
  {
    byte[] bytes = hexStringToBytes(data);
    StringBuffer result = new StringBuffer(bytes.length);
    int i;
    for (i = 0; i < bytes.length; i++)
      result.append(fromWin(bytes[i] & 0xFF));

    return result.toString();
  }

  // Convert a Hex string (not an integral number) to a Unicode string
  // It assumes that the hex digits are in uppercase ABCDEF or lower abcdef or any
  // mixture of them.
  // Each character corresponds four hex digit positions. Thus the total number of
  // digits will be four times what the string length is.
  // In any case this function will only process sets of 4 hex digits.
  // If there are non-hex digits they will be ignored.
  // If there are extra or not enough digits to fill out the last character,
  // the extra digits will be ignored.
  // Use big endian if 'bigEndian' is true
  public static String hexStrToUnicode(String data, boolean bigEndian)
  {
    byte[] bytes = hexStringToBytes(data);
    StringBuffer result = new StringBuffer(bytes.length / 2);
    int i, c;
    if (bigEndian)
    {
      // The bound rounds the byte count down to an even number, so an odd leftover byte is skipped
      // and the read of i + 1 stays in range. Five bytes give two chars.
      for (i = 0; i < 2 * (bytes.length / 2); i += 2)
      {
        // Big endian takes the first byte as the high half: 0x20 0xAC gives U+20AC.
        c = (bytes[i] & 0x00FF) << 8;
        c = c + (int)(bytes[i + 1] & 0x00FF);
        result.append((char)c);
      }
    }
    else
    {
      for (i = 0; i < 2 * (bytes.length / 2); i += 2)
      {
        // Little endian takes the second byte as the high half: 0xAC 0x20 gives U+20AC.
        c = (bytes[i + 1] & 0x00FF) << 8;
        c = c + (int)(bytes[i] & 0x00FF);
        result.append((char)c);
      }
    }

    return result.toString();
  }
}

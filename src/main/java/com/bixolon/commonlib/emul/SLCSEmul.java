/*
 * Declares a lazily created singleton that pairs static int settings with native JNI methods that
 * have no Java body. Most natives are Add… methods returning a long. Several are overloaded, so
 * argument types such as int versus byte, or boolean versus byte, decide which native function
 * runs. Buffer, BufferClear, BufferSize, Pack and PopAll complete the set. The static ints are
 * mutable fields, not constants, so a change made anywhere is seen by every user of the class.
 */
package com.bixolon.commonlib.emul;

public class SLCSEmul {
   /**
    * These fields are static but not final, so they are not compile-time constants and cannot be
    * used as switch case labels. The fields without an initializer, GAP, ROTATE_0,
    * LINE_OVER_WRITING, DF_ENG_9X15, CS_1_BYTE and TOP2BOTTOM, hold the default 0.
    */
   public static int CONTINUOUS = 1;
   public static int BLACKMARK = 2;
   public static int GAP;
   public static int ROTATE_0;
   public static int ROTATE_90 = 1;
   public static int ROTATE_180 = 2;
   public static int ROTATE_270 = 3;
   public static int LINE_OVER_WRITING;
   public static int LINE_EXCLUSIVE_OR = 1;
   public static int LINE_DELETE = 2;
   public static int SLOPE = 3;
   public static int DF_ENG_9X15;
   public static int DF_ENG_12X20 = 1;
   public static int DF_ENG_16X25 = 2;
   public static int DF_ENG_19X30 = 3;
   public static int DF_ENG_24X38 = 4;
   public static int DF_ENG_32X50 = 5;
   public static int DF_ENG_48X76 = 6;
   public static int DF_ENG_22X34 = 7;
   public static int DF_ENG_28X44 = 8;
   public static int DF_ENG_37X58 = 9;
   /**
    * Values repeat across groups: DF_KOR_16X16 and VF_OCR_A are both 97, and DF_KOR_24X24 and
    * VF_OCR_B are both 98, so a value alone does not show which name was used.
    */
   public static int DF_KOR_16X16 = 97;
   public static int DF_KOR_24X24 = 98;
   public static int DF_KOR_20X20 = 99;
   public static int DF_KOR_26X26 = 100;
   public static int DF_KOR_20X26 = 101;
   public static int DF_KOR_38X38 = 102;
   public static int DF_CHN_GB2312 = 109;
   public static int DF_CHN_BIG5 = 110;
   public static int DF_JPN_ShiftJIS = 106;
   public static int VF_CHN_BIG5 = 66;
   public static int VF_CHN_GB2312 = 71;
   public static int VF_JPN_SHIFTJIS = 74;
   public static int VF_KOR_KS5601 = 75;
   public static int VF_ALIGN_CENTER = 67;
   public static int VF_ALIGN_LEFT = 76;
   public static int VF_ALIGN_RIGHT = 82;
   public static int VF_ASCII = 85;
   public static int VF_OCR_A = 97;
   public static int VF_OCR_B = 98;
   public static int CS_2_BYTE = 1;
   public static int CS_1_BYTE;
   public static int TOP2BOTTOM;
   public static int BOTTOM2TOP = 1;
   public static int BOX = 4;
   /**
    * volatile lets a thread that reads a non-null reference also see the constructed object. The
    * field is public, so setting it to null makes the next getInstance create another.
    */
   public static volatile SLCSEmul slcsEmul = null;

   /**
    * Only the first call, or calls racing with it, take the class lock, and the inner check limits
    * those racers to one new instance.
    */
   public static SLCSEmul getInstance() {
      if(slcsEmul == null) {
         synchronized(SLCSEmul.class) {
            if(slcsEmul == null) {
               slcsEmul = new SLCSEmul();
            }
         }
      }

      return slcsEmul;
   }

   /**
    * The two Add1DBarcode overloads differ only by the extra quietZone int. JNI binds each
    * overloaded native to its own function by argument signature.
    */
   public native long Add1DBarcode(int x, int y, int type, int narrowWidth, int wideWidth, int height, int rotation, int hri, String data);

   public native long Add1DBarcode(int x, int y, int type, int narrowWidth, int wideWidth, int height, int rotation, int hri, int quietZone, String data);

   public native long AddAztec(int x, int y, int size, boolean extendedChannel, int errorCorrection, boolean menuSymbol, int symbolCount, String optionalId, int rotation, String data);

   public native long AddBufferClear();

   public native long AddCharacterSet(int internationalCode, int codepage);

   public native long AddCheckStatus(int type);

   public native long AddCodaBlock(int x, int y, int narrowWidth, int wideWidth, int height, boolean securityLevel, int dataColumns, byte mode, int rowsEncode, String data);

   public native long AddCode49(int x, int y, int narrowWidth, int wideWidth, int height, int hri, int startingMode, int rotation, String data);

   public native long AddCut(boolean enable);

   public native long AddCut(boolean enable, int count);

   public native long AddDataMatrix(int x, int y, int size, boolean reverse, int rotation, String data);

   /**
    * There are four AddDeviceFont overloads. Eleven arguments with byte reverse and bold pick this
    * one, and twelve add a byte alignment. Ten arguments with an int font and boolean reverse pick
    * the third, and eleven with booleans for reverse and bold pick the fourth.
    */
   public native long AddDeviceFont(int x, int y, byte font, int widthScale, int heightScale, String spacing, int rotation, byte reverse, byte bold, String text, int textLength);

   public native long AddDeviceFont(int x, int y, byte font, int widthScale, int heightScale, String spacing, int rotation, byte reverse, byte bold, byte alignment, String text, int textLength);

   public native long AddDeviceFont(int x, int y, int font, int widthScale, int heightScale, String spacing, int rotation, boolean reverse, String text, int textLength);

   public native long AddDeviceFont(int x, int y, byte font, int widthScale, int heightScale, String spacing, int rotation, boolean reverse, boolean bold, String text, int textLength);

   public native long AddDirectCommand(String command, boolean appendNewLine);

   public native long AddDrawBlock(int startX, int startY, int endX, int endY, byte option, int thickness);

   /**
    * Passing an int such as SLCSEmul.BOX selects this int overload; only an argument typed byte,
    * such as a (byte) cast, reaches the byte version above.
    */
   public native long AddDrawBlock(int startX, int startY, int endX, int endY, int option, int thickness);

   public native long AddDrawCircle(int x, int y, int size, int multiplier);

   public native long AddFontDelete();

   public native long AddFontDownload();

   public native long AddFontInformationPrint();

   public native long AddGetInformation(int type);

   public native long AddGetInformation(int type, int option);

   /**
    * Two byte arguments pick this overload as the most specific one; any int among them, including
    * the static int fields, picks the int, int version.
    */
   public native long AddGetInformation(byte type, byte option);

   public native long AddIMB(int x, int y, int rotation, boolean hri, String data);

   public native long AddInit();

   public native long AddMSI(int x, int y, int narrowWidth, int wideWidth, int height, int checkDigit, boolean printCheckDigit, int hri, int rotation, String data);

   public native long AddMaxiCode(int x, int y, int mode, String data);

   public native long AddMicroPDF417(int x, int y, int moduleWidth, int height, int columns, int rotation, String data);

   public native long AddPDF417(int x, int y, int maxRows, int maxColumns, int errorLevel, int compression, boolean hri, int originPoint, int moduleWidth, int barHeight, int rotation, String data);

   public native long AddPlessey(int x, int y, int narrowWidth, int wideWidth, int height, boolean printCheckDigit, int hri, int rotation, String data);

   public native long AddPrintInformation();

   public native long AddPrints(int sets, int copies);

   public native long AddQRCode(int x, int y, int model, int eccLevel, int size, int rotation, String data);

   public native long AddRSS(int x, int y, int type, int magnification, int separatorHeight, int height, int segmentWidth, int rotation, String data);

   public native long AddSetBackFeed(boolean enable, int quantity);

   public native long AddSetBufferMode(boolean doublePrinting);

   public native long AddSetDensity(int density);

   public native long AddSetMargin(int horizontal, int vertical);

   public native long AddSetOffset(int offset);

   public native long AddSetOrientation(int orientation);

   /**
    * Passing an int field such as ROTATE_90 calls the int overload, so reaching this one needs a
    * (byte) cast.
    */
   public native long AddSetOrientation(byte orientation);

   public native long AddSetPaperLength(int length, int gapLength, int mediaType, int offset);

   /**
    * In the same way, CONTINUOUS, BLACKMARK or GAP passed as mediaType select the int overload
    * unless cast to byte.
    */
   public native long AddSetPaperLength(int length, int gapLength, byte mediaType, int offset);

   public native long AddSetPaperWidth(int width);

   public native long AddSetPrintingType(byte type);

   public native long AddSetSerialPort(int baudrate, byte parity, int dataBits, int stopBits);

   public native long AddSetSpeed(int speed);

   public native long AddSetTearOffPosition(int position);

   public native long AddTLC39(int x, int y, int narrowWidth, int wideWidth, int height, int rowHeight, int microPdfNarrowWidth, int rotation, String data);

   public native long AddTemplateDelete();

   public native long AddTemplateInformationPrint();

   public native long AddTemplateLoad();

   public native long AddTemplateStore();

   public native long AddVectorFont(int x, int y, byte font, int width, int height, String rightSpace, boolean bold, boolean reverse, boolean italic, int rotation, byte alignment, int direction, String text, int textLength);

   /**
    * This overload takes bold, reverse and italic as bytes instead of booleans, and since the
    * other parameters match, those three argument types alone decide which native is called.
    */
   public native long AddVectorFont(int x, int y, byte font, int width, int height, String rightSpace, byte bold, byte reverse, byte italic, int rotation, byte alignment, int direction, String text, int textLength);

   public native byte[] Buffer();

   public native void BufferClear();

   public native int BufferSize();

   public native void Pack(int offset, int length);

   public native byte[] PopAll();
}

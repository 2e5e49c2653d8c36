/*
 * Declares a lazily created singleton whose other methods are all native JNI declarations with no
 * Java body. Most are Add… methods returning a long; the rest are Buffer, BufferClear, BufferSize,
 * Pack, PopAll, PushBack and DeleteDefineCharacters_ESC_Question. The only Java state is the
 * static instance reference.
 */
package com.bixolon.commonlib.emul;

public class DisplayEmul {
    /**
     * volatile makes the published instance visible to every thread. The field is public, so
     * assigning null elsewhere makes getInstance create a new object.
     */
    public static volatile DisplayEmul displayEmul = null;

    public native long AddBSEqual_DummyCommand(int count);

    public native long AddBS_MoveCursorLeft();

    public native long AddCAN_ClearCursorLine();

    public native long AddCR_MoveCursorToLeftMost();

    public native long AddESCAt_Initialize();

    public native long AddESCEqual_SelectDevice(byte device);

    public native long AddESCI_ImageClear(int imageNumber);

    public native long AddESCI_ImageClearAll();

    public native long AddESCI_ImageDisplay(int imageNumber, int x, int y);

    /**
     * The text and its length are separate arguments, and the Java side passes both on without
     * checking one against the other.
     */
    public native long AddESCQ_CharactersScroll(int line, String text, int length);

    public native long AddESCQ_WriteCharacters(int line, String text, int length);

    public native long AddESCR_InternationalCharSet(byte charSet);

    public native long AddESCSharp_TurnAnnunciator(byte annunciator, byte state);

    public native long AddESCW_CancelWindowRange(byte window);

    public native long AddESCW_SelectWindowRange(byte window, byte left, byte top, byte right, byte bottom);

    public native long AddESC_Percent_SelectDefineCharacters(byte select);

    public native long AddESCd_RestoreDefineCharacters();

    public native long AddESCs_StoreDefineCharacters();

    public native long AddESCt_Codepage(int codepage);

    public native long AddFF_ClearScreen();

    public native long AddGSI_Information(int type);

    public native long AddHT_MoveCursorRight();

    public native long AddLF_MoveCursorDown();

    public native long AddUSAt_Selftest();

    public native long AddUSB_MoveCursorToBottom();

    public native long AddUSCR_MoveCursorToRightMost();

    public native long AddUSC_CursorState(byte state);

    public native long AddUSCaret_ExcuteMacro(byte interval, byte count);

    public native long AddUSColon_SetMacro();

    public native long AddUSDC1_LineBlinking(byte line);

    public native long AddUSDC2_ClearLine(byte line);

    /**
     * Byte coordinates are signed, so positions above 127 need a cast and arrive negative; for
     * example, (byte) 200 is -56.
     */
    public native long AddUSDollar_MoveCursorPos(byte x, byte y);

    public native long AddUSETX_HorizontalScrollMode();

    public native long AddUSE_SetBlinkInterval(byte interval);

    public native long AddUSLF_MoveCursorUp();

    public native long AddUSSOH_OverwriteMode();

    public native long AddUSSTX_VerticalScrollMode();

    public native long AddUST_SetBCDTime(byte hour, byte minute);

    public native long AddUSU_BCDTime();

    public native long AddUSr_ReverseCharacterMode(byte mode);

    public native long AddUSv_StatusConfirmDTR(byte mode);

    public native long AddVT_MoveCursorToHome();

    public native byte[] Buffer();

    public native void BufferClear();

    public native int BufferSize();

    public native long DeleteDefineCharacters_ESC_Question(byte code);

    public native void Pack(int offset, int length);

    public native byte[] PopAll();

    /**
     * The data array and its length are passed separately and are not compared in Java.
     */
    public native long PushBack(byte[] data, int length);

    /**
     * The second null test, made inside the lock, stops two threads that both passed the first
     * test from creating two instances.
     */
    public static DisplayEmul getInstance() {
        if (displayEmul == null) {
            synchronized (DisplayEmul.class) {
                if (displayEmul == null) {
                    displayEmul = new DisplayEmul();
                }
            }
        }
        return displayEmul;
    }
}

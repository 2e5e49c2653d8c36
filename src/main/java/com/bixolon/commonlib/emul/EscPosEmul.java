/*
 * Declares a lazily created singleton whose other methods are all native JNI declarations with no
 * Java body. Most are Add… methods returning a long. AutoStatusBackAnalysis takes a byte array,
 * and Buffer, BufferClear, BufferSize, Pack, PopAll and PushBack complete the set. The class keeps
 * only the static instance reference, so any state between calls is held natively.
 */
package com.bixolon.commonlib.emul;

public class EscPosEmul {
    /**
     * The field is public, mutable and volatile: every thread sees the published object, but any
     * code may overwrite it, and a null makes getInstance build a fresh one.
     */
    public static volatile EscPosEmul escPosEmul = null;

    public native long AddBSM_FontChar(byte font);

    public native long AddBSM_FontSelect(byte font);

    public native long AddBSSF_CodepageSelect(byte codepage);

    public native long AddBSV_Cutting(byte mode);

    public native long AddBSV_FeedCutting(byte mode, byte feed);

    public native long AddBSr_RealTimeEnable(boolean enable);

    public native long AddCAN_CancelDataInPM();

    public native long AddCR();

    public native long AddESC3_LineSpacing(byte spacing);

    public native long AddESCBR_PrintRotate(byte rotation);

    public native long AddESCDash_UnderLinethick(byte thickness);

    /**
     * The long parameter accepts int arguments by widening, so AddESCDollar_AbsolutePosition(100)
     * compiles without a cast.
     */
    public native long AddESCDollar_AbsolutePosition(long position);

    public native long AddESCE_Emphasized(byte mode);

    public native long AddESCEqual_SelectDevice();

    public native long AddESCExMark_FontChar(byte mode);

    public native long AddESCFF_PrintPM();

    public native long AddESCG_DoubleStrike(byte mode);

    public native long AddESCJ_DotFeed(long dots);

    public native long AddESCL_PageMode();

    public native long AddESCM_FontSelect(byte font);

    public native long AddESCR_IntlCharSet(byte charSet);

    public native long AddESCS_StandardMode(byte mode);

    public native long AddESCSpace_RightSpace(long space);

    public native long AddESCT_PMDirection(byte direction);

    /**
     * All eight values are signed Java bytes, so each one above 127 must be cast; for example,
     * (byte) 200 arrives as -56.
     */
    public native long AddESCW_PMArea(byte xL, byte xH, byte yL, byte yH, byte dxL, byte dxH, byte dyL, byte dyH);

    public native long AddESCa_Alignment(byte alignment);

    public native long AddESCd_LineFeed(long lines);

    /**
     * These three values are ints, unlike the byte parameters of most methods here, so no byte
     * cast or sign change applies.
     */
    public native long AddESCp_GeneratePulse(int pin, int onTime, int offTime);

    public native long AddESCr_DotColorText(byte color);

    public native long AddESCt_Codepage(int codepage);

    public native long AddFF_StandardMode();

    public native long AddFSD_Box(int x1, int y1, int x2, int y2, int thickness);

    public native long AddFSD_Line(int x1, int y1, int x2, int y2, int thickness);

    public native long AddGSBRKA_SelfTest();

    public native long AddGSBRL_PrintNVImage(int keyCode);

    public native long AddGSBRL_RemoveNVImage(int keyCode);

    public native long AddGSBRN_ColorText(byte color);

    public native long AddGSB_Reverse(byte mode);

    public native long AddGSExMark_Size(byte size);

    public native long AddGSFiveAL_PrinterLock();

    public native long AddGSFiveAS_PrinterLockState();

    public native long AddGSFiveAU_PrinterUnlock();

    public native long AddGSI_Information(byte type);

    public native long AddGSV_Cutting();

    public native long AddGSV_FeedCutting(byte feed);

    public native long AddGS_PMAbsolutePosition(long position);

    public native long AddGSa_AutoStatusBack(boolean enable);

    public native long AddGSe_EjectPaper(byte mode);

    public native long AddGSe_PresenterStatus();

    public native long AddLF();

    public native long AddSecurityCode(String code);

    public native long AddUSUSTab_MobileThaiConfig(byte mode);

    public native long AddUSUSg_GetConnectionInterval();

    public native long AddUSUSg_GetMtuSize();

    public native long AddUSUSk_BluetoothLeDisconnection();

    /**
     * The status array goes to native code as it is, with no separate length argument, unlike
     * PushBack.
     */
    public native long AutoStatusBackAnalysis(byte[] status);

    public native byte[] Buffer();

    public native void BufferClear();

    public native int BufferSize();

    public native void Pack(int offset, int length);

    public native byte[] PopAll();

    public native long PushBack(byte[] data, int length);

    /**
     * The outer null check avoids locking after creation, and the inner one, under the class lock,
     * keeps two racing threads from creating two objects.
     */
    public static EscPosEmul getInstance() {
        if (escPosEmul == null) {
            synchronized (EscPosEmul.class) {
                if (escPosEmul == null) {
                    escPosEmul = new EscPosEmul();
                }
            }
        }
        return escPosEmul;
    }
}

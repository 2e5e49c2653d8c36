/*
 * Declares a lazily created, process-wide object whose other methods have no Java body and are
 * bound to native code through JNI. Most are named Add… and return a long, while Buffer,
 * BufferClear, BufferSize and PopAll return a byte array, nothing, an int and a byte array. The
 * class has no instance fields, so any state that links these calls lives on the native side.
 * Calling any of them before a library supplying it is loaded throws UnsatisfiedLinkError.
 */
package com.bixolon.commonlib.emul;

public class BgateEmul {
    /**
     * volatile ensures that a thread seeing a non-null reference also sees the constructed object.
     * Because the field is public and non-final, other code can replace it, and setting it to null
     * makes the next getInstance build a new object.
     */
    public static volatile BgateEmul bgateEmul = null;

    /**
     * Array, count and length are passed as separate values, and nothing on the Java side relates
     * them to packetData.length.
     */
    public native long AddBgatePacket(byte[] packetData, int packetCount, int packetLength);

    public native long AddDeleteCustomDevice(int deviceId, byte type, byte subType, byte param3, byte param4);

    public native long AddDeviceInfoReadOption(int deviceInfoId, int deviceInfoValue);

    public native long AddFactoryReset();

    public native long AddGetAbleSNMP();

    public native long AddGetAbleTelnet();

    public native long AddGetBluetoothAuthentication(int authentication);

    public native long AddGetBluetoothAutoConnection();

    public native long AddGetBluetoothConnectionMode(int connectionMode);

    public native long AddGetBluetoothMacAddress();

    public native long AddGetBluetoothName(int bluetoothId);

    public native long AddGetBluetoothPinCode(int bluetoothPinCode);

    public native long AddGetCustomDevice(int deviceId);

    public native long AddGetEthernetInfo();

    public native long AddGetFWVersion(int deviceFWVersion);

    public native long AddGetFactoryBluetoothAutoReconnect();

    public native long AddGetFactoryBluetoothConnectMode();

    public native long AddGetFactoryBluetoothCryption();

    public native long AddGetFactoryBluetoothName();

    public native long AddGetFactoryBluetoothPinCode();

    public native long AddGetFactorySerialNumber();

    public native long AddGetInterfaceUsage();

    public native long AddGetName(int deviceName);

    public native long AddGetSNMPROCommunity();

    public native long AddGetSNMPWOCommunity();

    public native long AddGetSerialNumber();

    public native long AddGetSerialSetting(int serialSetting);

    public native long AddGetUsbDeviceInfo(int deviceInfo);

    public native long AddGetUsbList();

    public native long AddGetUsbPrinterStatus(int printerStatus);

    public native long AddGetWebAppVersion(int webVersion);

    public native long AddGetWebToolVersion(int webVersion);

    public native long AddGetWlanInfo();

    public native long AddPageEnd(int packetCount);

    public native long AddPageStart(int packetCount);

    public native long AddPnP(boolean enable);

    public native long AddPrintBTSetting();

    public native long AddPrintLanSetting();

    public native long AddPrintSelfTestPage();

    public native long AddPrintWlanSetting();

    public native long AddReboot();

    public native long AddReinitCustomDevice(int count);

    public native long AddResetSerialNumber();

    public native long AddSetAbleSNMP(boolean enable);

    public native long AddSetAbleTelnet(boolean enable);

    public native long AddSetBluetoothAutoConnection(boolean enable);

    public native long AddSetBluetoothDutMode();

    /**
     * Java bytes are signed, so a value above 127 must be cast, and (byte) 0x80 arrives as -128.
     */
    public native long AddSetBluetoothSetting(int count, byte size, byte state, String name, String passwd);

    public native long AddSetCustomDevice(int count, byte size, byte interfaceType, byte option0, byte option1);

    public native long AddSetEthernetInfo(byte[] ethernetInfo, int count);

    public native long AddSetEthernetMacAddress(String info, int count);

    public native long AddSetFactoryBluetoothAutoReconnect(byte reconnect);

    public native long AddSetFactoryBluetoothConnectMode(byte connectMode);

    public native long AddSetFactoryBluetoothCryption(byte bluetoothCryption);

    public native long AddSetFactoryBluetoothName(String name, int nameSize);

    public native long AddSetFactoryBluetoothPinCode(String pinCode, int pinCodeSize);

    public native byte[] Buffer();

    public native void BufferClear();

    public native int BufferSize();

    public native long AddSetFactorySerialNumber(String name, int nameSize);

    public native long AddSetInterfaceUsage(int count, int size, int interfaceType);

    public native long AddSetSNMPROCommunity(byte[] name, int nameSize);

    public native long AddSetSNMPWOCommunity(byte[] name, int nameSize);

    public native long AddSetSerialNumber(String name, int nameSize);

    public native long AddSetSerialSetting(int count, byte size, byte state, byte option, byte interfaceType, byte flowControl);

    public native long AddSetWlanInfo(byte[] wlanInfo, int count);

    public native long AddWaitForResponse(int packetCount, int count, byte[] packetData, int packetLength);

    public native byte[] PopAll();

    /**
     * The outer test skips the lock once the object exists. The inner test stops two threads that
     * both saw null from each creating one. The implicit public constructor still lets new
     * BgateEmul() make separate objects that this method never returns.
     */
    public static BgateEmul getInstance() {
        if (bgateEmul == null) {
            synchronized (BgateEmul.class) {
                if (bgateEmul == null) {
                    bgateEmul = new BgateEmul();
                }
            }
        }
        return bgateEmul;
    }
}

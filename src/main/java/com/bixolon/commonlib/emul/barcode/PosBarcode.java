/*
 * Exposes one process-wide PosBarcode object whose methods are all native, so every barcode call
 * below runs in JNI code rather than Java. The Add methods take the barcode content as a String
 * with integer layout options and report success as a boolean, apart from AddBarAlignment, which
 * returns a long. GetBarWidth and GetQRCodeModuleSize return int measurements, while PopAll, Pack,
 * BufferSize, Buffer and BufferClear return or reset results. The class has no instance fields, so
 * any state linking these calls is held outside Java.
 */
package com.bixolon.commonlib.emul.barcode;

public class PosBarcode {
	/**
	 * Created lazily by getInstance; volatile makes sure a thread passing the unlocked null check
	 * sees a fully constructed object published by another thread.
	 */
	public static volatile PosBarcode posBarcode;

	/**
	 * Double-checked locking: once the field is set, the fast path returns without locking, and
	 * the second null check inside the class lock stops two threads that both saw null from each
	 * creating an instance.
	 */
	public static PosBarcode getInstance() {
		if (posBarcode == null) {
			synchronized (PosBarcode.class) {
				if (posBarcode == null) {
					posBarcode = new PosBarcode();
				}
			}
		}
		return posBarcode;
    }
 	
	/**
	 * Only this method and AddCompositeBarcode take an emuID first; the other Add methods pass
	 * only content and layout values.
	 */
	public native boolean Add1DBarcode(final int emuID, final String data, final int barcodeType, final int width, final int height, final int stackZone);
	public native boolean AddQRCode(final String data, final int alignment, final int module_size, final int error_level);
	public native boolean AddPDF417(final String data, final int pdf_rate, final int alignment, final int row_len, final int column_size, final int error_level);
	public native boolean AddSimplifiedPDF417(final String data, final int pdf_rate, final int alignment, final int row_len, final int column_size, final int error_level);
	public native boolean AddDataMatrixPOS(final String data, final int module_size);
	public native boolean AddMaxiCode(final String data, final int mode);

	public native boolean AddCompositeBarcode(final int emuID, final String data, final int barcodeType, final String cc_data, final int componentType);
	public native boolean AddGS1DatabarStackedPOS(final String data, final int componentType);
	public native boolean AddGS1DatabarStackedOmniPOS(final String data, final int componentType);

	public native boolean AddAztecMobile(final String data, final int alignment, final int module_size, final int error_level);
	public native boolean AddDataMatrixMobile(final String data, final int module_size);

	public native boolean AddGS1EAN13Mobile(final String data, final int reserved, final int alignment, final int module_num);
	public native boolean AddGS1EAN8Mobile(final String data, final int reserved, final int alignment, final int module_num);
	public native boolean AddGS1StackedMobile(final String data, final int reserved, final int alignment, final int module_num);
	public native boolean AddGS1StackedOmniMobile(final String data, final int reserved, final int alignment, final int module_num);
	public native boolean AddGS1TruncatedMobile(final String data, final int reserved, final int alignment, final int module_num);

	public native boolean AddGS1EAN128CCABMobile(final String data, final int reserved);
	public native boolean AddGS1EAN128CCCMobile(final String data, final int reserved);

	public native boolean AddGS1UPCAMobile(final String data, final int reserved, final int alignment, final int module_num);
	public native boolean AddGS1UPCEMobile(final String data, final int reserved, final int alignment, final int module_num);
	public native boolean AddGS1OmniMobile(final String data, final int reserved, final int alignment, final int module_num);

	/**
	 * Takes the alignment as a byte and returns a long, unlike the int arguments and boolean
	 * results of the Add methods.
	 */
	public native long AddBarAlignment(byte alignment);

	/**
	 * Uses the same emuID, data and stackZone parameters as Add1DBarcode.
	 */
	public native int GetBarWidth(final int emuID, final String data, final int stackZone);
	public native int GetQRCodeModuleSize(final int emuID);

	public native byte[] PopAll();

	public native void Pack(final int emuLevel, final int padding);

	public native int BufferSize();
	public native byte[] Buffer();
	public native void BufferClear();
}

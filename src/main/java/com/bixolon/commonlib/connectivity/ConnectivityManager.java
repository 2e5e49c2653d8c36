package com.bixolon.commonlib.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.bixolon.commonlib.listener.BgateAlarmEvent;
import com.bixolon.commonlib.listener.BgateAlarmListener;
import com.bixolon.commonlib.listener.BgatePnPEvent;
import com.bixolon.commonlib.listener.BgatePnPListener;
import com.bixolon.commonlib.listener.PortReadEvent;
import com.bixolon.commonlib.listener.PortReadListener;
import com.bixolon.commonlib.listener.PowerStateEvent;
import com.bixolon.commonlib.listener.PowerStateListener;
import com.bixolon.commonlib.log.LogService;
import com.bixolon.commonlib.parser.BXLParser;
import com.bixolon.commonlib.queue.BXLQueue;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared base for the transports. Subclasses set state to 0 for idle, 1 for connecting and 2 for
 * connected, and use bxlQueue as the receive buffer between the reader and the read() calls or the
 * parser thread.
 */
public abstract class ConnectivityManager {
	/** Class Name Tag **/
	public static final String TAG = "ConnectivityManager";

	public ExecutorService executorService = null;

	public Context mContext = null;
	public BluetoothAdapter bluetoothAdapter = null;
	public BluetoothDevice bluetoothDevice = null;
	public String mAddress = "";
	public int mPort;
	public BXLQueue bxlQueue;
	/**
	 * Chunk size for the Bluetooth write path. A value of 0 or less would make that loop send
	 * empty chunks.
	 */
	public int maxPacketSize = 2048;
	public int delayTime = 0;

	public int state = 0;

	public boolean threadException = false;

	public PowerStateListener powerStateListener = null;
	public PortReadListener portReadListener = null;
	public BgateAlarmListener bgateAlarmListener = null;
	public BgatePnPListener bgatePnPListener = null;

	public ConnectivityManager(Context context) {
		this.mContext = context;

		this.bxlQueue = new BXLQueue();
	}

	/**
	 * 하위 클래스에서 구현하여 인자로 전달된 주소(address)와 포트 (port)와 연결하는 작업을 수행<BR>
	 * 블루투스 연결(address)을 수행하거나, 네트워크 연결(address,port) 을 수행하여야 한다.</BR> 통신
	 * 연결이 정상적으로 이루어지는 때까지 대기하는 블럭성 동작이 수행 되어야 하며, 최대 대기시간을 초과하면 연결 실패로 인식
	 * 
	 * @param address
	 *            통신 인터페이스 별 주소 값입니다.
	 * @param port
	 *            통신 인터페이스 별 포트 값 입니다
	 * @param secure
	 *            연결 종류
	 * @param timeOut
	 *            the maximum timeout value for connect operation.            
	 * @return Connection status
	 */
	public abstract int connect(String address, int port, int timeOut, boolean secure);

	/**
	 * 현재 연결된 장비와의 연결을 해제<BR>
	 * 
	 * @return Disconnection status
	 */
	public abstract int disconnect();

	public abstract String getBluetoothDeviceName();

	/**
	 * 현재 연결된 장비의 연결 상태 반환<BR>
	 * 
	 * @return Connection status
	 */
	public int getConnectionState() {
		return state;
	}

	public abstract int getConnectionType();

	/**
	 * Drops the port-read listeners and any parser thread, so those must be added again after each
	 * connect or disconnect; the power-state listener stays to hear the next connect and disconnect.
	 * The executor is created only if missing, because shut-down executors are set to null.
	 */
	public void initializeResource() {
		initializePortReadListener();

		if (this.executorService == null) this.executorService = Executors.newSingleThreadExecutor();

		if (bxlQueue != null) bxlQueue.clearQueue();

		this.state = 0;

		this.mAddress = "";
		this.mPort = 0;
	}

	/**
	 * 입력버퍼 삭제<BR>
	 */
	public void bufferClear() {
		if (bxlQueue != null) {
			bxlQueue.clearQueue();
		}
	}

	/**
	 * Bufffer 정리 메소드<BR>
	 * byte 배열을 0xFF, 0x00으로 두번 채워 넣는다
	 * 
	 * @param buffer
	 *            정리할 buffer
	 */
	public void bufferClear(byte[] buffer) {
		if (buffer != null) {
			// The second fill leaves the array all zero, and the 0xFF pass is overwritten straight
			// away.
			Arrays.fill(buffer, (byte) 0xFF);
			Arrays.fill(buffer, (byte) 0x00);
		}
	}

	public byte[] read() {
		String debugMessage = "";

		// While a PortReadListener is set, received bytes belong to the parser thread, so direct
		// reads are refused.
		if (this.portReadListener != null) {
			debugMessage = "Not support read mode";
		} else {
			if (this.bxlQueue != null) {
				// 데이터가 수신될 때까지 대기
				while (this.bxlQueue.size() <= 0) {
				}

				debugMessage = "No response data";
				try {
					return this.bxlQueue.popAll();
				} catch (NullPointerException e) {
				}
			} else {
				debugMessage = "Invalid read queue object";
			}
		}

		LogService.LogE(1, TAG, debugMessage);

		return null;
	}

	/**
	 * timeout is in ms. The queue is polled every 50 ms, so the real wait runs up to about 50 ms
	 * past the limit. A timeout of 0 or less returns after one empty poll.
	 */
	public byte[] read(int timeout) {
		String debugMessage = "";

		if (this.portReadListener != null) {
			debugMessage = "Not support read mode";
		} else {
			if (this.bxlQueue != null) {
				long startTime = System.currentTimeMillis();
				long currentTime = 0;
				while (true) {
					debugMessage = "No response data";

					try {
						if (this.bxlQueue.size() > 0) return this.bxlQueue.popAll();

						Thread.sleep(50);

						currentTime = System.currentTimeMillis();
					} catch (Exception e) {
						break;
					}

					// 최대 대기시간 초과 시 로그 없이 반환
					if (currentTime - startTime >= timeout) return null;
				}
			} else {
				debugMessage = "Invalid read queue object";
			}
		}

		LogService.LogE(1, TAG, debugMessage);

		return null;
	}

	public abstract int write(byte[] data);

	public abstract int write(String data);

	/**
	 * PowerStateListener add method<br>
	 * PowerStateListener객체를 추가한다.<br>
	 * 
	 * @param listener
	 *            PowerStateListener구현체, PowerState변경을 처리하기 위한 인터페이스
	 */
	public void addPowerStateListener(PowerStateListener listener) {
		this.powerStateListener = listener;
	}

	/**
	 * PortReadListener add method<br>
	 * PortReadListener 객체를 추가한다.<br>
	 * 
	 * @param listener
	 *            PortReadListener 구현체, PortReadState 변경을 처리하기 위한 인터페이스
	 */
	public void addPortReadListener(PortReadListener listener) {
		this.portReadListener = listener;
	}

	public void addBgateAlarmListener(BgateAlarmListener listener) {
		this.bgateAlarmListener = listener;
	}

	public void addBgatePnpListener(BgatePnPListener listener) {
		this.bgatePnPListener = listener;
	}

	public void initializePortReadListener() {
		if (this.portReadThread != null) this.portReadThread.interrupt();

		this.portReadListener = null;
		this.bgateAlarmListener = null;
		this.bgatePnPListener = null;

		this.portReadThread = null;
	}

	public void setBxlParserEnable(BXLParser bxlParser) {
		if (bxlParser != null) {
			if (this.portReadThread != null) {
				this.portReadThread.interrupt();
				this.portReadThread = null;
			}

			// Only one parser thread runs at a time. The previous one is interrupted before the
			// new one is started.
			this.portReadThread = new PortReadThread(bxlParser);
			this.portReadThread.start();
		} else {
			initializePortReadListener();
		}
	}

	public void setConnectionState(int newState) {
		LogService.LogD(1, TAG, "ConnectionState : " + state + " -> " + newState);
		state = newState;
	}

	public void setDelayTime(int delayTime) {
		LogService.LogD(1, TAG, "++ setDelayTime : " + delayTime);
		this.delayTime = delayTime;
	}

	public void setMaxPacketSize(int maxPacketSize) {
		LogService.LogD(1, TAG, "++ setMaxPacketSize : " + maxPacketSize);
		this.maxPacketSize = maxPacketSize;
	}

	public void firePowerStateEvent(int status, boolean threadException) {
		if (this.powerStateListener != null) {
			PowerStateEvent event = new PowerStateEvent(this, status, threadException);
			this.powerStateListener.powerStateOccurred(event);
		}
	}

	public PortReadThread portReadThread = null;

	public class PortReadThread extends Thread {
		public BXLParser bxlParser = null;

		public PortReadThread(BXLParser bxlParser) {
			this.bxlParser = bxlParser;

			// Maps parser callbacks to buffer types: printer data and power status are 1, ASB is
			// 0, smart card is 2.
			this.bxlParser.RegisterCallback(new BXLParser.CallBackFunc() {
				@Override
				public void onPrinterDataCB(int deviceId, byte[] resBuf, int error) {
					firePortReadEvent(deviceId, 1, resBuf);
				}
				
				@Override
				public void onPrinterAsbCB(int deviceId, byte[] resBuf, int error) {
					firePortReadEvent(deviceId, 0, resBuf);
				}
				
				@Override
				public void onReceiveBgateAlarmCB(int deviceId, int alarmStatus1, int alarmStatus2, int alarmStatus5) {
					fireBgateAlarmEvent(deviceId, alarmStatus1, alarmStatus2, alarmStatus5);
				}
				
				@Override
				public void onReceiveBgatePnPCB(int deviceId, int pnpState, byte[] printerInfo) {
					fireBgatePnpEvent(deviceId, pnpState, printerInfo);
				}
				
				@Override
				public void onPrinterPowerStatusCB(int deviceId, byte[] resBuf, int error) {
					firePortReadEvent(deviceId, 1, resBuf);
				}
				
				@Override
				public void onSmartCardDataCB(int deviceId, byte[] resBuf, int error) {
					firePortReadEvent(deviceId, 2, resBuf);
				}
			});
		}

		@Override
		public void run() {
			// This lock object is local to the thread, so the synchronized block excludes nothing.
			Object object = new Object();

			byte[] readData = null;

			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			while (!Thread.currentThread().isInterrupted()) {
				try {
					synchronized (object) {
						readData = bxlQueue.popAll();

						if (readData == null || readData.length <= 0) {
							// An interrupt during this sleep throws, and the catch below ends the
							// thread. This is how interrupt() stops it.
							Thread.sleep(50);

							continue;
						}

						bxlParser.DataParser(readData, readData.length, bxlParser.deviceId);
					}
				} catch (Exception e) {
					LogService.LogE(2, TAG, "Stop PortReadThread : " + e.toString());
					break;
				}
			}
		}

		private void firePortReadEvent(int deviceId, int callBuffType, byte[] readData) {
			if (portReadListener != null) {
				PortReadEvent event = new PortReadEvent(this, deviceId, callBuffType, readData);
				portReadListener.portReadOccurred(event);
			}
		}
		
		private void fireBgatePnpEvent(int deviceId, int pnpState, byte[] printerInfo) {
			if (bgatePnPListener != null) {
				BgatePnPEvent event = new BgatePnPEvent(this, deviceId, pnpState, printerInfo);
				bgatePnPListener.bgatePnPOccurred(event);
			}
		}
		
		private void fireBgateAlarmEvent(int deviceId, int alarm1, int alarm2, int alarm5) {
			if (bgateAlarmListener != null) {
				BgateAlarmEvent event = new BgateAlarmEvent(this, deviceId, alarm1, alarm2, alarm5);
				bgateAlarmListener.bgateAlarmOccurred(event);
			}
		}
	}
}

/*
 * Scans for Bluetooth LE devices for a fixed time and keeps those whose advertisement carries
 * manufacturer-specific data. search runs one SenderCallable through invokeAll. When the timeout
 * expires the task is cancelled, which interrupts its scan loop so that its finally block stops
 * the scan. mScanCallback collects results on other threads into addressSet, which search then
 * stores in BXLBluetoothLE and returns as a read-only view.
 */
package com.bixolon.commonlib.connectivity.searcher;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import com.bixolon.commonlib.log.LogService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public final class LEDeviceSearcher{

	/**
	 * Collected by the scan callback, which may still add to it while search returns it and the
	 * caller reads it, so it is a concurrent set.
	 */
	public Set<BluetoothDevice> addressSet = Collections.newSetFromMap(new ConcurrentHashMap<BluetoothDevice, Boolean>());
	public static String TAG = LEDeviceSearcher.class.getName();
	
    public class SenderCallable implements Callable<Void> {

    	public final BluetoothAdapter bluetoothAdapter;
    	/**
    	 * An empty filter list lets the scanner report every device, so the only selection happens
    	 * in processResult.
    	 */
    	public List<ScanFilter> filters = new ArrayList<ScanFilter>();
    	public ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                .build();
    	
        public SenderCallable(BluetoothAdapter bluetoothAdapter) {
            this.bluetoothAdapter = bluetoothAdapter;
           }

        @SuppressLint("NewApi")
		@Override
        public Void call() {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    // The loop runs until the thread is interrupted, which invokeAll does when the
                    // timeout cancels this task.
                    bluetoothAdapter.getBluetoothLeScanner().startScan(filters, settings, mScanCallback);
                }
            } finally {
            	 bluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
            }
            return null;
        }
    }
    

	public Set<BluetoothDevice> search(int timeout) throws InterruptedException {
    	BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    	
        List<Callable<Void>> todo = new LinkedList<Callable<Void>>();
        todo.add(new SenderCallable(bluetoothAdapter));
        
        ExecutorService executor = Executors.newCachedThreadPool();
        try {
            // Blocks for at most timeout milliseconds, for example 10000 when BXLBluetoothLE
            // applies its default, and cancels the task if it is still running then.
            List<Future<Void>> futures = executor.invokeAll(todo, timeout, TimeUnit.MILLISECONDS);

	        for (Future<Void> f : futures) {
	        	try {
	        		f.get(); // wrap the exceptions
	        	} catch (CancellationException | ExecutionException e) {
	        		// A CancellationException is the expected outcome once the timeout expires,
	        		// and any failure inside the scan task ends up here too; both are only logged.
	        		LogService.LogW(2, TAG, e.toString());
	        	} 
	        }
            // The set is stored by reference, not copied, so both the stored set and the returned
            // view still grow if a scan callback arrives late.
            BXLBluetoothLE.setSearchedDevices(addressSet);
            return Collections.unmodifiableSet(addressSet);

        } finally {
            executor.shutdown();
            
            // Wait until all threads are finished
            boolean finished = false;
            while (!finished) {
                try {
                    // Waits in steps of timeout milliseconds until the pool thread has exited; an
                    // interrupt gives up the wait.
                    finished = executor.awaitTermination(timeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                	LogService.LogE(2, TAG, e.getMessage());
                	break;
                }
            }
        }
    }
	
	
	public ScanCallback mScanCallback = new ScanCallback(){

		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			processResult(result);
		}

		@Override
		public void onBatchScanResults(List<ScanResult> results) {
			for (ScanResult result : results) {
				processResult(result);
			}
		}
		@Override
        public void onScanFailed(int errorCode) {
           
        }
		
		private void processResult(ScanResult result) {
			if (result != null) {
				// A result counts only if it has a scan record with at least one
				// manufacturer-specific entry; all others are dropped.
				if (result.getScanRecord() != null && result.getScanRecord().getManufacturerSpecificData().size() > 0) {
					// Because devices are the set elements, a device that shows up in several
					// results is stored once.
					addressSet.add(result.getDevice());
				}
			}
		}
	};

	
}
